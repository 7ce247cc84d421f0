/*
 * Opens the app's SQLite database through one shared helper and creates the session and point
 * tables from SQL held by Session and Point2. At version 3, databases older than that get five
 * integer crop columns added to tb_session in onUpgrade.
 */
package zenrivan.live.moving.motion.photo.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import zenrivan.live.moving.motion.photo.editing.Point2;
import zenrivan.live.moving.motion.photo.editing.Session;

/**
 * This singleton class represents the DB.
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String name = "PhotoMotion";
	private static final int version = 3;
	/**
	 * Created lazily under the class lock in getInstance; the Context from the first call is the
	 * one used.
	 */
	private static DatabaseHelper instance;
	
	private DatabaseHelper(Context context) {
		super(context, name, null, version);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if(instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Session.createTableSql);
		db.execSQL(Point2.createTableSql);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrades are ignored.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions 1 and 2 both take the same five columns; existing rows get NULL in them.
		if(oldVersion < 3){
			db.execSQL("ALTER TABLE tb_session ADD COLUMN crop_left INTEGER");
			db.execSQL("ALTER TABLE tb_session ADD COLUMN crop_top INTEGER");
			db.execSQL("ALTER TABLE tb_session ADD COLUMN crop_right INTEGER");
			db.execSQL("ALTER TABLE tb_session ADD COLUMN crop_bottom INTEGER");
			db.execSQL("ALTER TABLE tb_session ADD COLUMN crop_type INTEGER");
		}
	}
}
