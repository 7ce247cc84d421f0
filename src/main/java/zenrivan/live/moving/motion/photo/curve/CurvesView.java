/*
 * An editable tone-curve view that keeps four curves, one per colour set, and shows and edits only
 * the one for the current colorSet. Points are stored normalized to 0..1 with y pointing up. For
 * drawing and hit-testing they are mapped to pixels inside a 10dp margin of the clipBounds
 * recorded by the latest onDraw. Dragging a point moves it, a tap on empty space adds a point (at
 * most 5), and a double tap on a point removes it (at least 3 stay). Each add, remove or drag step
 * passes all four curves to the listener.
 */
package zenrivan.live.moving.motion.photo.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import zenrivan.live.moving.motion.photo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CurvesView extends View {

    public enum ChannelSet {ALL, RED, GREEN, BLUE}

    /**
     * Filled in init with one curve per colour set; findCurve looks curves up by their set.
     */
    protected List<Curve> curves;

    protected Paint linePaint;
    protected Paint pointPaint;

    private OnCurvesChangedListener changeListener;

    protected GestureDetector gestureDetector;
    /**
     * The PointF inside the current curve's list that is being dragged. It is set on ACTION_DOWN
     * over a point and cleared on ACTION_UP.
     */
    protected PointF selectedPoint;
    protected Curve.ColorSet colorSet;
    /**
     * Refreshed by each onDraw. Until the first draw it is an empty rectangle, and every
     * coordinate conversion reads its size.
     */
    protected Rect clipBounds = new Rect();

    public CurvesView(Context context) {
        super(context);
        init();
    }

    public CurvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurvesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Scales by screen density; at density 2, 10dp gives 20px.
     */
    private float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return dp * (displayMetrics.density);
    }

    /**
     * Inverse of toPixelPoint. With density 1 and a 220x220 view, the usable span is 200px, so
     * x=120 gives (120-10)/200=0.55 and y=60 gives 1-(60-10)/200=0.75. Touches in the margin or
     * outside the view are clamped onto the 0..1 edges.
     */
    private PointF toNormalizedPoint(float x, float y) {
        float addMargin = dpToPx(10);
        PointF point = new PointF((x - addMargin) / (clipBounds.width() - 2 * addMargin),
                1 - (y - addMargin) / (clipBounds.height() - 2 * addMargin));
        if (point.x < 0) {
            point.x = 0;
        }
        if (point.x > 1) {
            point.x = 1;
        }
        if (point.y < 0) {
            point.y = 0;
        }
        if (point.y > 1) {
            point.y = 1;
        }
        return point;
    }

    /**
     * Clamps the index, so -1 returns the first point and size returns the last. The end segments
     * can then use the endpoint itself as their missing neighbour.
     */
    private PointF pointAt(List<PointF> points, int index) {
        if (index > points.size() - 1) {
            return points.get(points.size() - 1);
        } else if (index < 0) {
            return points.get(0);
        }
        return points.get(index);
    }

    /**
     * getRealPoints adds two edge points, so with at least 3 curve points there are at least 5
     * entries. The path runs straight from the left edge point to the first curve point, then
     * cubic segments join each pair of curve points, then it runs straight to the right edge
     * point.
     */
    private void drawCurve(Canvas canvas) {
        List<PointF> points = getRealPoints();
        final float smooth = 0.15f;
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        path.lineTo(points.get(1).x, points.get(1).y);

        // Smooth the curve between neighbouring points with cubic segments
        for (int i = 1; i < points.size() - 2; i++) {

            float x0 = points.get(i).x;
            float y0 = points.get(i).y;
            float x1 = points.get(i + 1).x;
            float y1 = points.get(i + 1).y;

            // Each segment leaves point i along the direction from i-1 to i+1, scaled by smooth,
            // and arrives at i+1 along the direction from i to i+2. For example, with (0,100),
            // (50,80) and (100,20): xc1=50+0.15*100=65 and yc1=80+0.15*(-80)=68.
            float xc1 = x0 + smooth * (x1 - pointAt(points, i - 1).x);
            float yc1 = y0 + smooth * (y1 - pointAt(points, i - 1).y);

            float xc2 = x1 - smooth * (pointAt(points, i + 2).x - x0);
            float yc2 = y1 - smooth * (pointAt(points, i + 2).y - y0);
            path.cubicTo(xc1, yc1, xc2, yc2, x1, y1);
        }
        PointF end = points.get(points.size()-1);
        path.lineTo(end.x, end.y);
        canvas.drawPath(path, linePaint);
    }



    /**
     * A straight diagonal with a midpoint, which gives the three points that removePoint will not
     * go below.
     */
    protected Curve createCurve(Curve.ColorSet colorSet) {
        Curve curve = new Curve(colorSet);
        curve.addPoint(0f, 0f);
        curve.addPoint(0.5f, 0.5f);
        curve.addPoint(1f, 1f);
        return curve;
    }

    /**
     * pointPaint must exist before setColorSet, because setColorSet colours it. The curves are
     * added as ALL, RED, BLUE, GREEN, and the listener receives the list in that order.
     */
    public void init() {
        curves = new ArrayList<>(4);
        curves.add(createCurve(Curve.ColorSet.ALL));
        curves.add(createCurve(Curve.ColorSet.RED));
        curves.add(createCurve(Curve.ColorSet.BLUE));
        curves.add(createCurve(Curve.ColorSet.GREEN));


        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(dpToPx(2));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);

        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);

        setColorSet(Curve.ColorSet.ALL);

        gestureDetector = new GestureDetector(getContext(), new GestureListener());

    }

    /**
     * Appends the point unsorted, since drawing sorts a copy. When the curve already has five
     * points, the call returns without redrawing or notifying.
     */
    protected void addPoint(PointF point) {
        Curve curve = getCurrentCurve();

        if(curve.getPoints().size() >= 5){
            return;
        }

        curve.addPoint(point.x, point.y);
        invalidate();
        notifyChange();
    }

    /**
     * The point passed in comes from the current curve's list. At three points or fewer, nothing
     * happens.
     */
    protected void removePoint(PointF point) {
        Curve curve = getCurrentCurve();
        if (curve.getPoints().size() <= 3) {
            return;
        }
        curve.getPoints().remove(point);
        invalidate();
        notifyChange();

    }


    /**
     * onDown returns true so the detector keeps following the gesture and can report taps and
     * double taps.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            for (PointF point : getCurrentCurve().getPoints()) {
                if (isTouching(event.getX(), event.getY(), point)) {
                    return true;
                }
            }
            // A tap on a point, as the release ending a drag is, adds nothing. A tap elsewhere adds
            // a point at the tap position, limited by the five-point cap.
            addPoint(toNormalizedPoint(event.getX(), event.getY()));
            return true;
        }

        /**
         * Removes only the first point whose hit box contains the tap, and only while more than
         * three points remain.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            for (PointF point : getCurrentCurve().getPoints()) {
                if (isTouching(event.getX(), event.getY(), point)) {
                    removePoint(point);
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    public Curve getCurrentCurve() {
        return findCurve(colorSet);
    }

    /**
     * The clip bounds are captured first, because both draw steps and later touch conversions
     * depend on them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(clipBounds);
        drawCurve(canvas);
        drawPoints(canvas);
    }

    /**
     * Writes into the PointF held by the curve's list, so the curve changes in place and its
     * points may fall out of x order. Notifying is left to onTouchEvent.
     */
    private void movePoint(PointF point, float x, float y) {
        PointF normalized = toNormalizedPoint(x, y);
        point.x = normalized.x;
        point.y = normalized.y;
        invalidate();
    }

    /**
     * A down on a point selects it and is also passed to the detector so taps on points are
     * recognised. Moves while a point is selected are used for dragging and never reach the
     * detector. The up clears the selection and is forwarded so a tap can complete.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PointF touchingPoint = null;
                for (PointF point : getCurrentCurve().getPoints()) {
                    if (isTouching(event.getX(), event.getY(), point)) {
                        touchingPoint = point;
                        break;
                    }
                }
                if (touchingPoint != null) {
                    selectedPoint = touchingPoint;
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedPoint != null) {
                    movePoint(selectedPoint, event.getX(), event.getY());
                    notifyChange();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectedPoint != null) {
                    selectedPoint = null;
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
                break;
        }
        // Everything else, including a down on empty space, is handled by the gesture detector
        // alone.
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Uses a square hit box reaching 30dp on each side of the point's pixel position, closed at
     * the low edge and open at the high edge; at density 2 that is 60px each way.
     */
    private boolean isTouching(float x, float y, PointF point) {
        final float margin = dpToPx(10) * 3;
        Point pixelPoint = toPixelPoint(point);
        boolean visibleY = y >= pixelPoint.y - margin && y < pixelPoint.y + margin;
        boolean visibleX = x >= pixelPoint.x - margin && x < pixelPoint.x + margin;
        return visibleY && visibleX;
    }

    /**
     * Linear search that returns the first curve whose set matches.
     */
    private Curve findCurve(Curve.ColorSet colorSet) {
        for (Curve curve : curves) {
            if (curve.getColorSet() == colorSet) {
                return curve;
            }
        }
        throw new IllegalStateException("Can't find appropriate curve for this colorSet");
    }

    public void setChangeListener(OnCurvesChangedListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Passes the live list of all four curves, not only the one that changed.
     */
    private void notifyChange() {
        if (changeListener != null) {
            changeListener.onCurvesChanged(curves);
        }
    }

    /**
     * Switches which curve is drawn and edited and sets the point fill colour; it does not notify
     * the listener.
     */
    public void setColorSet(Curve.ColorSet colorSet) {
        this.colorSet = colorSet;

        switch (colorSet) {
            case ALL:
                pointPaint.setColor(getResources().getColor(R.color.all));
                break;
            case RED:
                pointPaint.setColor(getResources().getColor(R.color.red));
                break;
            case GREEN:
                pointPaint.setColor(getResources().getColor(R.color.green));
                break;
            case BLUE:
                pointPaint.setColor(getResources().getColor(R.color.blue));
                break;
        }
        invalidate();
    }

    /**
     * Each point is drawn twice with a 10dp radius: first filled in the colour-set colour, then
     * outlined with the white line paint.
     */
    private void drawPoints(Canvas canvas) {
        int radius = (int) dpToPx(10);
        List<PointF> points = getRealPoints();
        // The first and last points are the added edge points and are not drawn
        for (int i = 1; i < points.size()-1; i++) {
            PointF pointF = points.get(i);
            float x = pointF.x;
            float y = pointF.y;

            RectF oval = new RectF(x - radius, y - radius, x + radius, y + radius);
            canvas.drawOval(oval, pointPaint);
            canvas.drawOval(oval, linePaint);
        }
    }

    /**
     * With density 1 and a 220x220 view, x=0.55 gives 200*0.55+10=120 and y=0.75 gives
     * 220-200*0.75-10=60; y is flipped because normalized y grows upward. The int cast truncates.
     */
    private Point toPixelPoint(PointF point) {
        // Inside the same 10dp margin as getRealPoints, so the hit box is centred on the drawn point.
        float addMargin = dpToPx(10);
        return new Point((int) ((clipBounds.width() - 2 * addMargin) * point.x + addMargin),
                (int) (clipBounds.height() - (clipBounds.height() - 2 * addMargin) * point.y - addMargin));
    }

    // Converts the normalized curve points to view coordinates, sorted by x and extended to both edges
    private List<PointF> getRealPoints() {
        float addMargin = dpToPx(10);
        Curve curve = getCurrentCurve();
        List<PointF> realPoints = new ArrayList<>();
        float width = clipBounds.width() - 2 * addMargin;
        float height = clipBounds.height() - 2 * addMargin;


        for (int i = 0; i < curve.getPoints().size(); i++) {
            PointF normalizedPointF = curve.getPoint(i);
            realPoints.add(new PointF(normalizedPointF.x * width + addMargin,
                    clipBounds.height() - normalizedPointF.y * height - addMargin));
        }
        // The x difference is cast to int, so points less than 1px apart compare equal and keep
        // their list order, since Collections.sort is stable.
        Collections.sort(realPoints, new Comparator<PointF>() {
            @Override
            public int compare(PointF lhs, PointF rhs) {
                return (int) (lhs.x - rhs.x);
            }
        });
        // The edge points copy the y of the first and last sorted points, so the line stays flat
        // out to x=0 and clipBounds.right.
        PointF last = realPoints.get(realPoints.size() - 1);
        realPoints.add(0, new PointF(0, realPoints.get(0).y));
        realPoints.add(new PointF(clipBounds.right, last.y));
        return realPoints;
    }

    /**
     * Called after every add, remove or drag step with the full list of curves.
     */
    public interface OnCurvesChangedListener {
        void onCurvesChanged(List<Curve> curves);
    }

}
