/*
 * Static bitmap and storage helpers: masking a bitmap by another's alpha, PNG and JPEG encoding,
 * loading from files or assets, copying streams into private files, and media-store queries and
 * scans. The only shared state is the two paints set up once in the static block, which applyMask
 * and cutOut reuse on every call. The private-file writers print and swallow their errors, while
 * saveAsPng throws IOException to its caller.
 */
package zenrivan.live.moving.motion.photo.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import zenrivan.live.moving.motion.photo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * DST_IN: pixels already on the canvas survive only where the drawn mask is opaque.
     */
    private static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_OUT: pixels already on the canvas are erased where the drawn mask is opaque.
     */
    private static final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setFilterBitmap(true);
    }

    /**
     * Divides by densityDpi over the 160 dpi baseline; at 480 dpi the factor is 3, so 300 px gives
     * 100, and the cast truncates.
     */
    public static int pxToDp(float px, Context context) {
        return (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public BitmapUtils() {
    }

    /**
     * The bitmap is drawn, then the mask through maskPaint, so the result keeps the bitmap's
     * colours under the mask's alpha; with a null mask the new bitmap is returned with nothing
     * drawn on it.
     */
    public static Bitmap applyMask(Bitmap bitmap, Bitmap mask, Bitmap.Config config) {
        Bitmap masked = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(masked);
        if (mask != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, BitmapUtils.maskPaint);
        }
        return masked;
    }

    /**
     * Replaces any same-named file in the album folder; a quality of 100 has no effect on lossless
     * PNG, and the Uri is parsed from the bare path, so it has no scheme.
     */
    public static Uri saveAsPng(Context context, Bitmap bitmap, String fileName) throws IOException {
        File albumDir = getAlbumDir(context, context.getResources().getString(R.string.app_name));
        File newFile = new File(albumDir, fileName + ".png");
        FileOutputStream stream = new FileOutputStream(newFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        return Uri.parse(newFile.getPath());
    }

    /**
     * mkdirs returns false both when the folder already exists and when it cannot be made; the
     * File is returned either way.
     */
    public static File getAlbumDir(Context context, String albumName) {
        File mediaStorage = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
        if (!mediaStorage.mkdirs()) {

        }
        return mediaStorage;
    }

    @Deprecated
    public static String getLatestImagePath(Context context, Uri uri) {
        // Sorting by id descending puts the row with the highest id first.
        String[] projection = new String[]{"_id", "_data"};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_id DESC");

        String value = null;
        try {
            // With no rows there is no latest image, and null is returned.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                value = cursor.getString(columnIndex);
            }
        } finally {
            cursor.close();
        }

        return value;
    }

    public static void scanMedia(Context context) {
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });
    }

    /**
     * Copies 1 KB at a time into a private file, replacing one of that name; a failure mid-copy is
     * printed, leaves a partial file, and the output is still closed.
     */
    public static void writeStreamToFile(Context context, InputStream inputStream, String fileName) {
        if (inputStream != null) {
            FileOutputStream outputStream = null;
            try {
                outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                byte[] bytes = new byte[1024];

                int count;
                while((count = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, count);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public static byte[] toPngBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
        return stream.toByteArray();
    }

    /**
     * A path like ///android_asset/bg/a.png is stripped to bg/a.png and read from assets; other
     * paths starting with / are decoded as files, the rest as assets. Null comes back on an
     * unopenable asset or a failed decode.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path.startsWith("///android_asset/")) {
            path = path.substring("///android_asset/".length());
        }

        Bitmap bitmap;
        if (path.startsWith("/")) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            try {
                InputStream stream = context.getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException exception) {
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * The reverse of applyMask: the copy is erased through clearPaint wherever the mask is opaque;
     * with a null mask the copy comes back unchanged.
     */
    public static Bitmap cutOut(Bitmap bitmap, Bitmap mask, Bitmap.Config config) {
        Bitmap masked = bitmap.copy(config, true);
        if (bitmap != null && mask != null) {
            Canvas canvas = new Canvas(masked);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, BitmapUtils.clearPaint);
        }
        return masked;
    }

    /**
     * The file name is used as given, with no extension added; a null bitmap writes nothing, and
     * errors are printed, not thrown.
     */
    public static void saveAsJpeg(Context context, Bitmap bitmap, String filename) {
        if (bitmap != null) {
            FileOutputStream outputStream = null;

            try {
                outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
