/*
 * An editing session for one image: the bitmap, an optional mask, a crop rectangle, resolution,
 * time and a list of motion points. Sessions are stored in tb_session and their points in
 * tb_point. On insert and update each point is multiplied by scale (the bitmap's longest side
 * divided by 800), so both stored and in-memory copies hold scaled coordinates. Callers insert to
 * obtain sessionId, then use insertPoint, update, load or delete with the same DatabaseHelper;
 * these methods synchronize on the session. reloadImage refreshes the bitmap from its Uri.
 */
package zenrivan.live.moving.motion.photo.editing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zenrivan.live.moving.motion.photo.config.Config;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;
import zenrivan.live.moving.motion.photo.store.DatabaseHelper;

public class Session {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }

    };
    /**
     * Row id in tb_session; it stays 0 until insert or setSessionId.
     */
    private long sessionId;
    private String description;
    private Uri uri;
    private Bitmap bitmap;
    private Bitmap maskBitmap;
    private int resolution;
    private int time;
    private Rect cropRect;
    private int cropType = 0;
    /**
     * Longest bitmap side divided by 800; it stays 0 until a bitmap is set.
     */
    private float scale;
    /**
     * Copy-on-write lists let callers iterate while points are added or removed, and each iterator
     * sees a snapshot.
     */
    private List<Point2> points = new CopyOnWriteArrayList<>();
    private List<Point2> deletedPoints = new CopyOnWriteArrayList<>();
    private Context context;
    public static String createTableSql = null;
    public static String dropTableSql = null;

    static {
        createTableSql = "CREATE TABLE tb_session(id INTEGER PRIMARY KEY,description TEXT,image BLOB,mask BLOB,uri TEXT,crop_left INTEGER,crop_top INTEGER,crop_right INTEGER,crop_bottom INTEGER,crop_type INTEGER,resolution INTEGER,time INTEGER)";


        dropTableSql = "DROP TABLE IF EXISTS " + "tb_session";


    }

    /**
     * Resolution is assigned here without clamping. No bitmap is read, so scale stays 0 until
     * setBitmap.
     */
    public Session(Parcel in) {
        this.sessionId = in.readLong();
        this.description = in.readString();
        this.uri = Uri.parse(in.readString());
        this.resolution = in.readInt();
        this.time = in.readInt();
        this.cropRect = new Rect();
        this.getCropRect().left = in.readInt();
        this.getCropRect().top = in.readInt();
        this.getCropRect().right = in.readInt();
        this.getCropRect().bottom = in.readInt();
        this.cropType = in.readInt();
        in.readList(this.getPoints(), Point2.class.getClassLoader());

    }

    /**
     * bitmap must be non-null, because its size is read. Time starts at 6000. Resolution starts at
     * the longest side, clamped by setResolution; a 4000×3000 image gives 4000 before clamping.
     */
    public Session(String description, Bitmap bitmap, Uri uri) {
        this.description = description;
        this.setBitmap(bitmap);
        this.uri = uri;
        this.setTime(6000);
        this.setResolution(Math.max(bitmap.getHeight(), bitmap.getWidth()));
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(long id) {
        this.sessionId = id;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMask(final Bitmap bitmap) {
        this.maskBitmap = bitmap;
    }

    /**
     * Clamps into the Config.maxWidth to Config.maxHeight range, testing the lower bound first.
     */
    public void setResolution(int resolution) {
        if (resolution < Config.maxWidth) {
            this.resolution = Config.maxWidth;
        } else if (resolution > Config.maxHeight) {
            this.resolution = Config.maxHeight;
        } else {
            this.resolution = resolution;
        }
    }

    /**
     * Reads only resolution and time for this sessionId, passing both through their clamping
     * setters. If no row matches, the fields stay unchanged.
     */
    public synchronized void load(DatabaseHelper dbHlpr) {
        final SQLiteDatabase db = dbHlpr.getReadableDatabase();
        final Cursor cursor = db.query("tb_session", new String[]{"resolution", "time",}, "id=?", new String[]{String.valueOf(sessionId)}, null, null, "id", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                this.setResolution(cursor.getInt(0));
                this.setTime(cursor.getInt(1));
            }

            cursor.close();
        }

    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public synchronized void deletePoint(DatabaseHelper dbHlpr, Point2 p) {
        List<Point2> pointList = new CopyOnWriteArrayList<>();
        pointList.add(p);
        deletePoints(dbHlpr, pointList);
    }

    /**
     * A null or empty list does nothing. Ids are gathered first, then one statement removes them
     * all: ids 3 and 7 give "DELETE FROM tb_point WHERE id IN (3, 7);".
     */
    public synchronized void deletePoints(DatabaseHelper dbHlpr, List<Point2> pointList) {
        if (pointList != null && pointList.size() > 0) {
            final SQLiteDatabase db = dbHlpr.getWritableDatabase();

            Long[] ids = new Long[pointList.size()];

            for (int i = 0; i < pointList.size(); i++) {
                ids[i] = pointList.get(i).getPointId();
            }
            // Removed from memory only after the ids are read, as pointList may be this.points.
            this.points.removeAll(pointList);

            db.execSQL(String.format("DELETE FROM tb_point WHERE %s IN (%s);", "id", TextUtils.join(", ", ids)));

        }

    }

    /**
     * Returns false only when the first branch throws while decoding, deleting or re-saving. The
     * file-descriptor branch prints IOExceptions and still returns true.
     */
    public boolean reloadImage(Context context, DatabaseHelper dbHlpr) {
        boolean result = true;
        // The image is reloaded from the media store only if its file still exists
        final Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        boolean hasFile = false;
        if (cursor != null) {
            // _data gives a filesystem path. A cursor with no rows, or a path to a missing file,
            // sends control to the file-descriptor branch.
            hasFile = cursor.moveToFirst() && new File(cursor.getString(0)).exists();
            cursor.close();
        }
        if (hasFile) {
            try {

                final BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inJustDecodeBounds = false;

                final InputStream stream = context.getContentResolver().openInputStream(uri);

                this.setBitmap(BitmapFactory.decodeStream(stream, null, ops));
                stream.close();
                File file = new File(BitmapUtils.getLatestImagePath(context, uri));
                // Deletion is tried four ways, each only if the one before failed: the path as
                // given, its canonical form, the app-private file with the same name, then the
                // content-provider row for uri.
                Boolean fileDeleted = file.delete();

                if (!fileDeleted) {
                    fileDeleted = file.getCanonicalFile().delete();
                    if (!fileDeleted) {
                        fileDeleted = context.getApplicationContext().deleteFile(file.getName());
                        if (!fileDeleted) {
                            fileDeleted = context.getContentResolver().delete(uri, null, null) > 0;
                        }
                    }
                }

                // The bitmap is written back as PNG only after a successful delete. That yields a
                // new uri, which update then stores in the row.
                if (fileDeleted) {
                    uri = BitmapUtils.saveAsPng(context, this.getBitmap(), description);
                    this.update(dbHlpr);
                }

                BitmapUtils.scanMedia(context);
            } catch (Exception e) {
                result = false;
            }

        } else {
            try {
                // Treats the Uri's path component as a direct file path.
                ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                setBitmap(BitmapFactory.decodeFileDescriptor(fileDescriptor));
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public float getScale() {
        return this.scale;
    }

    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;

        if (this.bitmap != null) {
            // Longest side over 800: 1200×900 gives 1.5, and 600×800 gives 1.0.
            this.scale = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth()
                    / 800F
                    :

                    bitmap.getHeight() / 800F;

            // A crop rectangle with zero right or bottom counts as unset and is replaced by the
            // whole bitmap, so a real crop survives a bitmap change.
            if (this.getCropRect() == null || this.getCropRect().bottom == 0 || this.getCropRect().right == 0) {
                this.cropRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            }
        }
    }

    /**
     * Rewrites every column except image in the row matching sessionId and returns how many rows
     * changed, which is 0 if none match. The crop rectangle is read without a null check, so one
     * must be set.
     */
    public synchronized int update(DatabaseHelper dbHlpr) {
        final ContentValues values = new ContentValues();
        values.put("description", this.getDescription());
        values.put("uri", this.getUri().toString());
        values.put("mask", this.getMaskBytes());
        values.put("resolution", this.getResolution());
        values.put("time", this.getTime());

        values.put("crop_left", this.getCropRect().left);
        values.put("crop_top", this.getCropRect().top);
        values.put("crop_right", this.getCropRect().right);
        values.put("crop_bottom", this.getCropRect().bottom);
        values.put("crop_type", this.getCropType());

        final SQLiteDatabase db = dbHlpr.getWritableDatabase();

        return db.update("tb_session", values, "id = ?", new String[]{String.valueOf(this.getSessionId())});
    }

    public synchronized int updatePoint(DatabaseHelper dbHlpr, Point2 p) {
        // Coordinates are multiplied by scale before writing, so p must be in the unscaled space
        // that insertPoint also takes. The row is found by p's id, which scale copies.
        p = p.scale(this.scale);

        final ContentValues values = new ContentValues();
        values.put("mFStartX", p.getStartX());
        values.put("mFStartY", p.getStartY());
        values.put("mFEndX", p.getEndX());
        values.put("mFEndY", p.getEndY());
        values.put("mBStatic", p.isFixed() ? 1 : 0);
        values.put("id_session", this.getSessionId());

        final SQLiteDatabase db = dbHlpr.getWritableDatabase();

        return db.update("tb_point", values, "id = ?", new String[]{String.valueOf(p.getPointId())});
    }

    public synchronized void delete(DatabaseHelper dbHlpr) {
        // Point rows are removed first, so no tb_point row is left referring through its foreign
        // key to the deleted session.
        this.deletePoints(dbHlpr, this.points);

        final SQLiteDatabase db = dbHlpr.getWritableDatabase();
        db.delete("tb_session", "id = ?", new String[]{String.valueOf(this.getSessionId())});
    }

    public synchronized void insertPoint(DatabaseHelper dbHlpr, Point2 p) {
        // At scale 2, a point at (100,50) is written and kept as (200,100).
        final Point2 scaled = p.scale(this.scale);

        final SQLiteDatabase db = dbHlpr.getWritableDatabase();

        final ContentValues values = new ContentValues();

        values.put("mFStartX", scaled.getStartX());
        values.put("mFStartY", scaled.getStartY());
        values.put("mFEndX", scaled.getEndX());
        values.put("mFEndY", scaled.getEndY());
        values.put("mBStatic", scaled.isFixed() ? 1 : 0);
        values.put("id_session", this.getSessionId());

        // The new row id, or -1 if SQLite rejects the insert, goes to the caller's point and to
        // the scaled copy, so both refer to the same row.
        p.setPointId(db.insert("tb_point", null, values));

        scaled.setPointId(p.getPointId());

        this.points.add(scaled);
    }

    public int getTime() {
        return this.time;
    }

    public void setTime(int time) {
        // Clamps into 2000–10000, so 1500 becomes 2000 and 12000 becomes 10000.
        if (time < 2000) {
            this.time = 2000;
        } else if (time > 10000) {
            this.time = 10000;
        } else
            this.time = time;
    }

    public synchronized void insert(DatabaseHelper dbHlpr) {
        final SQLiteDatabase db = dbHlpr.getWritableDatabase();
        final ContentValues values = new ContentValues();

        values.put("description", this.getDescription());
        values.put("uri", this.getUri().toString());
        values.put("mask", this.getMaskBytes());
        values.put("resolution", this.getResolution());
        values.put("time", this.getTime());

        // Crop columns are written only when a rectangle exists; otherwise they are left NULL.
        if (this.getCropRect() != null) {
            values.put("crop_left", this.getCropRect().left);
            values.put("crop_top", this.getCropRect().top);
            values.put("crop_right", this.getCropRect().right);
            values.put("crop_bottom", this.getCropRect().bottom);
            values.put("crop_type", this.getCropType());
        }

        // SQLite's insert returns the new row id, or -1 on failure, and that value becomes
        // sessionId.
        this.setSessionId(db.insert("tb_session", null, values));
    }

    public Rect getCropRect() {
        return this.cropRect;
    }

    public int getCropType() {
        return this.cropType;
    }

    public int getResolution() {
        return resolution;
    }

    public Bitmap getBitmap() {
        if (this.context != null) {
        }

        return this.bitmap;
    }

    /**
     * Gets the bitmap width.
     */
    public int getBitmapWidth() {
        // Returns 0 when no bitmap is loaded; getBitmapHeight does the same.
        return this.bitmap != null ? this.getBitmap().getWidth() : 0;
    }

    public int getBitmapHeight() {
        return this.bitmap != null ? this.getBitmap().getHeight() : 0;
    }

    public byte[] getMaskBytes() {
        // Encoded as PNG through BitmapUtils. With no mask the result is null, so the column is
        // written as NULL.
        return this.maskBitmap != null ? (BitmapUtils.toPngBytes(this.maskBitmap, 0)) : null;
    }

    public List<Point2> getPoints() {
        return this.points;
    }

    public String getDescription() {
        return description;
    }

    public Uri getUri() {
        return uri;
    }

}
