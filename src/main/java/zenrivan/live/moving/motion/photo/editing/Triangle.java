/*
 * One triangle of a mesh over a bitmap, used to draw its outline and to warp the part of the
 * bitmap it covers. Each vertex has a start position and an anchor position. The start positions
 * cut a masked, cropped piece of the bitmap, which is cached, and drawWarped maps that piece onto
 * the anchor triangle with an affine matrix. Helpers for shared edges, the opposite vertex, the
 * circumcircle and point-inside tests let callers build and test triangulations. createTriangles
 * seeds two triangles covering the bitmap with a margin, and setBitmap clears the cached crop
 * before switching bitmaps.
 */
package zenrivan.live.moving.motion.photo.editing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

import zenrivan.live.moving.motion.photo.activity.EditActivity;

import java.util.ArrayList;

public class Triangle implements Cloneable {
    /**
     * Dash length in pixels at scale 1; gaps are twice as long, and drawOutline divides both by
     * its scale argument.
     */
    public static float dashLength = 8f;
    private static float strokeWidth = 0.8f;
    private Point2 vertex1;
    private Point2 vertex2;
    private Point2 vertex3;
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private Bitmap sourceBitmap;
    private Bitmap croppedBitmap;
    private BitmapShader shader;
    /**
     * minX, maxX, minY and maxY form the bounding box of the three start positions. It is set in
     * the constructor, with the minimums clamped to 0, and is used both for cropping and as the
     * origin of drawWarped's source points.
     */
    private float minX = Float.MAX_VALUE;
    private float maxX = 0;
    private float minY = Float.MAX_VALUE;
    private float maxY = 0;
    /**
     * Size of the cached crop, set by createCroppedBitmap.
     */
    private float cropWidth;
    private float cropHeight;
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * createTriangles sets this to true for both seed triangles. drawOutline fills a triangle only
     * when all its vertices are fixed and this is false.
     */
    private boolean selected = false;

    public Triangle(Bitmap bitmap, Point2 vertex1, Point2 vertex2, Point2 vertex3) {
        this.sourceBitmap = bitmap;

        // The shader has no local matrix, so each canvas pixel takes the bitmap pixel at the same
        // coordinates when the mask is drawn.
        this.shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.maskPaint.setFilterBitmap(true);

        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setShader(shader);
        this.maskPaint.setStrokeWidth(10.0f);

        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
        this.vertex3 = vertex3;
        Point2[] allV = {this.vertex1, this.vertex2, this.vertex3};
        // Example: starts (-10,-10), (110,-10) and (110,90) give minX -10, maxX 110, minY -10 and
        // maxY 90. The clamps below then raise minX and minY to 0.
        for (int i = 0; i < 3; ++i) {
            this.minX = (this.minX < allV[i].getStartX()) ? this.minX : allV[i].getStartX();
            this.minY = (this.minY < allV[i].getStartY()) ? this.minY : allV[i].getStartY();
            this.maxX = (this.maxX > allV[i].getStartX()) ? this.maxX : allV[i].getStartX();
            this.maxY = (this.maxY > allV[i].getStartY()) ? this.maxY : allV[i].getStartY();
        }
        this.minX = (this.minX < 0) ? 0 : this.minX;
        this.minY = (this.minY < 0) ? 0 : this.minY;
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setFilterBitmap(true);
        // The pattern is 8 on and 16 off here; drawOutline rebuilds it for each scale.
        this.dashPaint.setPathEffect(new DashPathEffect(new float[]{Triangle.dashLength, Triangle.dashLength * 2}, 0.0f));
        this.dashPaint.setStrokeWidth(Triangle.strokeWidth);
        this.dashPaint.setColor(Color.BLUE);
        // TODO: might be redundant (copy paint)
        this.highlightPaint.setStrokeWidth(Triangle.strokeWidth);
        this.dashPaint.setFilterBitmap(true);

        this.highlightPaint.setColor(EditActivity.highlightColor());
        this.highlightPaint.setFilterBitmap(true);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setAntiAlias(true);
    }

    /**
     * Z component of (p1 - p3) × (p2 - p3). Its sign tells which side of the line through p3 and
     * p2 p1 lies on, and it is 0 when the three points are collinear.
     */
    private float crossProduct(Point2 p1, Point2 p2, Point2 p3) {
        return ((p1.getStartX() - p3.getStartX()) * (p2.getStartY() - p3.getStartY())) - ((p2.getStartX() - p3.getStartX()) * (p1.getStartY() - p3.getStartY()));
    }

    /**
     * Paints the start-position triangle, filled from the source, onto a canvas the size of the
     * source, then cuts out the bounding box. The box is clamped so it is at least 1 pixel in each
     * direction and stays inside the bitmap. The result is cached until clearCache. If cropping
     * throws, the error is logged and the cache stays null, so the next call tries again.
     */
    private Bitmap createCroppedBitmap(Bitmap.Config config) {
        if (this.croppedBitmap == null) {
            Bitmap subBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), config);
            Path p1 = new Path();
            p1.moveTo(this.vertex1.getStartX(), this.vertex1.getStartY());
            p1.lineTo(this.vertex2.getStartX(), this.vertex2.getStartY());
            p1.lineTo(this.vertex3.getStartX(), this.vertex3.getStartY());
            p1.close();
            Canvas canvas = new Canvas(subBitmap);
            canvas.drawPath(p1, this.maskPaint);
            try {
                this.cropWidth = this.maxX - this.minX;
                this.cropHeight = this.maxY - this.minY;
                this.cropWidth = (this.cropWidth < 1) ? 1 : this.cropWidth;
                this.cropHeight = (this.cropHeight < 1) ? 1 : this.cropHeight;
                // Example: on a bitmap 100 pixels high with minY 80 and cropHeight 30, 30 + 80 >
                // 100, so cropHeight becomes 20.
                this.cropHeight = (Math.round(this.cropHeight) + Math.round(this.minY) <= subBitmap
                        .getHeight()) ? this.cropHeight : subBitmap.getHeight() - Math.round(this.minY);
                this.cropWidth = (Math.round(this.cropWidth) + Math.round(this.minX) <= subBitmap
                        .getWidth()) ? this.cropWidth : subBitmap.getWidth() - Math.round(this.minX);
                // Reached when minX rounds to at least the width. Example: minX 100 on a 100-wide
                // bitmap leaves cropWidth 0, so the crop becomes the last column, x 99.
                if (this.cropWidth < 1) {
                    this.minX = subBitmap.getWidth() - 1;
                    this.cropWidth = 1;
                }
                if (this.cropHeight < 1) {
                    this.minY = subBitmap.getHeight() - 1;
                    this.cropHeight = 1;
                }
                this.croppedBitmap = Bitmap
                        .createBitmap(subBitmap, (int) this.minX, (int) this.minY, (int) this.cropWidth, (int) this.cropHeight);
            } catch (Exception e) {
                Log.e("INFO", e.getMessage());
            }
        }
        return this.croppedBitmap;
    }

    /**
     * Splits a rectangle into two triangles along the top-left to bottom-right diagonal. The
     * rectangle is larger than the bitmap by 10% of its width on every side. Both triangles hold
     * the same tl and br Point2 objects, so that edge is shared. Example: for a 200x100 bitmap the
     * offset is 20, giving corners (-20,-20), (220,-20), (220,120) and (-20,120).
     */
    public static ArrayList<Triangle> createTriangles(Bitmap bitmap) {
        ArrayList<Triangle> triangles = new ArrayList<Triangle>();
        float ratio = bitmap.getWidth() / bitmap.getHeight();

        float offset = bitmap.getWidth() * (0.1f);
        Point2 tl = new Point2(-offset, -offset, true);
        Point2 tr = new Point2(bitmap.getWidth() + offset, -offset, true);
        Point2 br = new Point2(bitmap.getWidth() + offset, bitmap.getHeight() + offset, true);
        Point2 bl = new Point2(-offset, bitmap.getHeight() + offset, true);

        Triangle t1 = new Triangle(bitmap, tl, tr, br);
        Triangle t2 = new Triangle(bitmap, br, bl, tl);

        t1.setSelected(true);
        t2.setSelected(true);

        triangles.add(t1);
        triangles.add(t2);

        return triangles;
    }

    /**
     * An edge whose two ends are both fixed is drawn solid in the highlight paint. Any other edge
     * is drawn dashed only when isIntermediateEdge is true, and drawOutline passes false in all
     * three of its calls.
     */
    private void drawEdge(Canvas canvas, Point2 start, Point2 end, boolean isIntermediateEdge) {
        if (start.isFixed() && end.isFixed()) {
            canvas.drawLine(
                    start.getStartX(),
                    start.getStartY(),
                    end.getStartX(),
                    end.getStartY(),
                    this.highlightPaint);
        } else if (isIntermediateEdge) {
            canvas.drawLine(start.getStartX(), start.getStartY(), end.getStartX(), end.getStartY(), this.dashPaint);
        }
    }

    /**
     * Compares by equals and returns the first vertex that matches neither end of the edge, or
     * null if all three match. For a shared edge, that is the vertex opposite it.
     */
    public Point2 getVertexNotIn(Segment edge) {
        if (!this.vertex1.equals(edge.start) && !this.vertex1.equals(edge.end)) {
            return this.vertex1;
        } else {
            if (!this.vertex2.equals(edge.start) && !this.vertex2.equals(edge.end)) {
                return this.vertex2;
            } else {
                return !this.vertex3.equals(edge.start) && !this.vertex3.equals(edge.end) ? this.vertex3 : null;
            }
        }
    }

    /**
     * Tests the other triangle's edges in order against this triangle's vertices and returns the
     * first match, built from the other's points. Returns null when the two share fewer than two
     * vertices.
     */
    public Segment getCommonEdge(Triangle other) {
        if (this.hasEdge(other.getVertex1(), other.getVertex2())) {
            return new Segment(other.getVertex1(), other.getVertex2());
        } else if (this.hasEdge(other.getVertex2(), other.getVertex3())) {
            return new Segment(other.getVertex2(), other.getVertex3());
        } else {
            return this.hasEdge(other.getVertex3(), other.getVertex1()) ? new Segment(other.getVertex3(), other
                    .getVertex1()) : null;
        }
    }

    /**
     * A shallow Object.clone, so the copy shares its vertices, paints, path, bitmaps and shader
     * with this triangle. A paint change made while drawing one also affects the other.
     */
    protected Triangle copy() throws CloneNotSupportedException {
        return (Triangle) super.clone();
    }

    /**
     * While any vertex is not fixed, only the fixed edges are drawn, with dash and stroke sizes
     * divided by scale. When all vertices are fixed and the triangle is not selected, the path is
     * filled with the highlight paint. A fully fixed, selected triangle draws nothing.
     */
    public void drawOutline(Canvas canvas, float scale) {
        if (!this.isAllSelected()) {
            this.dashPaint.setPathEffect(new DashPathEffect(new float[]{Triangle.dashLength / scale, Triangle
                    .dashLength * 2 / scale}, 0.0f));
            this.dashPaint.setStrokeWidth(Triangle.strokeWidth / scale);
            this.drawEdge(canvas, this.vertex1, this.vertex2, false);
            this.drawEdge(canvas, this.vertex2, this.vertex3, false);
            this.drawEdge(canvas, this.vertex3, this.vertex1, false);
        } else if (!this.selected) {
            this.highlightPaint.setStrokeWidth(Triangle.strokeWidth / scale);
            this.highlightPaint.setAlpha(EditActivity.accentColor());
            this.path.reset();
            this.path.moveTo(this.vertex1.getStartX(), this.vertex1.getStartY());
            this.path.lineTo(this.vertex2.getStartX(), this.vertex2.getStartY());
            this.path.lineTo(this.vertex3.getStartX(), this.vertex3.getStartY());
            this.path.close();
            canvas.drawPath(this.path, this.highlightPaint);
        }
    }

    /**
     * The source points are the start positions shifted by the crop's top-left corner, so they
     * address pixels of the cropped bitmap. setPolyToPoly with 3 points gives the affine map from
     * them to the anchor positions.
     */
    public void drawWarped(Canvas canvas, Bitmap.Config config) {
        Matrix matrix = new Matrix();
        float[] src = {vertex1.getStartX() - minX, vertex1.getStartY() - minY,
                vertex2.getStartX() - minX, vertex2.getStartY() - minY,
                vertex3.getStartX() - minX, vertex3.getStartY() - minY};
        float[] dst = {vertex1.getAnchorX(), vertex1.getAnchorY(),
                vertex2.getAnchorX(), vertex2.getAnchorY(),
                vertex3.getAnchorX(), vertex3.getAnchorY()};

        Bitmap bitmap = this.createCroppedBitmap(config);
        matrix.setPolyToPoly(src, 0, dst, 0, 3);
        // The pre-scale about the crop's centre adds 3 pixels to its width and height before the
        // mapping. Example: a 100-wide crop gets an x factor of 103/100 = 1.03.
        float scale = (bitmap.getWidth() + 3) / (float) bitmap.getWidth();
        matrix.preScale(scale, (bitmap.getHeight() + 3) / (float) bitmap.getHeight(), bitmap.getWidth() / 2, bitmap
                .getHeight() / 2);
        canvas.drawBitmap(bitmap, matrix, this.bitmapPaint);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasVertex(Point2 vertex) {
        return vertex.equals(this.vertex1) || vertex.equals(this.vertex2) || vertex.equals(this.vertex3);
    }

    public boolean hasEdge(Point2 start, Point2 end) {
        return this.hasVertex(start) && this.hasVertex(end);
    }

    /**
     * Returns atan of the summed absolute slopes of the two lines from the opposite vertex to the
     * edge's ends, or atan(0) = 0 when there is no opposite vertex. Example: slopes 1 and -1 give
     * atan(2), about 1.107 radians.
     */
    public double getAngle(Segment edge) {
        float e1 = 0.0f;
        float e2 = 0.0f;
        Point2 v = this.getVertexNotIn(edge);
        if (v != null) {
            e1 = Math.abs(new Segment(v, edge.start).slope());
            e2 = Math.abs(new Segment(v, edge.end).slope());
        }
        return Math.atan(e1 + e2);
    }

    /**
     * Intersects two perpendicular bisectors, each written as y = slope * x + intercept. When -1
     * divided by a side's slope is infinite, meaning slopeTo returned zero, that bisector is
     * replaced by the bisector of side vertex3-vertex1.
     */
    public Point2 circumcenter() {
        Point2 mab = this.vertex1.midpoint(this.vertex2);
        Point2 mac = this.vertex2.midpoint(this.vertex3);

        float pab = -1.0f / this.vertex1.slopeTo(this.vertex2);
        if (Float.isInfinite(pab)) {
            mab = this.vertex3.midpoint(this.vertex1);
            pab = -1.0f / this.vertex3.slopeTo(this.vertex1);
        }

        float pac = -1.0f / this.vertex2.slopeTo(this.vertex3);
        if (Float.isInfinite(pac)) {
            mac = this.vertex3.midpoint(this.vertex1);
            pac = -1.0f / this.vertex3.slopeTo(this.vertex1);
        }

        float yint1 = mab.getStartY() - (pab * mab.getStartX());
        float yint2 = mac.getStartY() - (pac * mac.getStartX());
        // s is the x where the two lines meet and b is its y. Equal slopes make pac - pab zero, so
        // the result is infinite or NaN.
        float s = (yint1 - yint2) / (pac - pab);
        float b = (pab * s) + yint1;
        return new Point2(s, b, true);
    }

    /**
     * Clears the cached crop first, so the next drawWarped cuts from the new bitmap. The bounding
     * box is not recomputed.
     */
    public void setBitmap(Bitmap mBitmap) {
        this.clearCache();

        this.sourceBitmap = mBitmap;
        this.shader = new BitmapShader(this.sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.maskPaint.setShader(this.shader);
    }

    public boolean isInCircumcircle(Point2 vertex) {
        if (vertex == null) {
            return false;
        }

        Point2 circumcenter = this.circumcenter();
        // The radius is vertex1's distance from the circumcenter, and the answer comes from
        // Point2.isCloseTo with that radius.
        float radius = (float) this.vertex1.distanceTo(circumcenter);
        return vertex.isCloseTo(circumcenter, radius);
    }

    /**
     * Triangles that hold the same Point2 objects, as the seeds from createTriangles do, see the
     * same fixed state for those vertices.
     */
    public boolean isAllSelected() {
        return this.vertex1.isFixed() && this.vertex2.isFixed() && this.vertex3.isFixed();
    }

    // Inside when the point lies on the same side of all three edges
    public boolean isInside(Point2 vertex) {
        // Accepting all-negative or all-non-negative results makes the test work for either vertex
        // winding. A point on an edge gives 0, which counts as non-negative.
        boolean b1 = this.crossProduct(vertex, this.vertex1, this.vertex2) < 0.0f;
        boolean b2 = this.crossProduct(vertex, this.vertex2, this.vertex3) < 0.0f;
        boolean b3 = this.crossProduct(vertex, this.vertex3, this.vertex1) < 0.0f;
        return (b1 == b2) && (b2 == b3);
    }

    public Point2 getVertex1() {
        return this.vertex1;
    }

    public Point2 getVertex2() {
        return this.vertex2;
    }

    public Point2 getVertex3() {
        return this.vertex3;
    }

    /**
     * Drops only the cropped bitmap; the next drawWarped rebuilds it from sourceBitmap.
     */
    public void clearCache() {
        this.croppedBitmap = null;
    }

    /**
     * Works because the class implements Cloneable, which Object.clone inside copy requires.
     */
    protected Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public String toString() {
        return this.vertex1 + " " + this.vertex2 + " " + this.vertex3;
    }
}
