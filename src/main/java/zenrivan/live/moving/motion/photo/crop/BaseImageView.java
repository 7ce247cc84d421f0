package zenrivan.live.moving.motion.photo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an image fitted into the view (the base matrix) with the user's pan and zoom on top (the
 * supplementary matrix).
 */
public class BaseImageView extends ImageView {

    public interface Recycler {
        void recycle(Bitmap bitmap);
    }

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final float[] values = new float[9];
    private ImageBounds bounds;
    private Recycler recycler;

    public BaseImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(Recycler recycler) {
        this.recycler = recycler;
    }

    public ImageBounds getBounds() {
        return bounds;
    }

    /**
     * Shows the image fitted into the view. The first time also drops any earlier pan and zoom. A
     * replaced bitmap goes to the recycler.
     */
    public void setBounds(ImageBounds image, boolean firstTime) {
        Bitmap old = bounds == null ? null : bounds.getBitmap();
        bounds = image;
        setImageBitmap(image.getBitmap());
        if (old != null && old != image.getBitmap() && recycler != null) {
            recycler.recycle(old);
        }
        if (firstTime) {
            suppMatrix.reset();
        }
        updateBaseMatrix();
        setImageMatrix(getDisplayMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit depends on the view size, which is only known once laid out.
        updateBaseMatrix();
        if (bounds != null) {
            setImageMatrix(getDisplayMatrix());
        }
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        if (bounds == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bounds.getWidth(), (float) getHeight() / bounds.getHeight());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - bounds.getWidth() * scale) / 2f,
                (getHeight() - bounds.getHeight() * scale) / 2f);
    }

    /**
     * Maps the turned image's pixels to view coordinates.
     */
    public Matrix getUnrotatedMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        return matrix;
    }

    private Matrix getDisplayMatrix() {
        Matrix matrix = bounds.getRotateMatrix();
        matrix.postConcat(getUnrotatedMatrix());
        return matrix;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void translate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    public void shift(float dx, float dy) {
        translate(dx, dy);
        setImageMatrix(getDisplayMatrix());
    }

    protected void zoom(float scale, float cx, float cy) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, cx, cy);
        setImageMatrix(getDisplayMatrix());
        center();
    }

    /**
     * Centers each axis on which the image is smaller than the view; on the others it closes any
     * gap at an edge.
     */
    public void center() {
        if (bounds == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF rect = new RectF(0, 0, bounds.getWidth(), bounds.getHeight());
        getUnrotatedMatrix().mapRect(rect);
        float dx = centerDelta(rect.left, rect.right, getWidth());
        float dy = centerDelta(rect.top, rect.bottom, getHeight());
        if (dx != 0 || dy != 0) {
            shift(dx, dy);
        }
    }

    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
