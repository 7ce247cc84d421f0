// Stand-in for the phone's media store (authority "media"), which Robolectric does not have:
// serves the image files (jpg, jpeg, png) of `folder` and of its direct sub-folders as
// bucket_display_name (the folder's name), _data (the path) and _id rows, newest first by file
// time. Projection, selection and sort order are not honoured. An insert keeps nothing and answers
// a new row's content Uri, as the media store does.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    public static File folder;
    private int inserted;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> images = new ArrayList<>();
        addImages(folder, images);
        for (File child : folder.listFiles()) {
            if (child.isDirectory()) addImages(child, images);
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        MatrixCursor cursor = new MatrixCursor(new String[]{"bucket_display_name", "_data", "_id"});
        int id = 1;
        for (File image : images) {
            cursor.addRow(new Object[]{image.getParentFile().getName(), image.getPath(), id++});
        }
        return cursor;
    }

    private static void addImages(File dir, List<File> images) {
        for (File file : dir.listFiles()) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                images.add(file);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, ++inserted);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
