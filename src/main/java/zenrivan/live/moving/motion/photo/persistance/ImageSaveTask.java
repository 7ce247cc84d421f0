/*
 * Loads a picture on a background thread through AsyncTask. doInBackground opens the source up to
 * three times: once for bounds only, once to decode with a power-of-two sample size, and once to
 * read the EXIF orientation. It then applies any remaining scale and the rotation with one Matrix
 * and writes a PNG into the app's files directory under fileName. The rotation field is set in
 * doInBackground and read in onPostExecute on the main thread, which AsyncTask runs afterwards. An
 * IOException or an undecodable picture yields null, and then the listener is not called.
 */
package zenrivan.live.moving.motion.photo.persistance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picture, scales it so its longer side is at most maxSide, turns it upright by its EXIF
 * orientation and saves it as an app-private PNG, then tells the listener.
 */
public class ImageSaveTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String TAG = "ImageSaveTask";

    private final Context context;
    private final Uri source;
    private final String fileName;
    private final int maxSide;
    private final ImageSaveListener listener;
    /**
     * Written during doInBackground and read only in onPostExecute, so AsyncTask's ordering is
     * what makes it valid there.
     */
    private int rotation;

    public ImageSaveTask(Context context, Uri source, String fileName, int maxSide, ImageSaveListener listener) {
        this.context = context;
        this.source = source;
        this.fileName = fileName;
        this.maxSide = maxSide;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            // Bounds first, so the decode can skip pixels it would scale away anyway.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            int longer = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // The sample size doubles while halving once more would still leave the longer side at
            // or above maxSide. For longer 4000 and maxSide 1024: 4000/2 = 2000 passes and gives
            // 2, then 4000/4 = 1000 stops, so about 2000 pixels are decoded and the Matrix scales
            // them the rest of the way. maxSide 0 or below disables both steps.
            while (maxSide > 0 && longer / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }

            // Measured again from the decoded bitmap, since sampling only brings the size near
            // maxSide. In the example, 2000 is the value used here.
            longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            if (maxSide > 0 && longer > maxSide) {
                // For 2000 and 1024, scale is 0.512, giving a longer side of 1024.
                float scale = (float) maxSide / longer;
                matrix.postScale(scale, scale);
            }
            rotation = readRotation();
            // The turn is about the origin; createBitmap with a matrix sizes and places the
            // transformed result, so no translation is needed here.
            matrix.postRotate(rotation);
            // With no scale and no rotation, the decoded bitmap is kept as is rather than copied.
            if (!matrix.isIdentity()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // MODE_PRIVATE replaces any earlier file of the same name.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                // PNG is lossless, and the quality argument has no effect for it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, "Can't load " + source, e);
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * file URIs are read by path, and other schemes through the content resolver. Only the three
     * pure turns map to degrees, so a missing tag, normal orientation and mirrored orientations
     * all give 0.
     */
    private int readRotation() throws IOException {
        ExifInterface exif;
        if ("file".equals(source.getScheme())) {
            exif = new ExifInterface(source.getPath());
        } else {
            InputStream in = context.getContentResolver().openInputStream(source);
            try {
                exif = new ExifInterface(in);
            } finally {
                in.close();
            }
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Nothing is reported when the picture could not be read.
        if (bitmap != null) {
            // The URI points at the PNG just written, resolved from the same fileName in the app's
            // files directory.
            listener.onImageLoaded(Uri.fromFile(context.getFileStreamPath(fileName)), bitmap, source, rotation);
        }
    }
}
