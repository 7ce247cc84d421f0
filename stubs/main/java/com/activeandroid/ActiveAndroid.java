// Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: keeps one SQLite
// database ("Application.db") open between initialize() and dispose(); Model and Select use it.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        // Tables are created by Model on first use, so the helper has no schema of its own.
        helper = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
    }

    static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static void dispose() {
        helper.close();
        helper = null;
    }
}
