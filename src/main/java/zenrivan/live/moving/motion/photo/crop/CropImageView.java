/*
 * Image view that overlays CropBox objects and lets touch drag or resize them. Each pan, zoom and
 * layout of the base view is forwarded to every box by translating or resetting its matrix and
 * calling update, so the boxes stay aligned with the image. A touch down picks the first box whose
 * hit test reports a handle, moves feed the pointer delta to that box, and a lift clamps the box
 * inside the view and recenters the image. cropBoxes and activity are package fields set from
 * CropFragment.
 */
package zenrivan.live.moving.motion.photo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends BaseImageView {

    /**
     * Drawn in list order after the image.
     */
    ArrayList<CropBox> cropBoxes = new ArrayList<CropBox>();
    /**
     * Box under the current gesture; null when no gesture holds a box.
     */
    CropBox selected;
    /**
     * Hit-test code from ACTION_DOWN, passed unchanged to moveHandle.
     */
    private int handle;
    private float lastX;
    private float lastY;
    /**
     * Pointer that started the gesture; moves from other pointers are ignored.
     */
    private int pointerId;
    Context activity;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void clampInside(CropBox crop) {
        final Rect b = crop.bounds;

        // Left overflow wins over right and top over bottom. Example: getLeft()=0 and b.left=-20
        // give dx=20; if the left edge fits but b.right is 15 past getRight(), dx=-15.
        int dx = Math.max(0, getLeft() - b.left);
        dx = dx != 0 ? dx : Math.min(0, getRight() - b.right);
        int dy = Math.max(0, getTop() - b.top);
        dy = dy != 0 ? dy : Math.min(0, getBottom() - b.bottom);
        if (dx != 0 || dy != 0)
            shift(dx, dy);
    }

    private void snapInside(CropBox crop) {
        clampInside(crop);
    }

    @Override
    protected void translate(float dx, float dy) {
        super.translate(dx, dy);
        for (CropBox box : cropBoxes) {
            // A pan moves each box by the same delta as the image.
            box.matrix.postTranslate(dx, dy);
            box.update();
        }
    }

    @Override
    protected void zoom(float scale, float cx, float cy) {
        super.zoom(scale, cx, cy);
        for (CropBox box : cropBoxes) {
            // After a zoom, each box matrix is replaced by the view's unrotated matrix rather than
            // scaled.
            box.matrix.set(getUnrotatedMatrix());
            box.update();
        }
    }

    public void addCropBox(CropBox sub) {
        cropBoxes.add(sub);
        invalidate();
    }

    @Override
    public void setBounds(ImageBounds image, boolean firstTime) {
        super.setBounds(image, firstTime);
    }

    @Override
    public Matrix getUnrotatedMatrix() {
        return super.getUnrotatedMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropBox box : cropBoxes) {
            box.draw(canvas);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Boxes are not synced until setBounds has given the view an image.
        if (getBounds() == null) {
            return;
        }
        for (CropBox box : cropBoxes) {
            box.matrix.set(getUnrotatedMatrix());
            box.update();
            // After relayout, only boxes with snapping enabled are pushed back inside the view.
            if (box.isSnapEnabled())
                snapInside(box);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The first box whose hit test is not GROW_NONE takes the gesture. Later boxes are not
                // tested, and this break only leaves the loop.
                for (CropBox box : cropBoxes) {
                    int h = box.hitTest(event.getX(), event.getY());
                    if (h == CropBox.GROW_NONE) continue; // the box was not hit
                    handle = h;
                    selected = box;
                    lastX = event.getX();
                    lastY = event.getY();
                    pointerId = event.getPointerId(event.getActionIndex());
                    // MOVE: hit inside the box, which moves it; edges grow it
                    selected.setMode((h == CropBox.MOVE) ? CropBox.Mode.Move
                            : CropBox.Mode.Grow);
                    break;
                }
                // A down event that hits no box leaves selected as it was, null after any lift, so
                // the moves that follow drag nothing.
                break;
            case MotionEvent.ACTION_UP:
                if (selected != null) {
                    // Clamps the released box inside the view before clearing its mode.
                    snapInside(selected);
                    selected.setMode(CropBox.Mode.None);
                }
                selected = null;
                // Recentering runs on every lift, even when no box was dragged.
                center();
                break;
            case MotionEvent.ACTION_MOVE:
                // getActionIndex is 0 for move events, so only the event's first pointer is
                // compared.
                if (selected != null && event.getPointerId(event.getActionIndex()) == pointerId) {
                    // The delta is taken from the previous event, not from the down, so lastX and
                    // lastY advance after each move.
                    selected.moveHandle(handle, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                if (getScale() == 1f) {
                    center();
                }
                break;
        }
        // Always claims the event, so the later move and up events keep arriving.
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setRecycler(Recycler recycler) {
        super.setRecycler(recycler);
    }
}
