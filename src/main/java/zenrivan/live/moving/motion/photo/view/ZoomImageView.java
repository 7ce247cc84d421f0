/*
 * Image view that zooms with a pinch and pans with one finger by editing its own image matrix, and
 * reports small taps as clicks. onMeasure fits the drawable centred at zoom 1 and records its
 * fitted size. The touch listener translates the matrix and ScaleListener scales it; both then
 * call keepInBounds, which pushes the content back inside the view. All of these share zoomScale,
 * the matrix and the measured sizes.
 */
package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends AppCompatImageView {

    private Context context;

    /**
     * Drawable size as fitted at zoom 1, in view pixels; times zoomScale it gives the current
     * on-screen size. Both stay 0 until onMeasure fits a drawable, which also disables panning.
     */
    private float contentWidth;
    private float contentHeight;
    private int prevWidth;
    private int prevHeight;
    private View.OnTouchListener zoomTouchListener;

    private Matrix matrix;
    private Matrix baseMatrix;

    private float[] matrixValues;

    /**
     * Set to 1 on ACTION_DOWN, 2 when a pinch begins and 0 on either up action. ACTION_MOVE pans
     * only while it is 1, so after a pinch no panning happens until the next ACTION_DOWN.
     */
    private int touchMode = 0;
    private PointF lastTouch = new PointF();
    private PointF downTouch = new PointF();

    private ScaleGestureDetector scaleDetector;
    private float minZoom = 1f;
    private float maxZoom = 5f;
    private float zoomScale = 1f;

    private int viewWidth;
    private int viewHeight;
    /**
     * Stored by setOnTouchListener and installed only by setActiveZoom(false).
     */
    private View.OnTouchListener userTouchListener;
    private ScaleGestureDetector.SimpleOnScaleGestureListener userScaleListener;

    private boolean activeZoom = false;

    public ZoomImageView(Context context) {
        super(context);
        zoomTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees each event first, so onScaleBegin can change touchMode before
                // the switch below runs.
                scaleDetector.onTouchEvent(event);
                PointF current = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouch.set(current);
                        downTouch.set(lastTouch);
                        touchMode = 1;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (touchMode == 1) {
                            // Each axis moves by the finger delta only where the zoomed content is
                            // larger than the view; keepInBounds then removes any overshoot.
                            matrix.postTranslate(getAxisTranslation(current.x - lastTouch.x, viewWidth, contentWidth * zoomScale), getAxisTranslation(current.y - lastTouch.y, viewHeight, contentHeight * zoomScale));
                            keepInBounds();
                            lastTouch.set(current.x, current.y);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        touchMode = 0;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchMode = 0;
                        // The int cast truncates, so 2.9 pixels of movement still counts as a tap
                        // but 3.0 does not; both axes must stay under 3.
                        int yDist = (int) Math.abs(current.y - downTouch.y);
                        int xDist = (int) Math.abs(current.x - downTouch.x);
                        if ((xDist < 3) && (yDist < 3)) {
                            performClick();
                        }
                        break;
                    }
                }
                setImageMatrix(matrix);
                invalidate();

                return true;
            }
        };
        initialize(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                PointF current = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouch.set(current);
                        downTouch.set(lastTouch);
                        touchMode = 1;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (touchMode == 1) {
                            matrix.postTranslate(getAxisTranslation(current.x - lastTouch.x, viewWidth, contentWidth * zoomScale), getAxisTranslation(current.y - lastTouch.y, viewHeight, contentHeight * zoomScale));
                            keepInBounds();
                            lastTouch.set(current.x, current.y);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        touchMode = 0;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchMode = 0;
                        int yDist = (int) Math.abs(current.y - downTouch.y);
                        int xDist = (int) Math.abs(current.x - downTouch.x);
                        if ((xDist < 3) && (yDist < 3)) {
                            performClick();
                        }
                        break;
                    }
                }
                setImageMatrix(matrix);
                invalidate();

                return true;
            }
        };
        initialize(context);
    }


    private void initialize(Context context) {
        this.context = context;
        setClickable(true);
        zoomScale = 1.0f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);
        // super is called because this class's own setOnTouchListener only stores the caller's
        // listener.
        super.setOnTouchListener(zoomTouchListener);

    }

    // Returns the correction needed to keep the content inside the view along one axis.
    float getOverflowOffset(float trans, float viewSize, float contentSize) {
        // With a view of 1000 and content of 1500 the allowed range is -500..0, so a translation
        // of -600 returns 100. Content of 800 gives 0..200, so 250 returns -50.
        float maxTrans;
        float minTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        float offset = 0;
        if (trans < minTrans) offset = -trans + minTrans;
        else if (trans > maxTrans) offset = -trans + maxTrans;

        return offset;
    }

    public void resetZoom() {
        zoomScale = 1.0f;
        // zoomScale returns to 1 and matrix becomes the object getImageMatrix returns.
        // setImageMatrix runs while the scale type is FIT_CENTER, then the type is set back to
        // MATRIX for later gestures.
        matrix = getImageMatrix();

        matrixValues = new float[9];

        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    // No panning along an axis where the content fits inside the view.
    float getAxisTranslation(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    void keepInBounds() {
        // Only the translation entries are read. The bounds use contentWidth * zoomScale, so they
        // rely on the matrix scale being zoomScale times the fitted scale.
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getOverflowOffset(transX, viewWidth, contentWidth * zoomScale);
        float fixTransY = getOverflowOffset(transY, viewHeight, contentHeight * zoomScale);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    public float getZoomScale() {
        return zoomScale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (prevHeight != viewWidth || prevHeight != viewHeight) {
            // A zero size leaves the matrix as it is until a later measure pass brings a real
            // size.
            if (viewWidth == 0 || viewHeight == 0) return;

            prevHeight = viewHeight;
            prevWidth = viewWidth;

            // The drawable is refitted only at zoom 1; at other scales only the bounds are
            // reapplied.
            if (zoomScale == 1) {
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    return;
                }
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();

                // Example: a 1080x1920 view and a 2000x1000 image give scaleW 0.54 and scaleH
                // 1.92, so the scale is 0.54. The content is then 1080x540, with offsetX 0 and
                // offsetY 690.
                float scaleW = (float) viewWidth / intrinsicWidth;
                float scaleH = (float) viewHeight / intrinsicHeight;
                float scale = Math.min(scaleW, scaleH);
                matrix.setScale(scale, scale);

                float offsetY = (viewHeight - (intrinsicHeight * scale)) / 2;
                float offsetX = (viewWidth - (intrinsicWidth * scale)) / 2;
                matrix.postTranslate(offsetX, offsetY);

                contentWidth = viewWidth - (2 * offsetX);
                contentHeight = viewHeight - (2 * offsetY);
                setImageMatrix(matrix);
            }

            keepInBounds();
        }
    }


    /**
     * With false, the caller's listener replaces the zoom handler; if none was stored, no listener
     * handles touches.
     */
    public void setActiveZoom(boolean zoom) {
        activeZoom = zoom;
        if (activeZoom) {
            super.setOnTouchListener(zoomTouchListener);
        } else {
            super.setOnTouchListener(userTouchListener);
        }
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        baseMatrix = new Matrix(getImageMatrix());
    }

    public void setMaxZoom(float m) {
        maxZoom = m;
    }

    /**
     * Only stores the listener; the zoom handler stays installed until setActiveZoom(false).
     */
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        userTouchListener = onTouchListener;
    }

    /**
     * This listener is called on every onScaleBegin and onScale. It must be set before the first
     * pinch, or those calls throw NullPointerException.
     */
    public void setScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener simpleOnScaleGestureListener) {
        userScaleListener = simpleOnScaleGestureListener;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // Example: zoomScale 4.5 and factor 1.2 give 5.4. That is clamped to 5 with factor 5 /
            // 4.5 ≈ 1.11, so the matrix lands exactly at the maximum; minZoom is handled the same
            // way.
            float origScale = zoomScale;
            zoomScale *= scaleFactor;

            if (zoomScale > maxZoom) {
                zoomScale = maxZoom;
                scaleFactor = maxZoom / origScale;
            } else if (zoomScale < minZoom) {
                zoomScale = minZoom;
                scaleFactor = minZoom / origScale;
            }

            // While the scaled content still fits the view on either axis, the pivot is the view
            // centre; once it exceeds both axes, the pinch focus becomes the pivot.
            if ((contentWidth * zoomScale <= viewWidth)
                    || (contentHeight * zoomScale <= viewHeight)) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(),
                        detector.getFocusY());
            }

            keepInBounds();
            userScaleListener.onScale(detector);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            userScaleListener.onScaleBegin(detector);
            return true;
        }
    }
}
