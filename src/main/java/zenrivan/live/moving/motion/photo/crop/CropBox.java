package zenrivan.live.moving.motion.photo.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The crop rectangle drawn over a CropImageView. It is kept in image pixels; matrix maps it to the
 * view, where bounds holds it after each update().
 */
public class CropBox {

    public enum Mode {None, Move, Grow}

    // hitTest results: GROW_NONE alone is a miss, MOVE is inside, edge bits grow the box.
    static final int GROW_NONE = 1;
    static final int GROW_LEFT = 2;
    static final int GROW_RIGHT = 4;
    static final int GROW_TOP = 8;
    static final int GROW_BOTTOM = 16;
    static final int MOVE = 32;
    private static final float HIT_SLOP = 24f;
    private static final float MIN_SIZE = 16f;

    private final CropImageView view;
    Rect bounds = new Rect();
    Matrix matrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final RectF imageRect = new RectF();
    private boolean keepAspect;
    private float aspect;
    private boolean selected;
    private Mode mode = Mode.None;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropBox(CropImageView view) {
        this.view = view;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setColor(Color.WHITE);
        dimPaint.setColor(0x88000000);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * matrix maps image pixels to the view, imageRect is the whole image and cropRect the initial
     * box, both in image pixels. With keepAspect the box keeps cropRect's ratio while growing.
     */
    public void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean keepAspect) {
        this.matrix.set(matrix);
        this.imageRect.set(imageRect);
        this.cropRect.set(cropRect);
        this.keepAspect = keepAspect;
        this.aspect = cropRect.width() / cropRect.height();
        update();
    }

    public void update() {
        RectF shown = new RectF(cropRect);
        matrix.mapRect(shown);
        bounds.set(Math.round(shown.left), Math.round(shown.top), Math.round(shown.right), Math.round(shown.bottom));
    }

    public void draw(Canvas canvas) {
        if (selected) {
            int w = view.getWidth();
            int h = view.getHeight();
            canvas.drawRect(0, 0, w, bounds.top, dimPaint);
            canvas.drawRect(0, bounds.bottom, w, h, dimPaint);
            canvas.drawRect(0, bounds.top, bounds.left, bounds.bottom, dimPaint);
            canvas.drawRect(bounds.right, bounds.top, w, bounds.bottom, dimPaint);
        }
        outlinePaint.setColor(mode == Mode.None ? Color.WHITE : Color.YELLOW);
        canvas.drawRect(bounds, outlinePaint);
        if (selected) {
            float r = 8f;
            canvas.drawCircle(bounds.left, bounds.top, r, handlePaint);
            canvas.drawCircle(bounds.right, bounds.top, r, handlePaint);
            canvas.drawCircle(bounds.left, bounds.bottom, r, handlePaint);
            canvas.drawCircle(bounds.right, bounds.bottom, r, handlePaint);
        }
    }

    public boolean isSnapEnabled() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        view.invalidate();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        view.invalidate();
    }

    /**
     * x and y are view coordinates. Near an edge the matching GROW bits are set; inside, away from
     * the edges, MOVE; elsewhere GROW_NONE.
     */
    public int hitTest(float x, float y) {
        boolean vertical = y >= bounds.top - HIT_SLOP && y < bounds.bottom + HIT_SLOP;
        boolean horizontal = x >= bounds.left - HIT_SLOP && x < bounds.right + HIT_SLOP;
        int hit = GROW_NONE;
        if (vertical && Math.abs(bounds.left - x) < HIT_SLOP) {
            hit |= GROW_LEFT;
        }
        if (vertical && Math.abs(bounds.right - x) < HIT_SLOP) {
            hit |= GROW_RIGHT;
        }
        if (horizontal && Math.abs(bounds.top - y) < HIT_SLOP) {
            hit |= GROW_TOP;
        }
        if (horizontal && Math.abs(bounds.bottom - y) < HIT_SLOP) {
            hit |= GROW_BOTTOM;
        }
        if (hit == GROW_NONE && bounds.contains((int) x, (int) y)) {
            hit = MOVE;
        }
        return hit;
    }

    /**
     * dx and dy are view pixels; they are turned into image pixels before the box moves or grows.
     */
    public void moveHandle(int handle, float dx, float dy) {
        RectF shown = new RectF(cropRect);
        matrix.mapRect(shown);
        dx *= cropRect.width() / shown.width();
        dy *= cropRect.height() / shown.height();
        if (handle == MOVE) {
            moveBy(dx, dy);
        } else if (handle != GROW_NONE) {
            growBy(handle, dx, dy);
        }
        update();
        view.invalidate();
    }

    private void moveBy(float dx, float dy) {
        // The box stays inside the image.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    private void growBy(int handle, float dx, float dy) {
        RectF r = new RectF(cropRect);
        boolean horizontal = (handle & (GROW_LEFT | GROW_RIGHT)) != 0;
        boolean vertical = (handle & (GROW_TOP | GROW_BOTTOM)) != 0;
        if ((handle & GROW_LEFT) != 0) {
            r.left = Math.max(imageRect.left, r.left + dx);
        }
        if ((handle & GROW_RIGHT) != 0) {
            r.right = Math.min(imageRect.right, r.right + dx);
        }
        if ((handle & GROW_TOP) != 0) {
            r.top = Math.max(imageRect.top, r.top + dy);
        }
        if ((handle & GROW_BOTTOM) != 0) {
            r.bottom = Math.min(imageRect.bottom, r.bottom + dy);
        }
        if (keepAspect) {
            // The dragged side leads; the other follows the ratio from the opposite edge, or from
            // the middle when only one side was grabbed.
            if (horizontal && (!vertical || Math.abs(dx) >= Math.abs(dy))) {
                float h = r.width() / aspect;
                if ((handle & GROW_TOP) != 0) {
                    r.top = r.bottom - h;
                } else if ((handle & GROW_BOTTOM) != 0) {
                    r.bottom = r.top + h;
                } else {
                    float cy = r.centerY();
                    r.top = cy - h / 2f;
                    r.bottom = cy + h / 2f;
                }
            } else {
                float w = r.height() * aspect;
                if ((handle & GROW_LEFT) != 0) {
                    r.left = r.right - w;
                } else if ((handle & GROW_RIGHT) != 0) {
                    r.right = r.left + w;
                } else {
                    float cx = r.centerX();
                    r.left = cx - w / 2f;
                    r.right = cx + w / 2f;
                }
            }
            if (!imageRect.contains(r)) {
                return;
            }
        }
        if (r.width() < MIN_SIZE || r.height() < MIN_SIZE) {
            return;
        }
        cropRect.set(r);
    }

    /**
     * The box in image pixels, each side multiplied by scale.
     */
    public Rect getRect(int scale) {
        return new Rect(Math.round(cropRect.left * scale), Math.round(cropRect.top * scale),
                Math.round(cropRect.right * scale), Math.round(cropRect.bottom * scale));
    }
}
