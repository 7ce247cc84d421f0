package zenrivan.live.moving.motion.photo.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation it is shown at. Width and height are those of the turned image.
 */
public class ImageBounds {
    private Bitmap bitmap;
    private final int rotation;

    public ImageBounds(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Maps bitmap pixels to the turned image, whose top-left corner stays at the origin.
     */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }

    private boolean isSideways() {
        return (rotation / 90) % 2 != 0;
    }

    public int getWidth() {
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
