/*
 * A drag handle on an image, made of a start position, an end position that sets an arrow's
 * direction, an anchor, a fixed flag and a highlight flag. drawFill draws it as a dot and
 * drawStroke as a line with an arrowhead, both sized against the view scale. Points are compared
 * by position or id and carried through Parcels. Static SQL strings define the tb_point table,
 * whose columns hold the start, end and fixed values.
 */
package zenrivan.live.moving.motion.photo.editing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

public class Point2 implements Parcelable, Cloneable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Point2 createFromParcel(Parcel source) {
            return new Point2(source);
        }

        public Point2[] newArray(int size) {
            return new Point2[size];
        }

    };

    /**
     * Base dot radius and base stroke width, set in the static block below; the draw methods
     * divide them by the view scale.
     */
    private static float radius = 0F;
    private static float strokeWidth = 0F;
    private long pointId;
    private float startX, startY, endX, endY, anchorX, anchorY;

    public static String createTableSql = null;

    private boolean fixed = false;
    private boolean highlighted = false;

    /**
     * Each point owns its two Paints, and every draw call rewrites their colour, alpha and width.
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static String dropTableSql = null;

    static {
        createTableSql = "CREATE TABLE " + "tb_point" + "(id INTEGER PRIMARY KEY," + "id_session INTEGER NOT NULL," + "mFStartX REAL NOT NULL," + "mFStartY REAL NOT NULL," + "mFEndX REAL NOT NULL," + "mFEndY REAL NOT NULL," + "mBStatic INTEGER NOT NULL, FOREIGN KEY(id_session) REFERENCES tb_session(id))";
        dropTableSql = "DROP TABLE IF EXISTS " + "tb_point";
        strokeWidth = 3.2F;
        radius = 4.8F;
    }

    public Point2(float x, float y, float x2, float y2) {
        this.startX = x;
        this.startY = y;
        this.endX = x2;
        this.endY = y2;
        this.anchorX = x;
        this.anchorY = y;
        this.fixed = false;
        this.initPaints();
    }

    public Point2(float x, float y, boolean fixed) {
        this.startX = x;
        this.startY = y;
        this.endX = x;
        this.endY = y;
        this.anchorX = x;
        this.anchorY = y;
        this.fixed = fixed;
        this.initPaints();
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Anchor and highlight are not in
     * the Parcel, so a restored point has anchor (0,0) and no highlight.
     */
    public Point2(Parcel in) {
        this.pointId = in.readLong();
        this.startX = in.readFloat();
        this.startY = in.readFloat();
        this.fixed = in.readInt() == 1;
        this.endX = in.readFloat();
        this.endY = in.readFloat();
        this.initPaints();

    }

    private void initPaints() {
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setFilterBitmap(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setFilterBitmap(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.YELLOW);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(2.0F);

    }

    /**
     * Slope between the two start positions; equal x values give an infinite or NaN float result
     * rather than an exception.
     */
    public float slopeTo(Point2 c) {
        return (c.getStartY() - this.startY) / (c.getStartX() - this.startX);
    }

    /**
     * Returns a copy of this sample.
     */
    protected Point2 copy() throws CloneNotSupportedException {
        // Object.clone copies fields one by one, so the copy shares both Paint objects with this
        // point.
        return (Point2) super.clone();
    }

    /**
     * Start and end are multiplied by scale. The anchor is reset to the scaled start and highlight
     * is cleared, while id and fixed are copied. At scale 2, start (10,5) and end (20,5) become
     * (20,10) and (40,10).
     */
    public Point2 scale(float scale) {
        Point2 clonePoint = new Point2(this.startX * scale, this.startY * scale, this.endX * scale, this.endY * scale);
        clonePoint.pointId = this.pointId;
        clonePoint.fixed = this.fixed;

        return clonePoint;
    }

    public void setAnchor(float x, float y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    public void setPointId(long id) {
        this.pointId = id;
    }

    public void drawFill(Canvas canvas, int alpha, float scale) {
        this.fillPaint.setAlpha(alpha);

        if (this.highlighted) {
            this.fillPaint.setColor(Color.RED);
        } else {
            this.fillPaint.setColor(isFixed() ? Color.RED : Color.BLUE);
        }

        // The radius shrinks as scale grows but never goes below a third of the base. With base
        // 4.8, scale 2 gives 2.4, and scale 6 gives 1.6 instead of 0.8. Highlight then doubles it.
        float radiusFinal = Math.max(radius / scale, radius / 3F);

        if (this.highlighted) {
            radiusFinal = radiusFinal * 2F;
        }

        canvas.drawCircle(this.getStartX(), this.getStartY(), radiusFinal, this.fillPaint);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isCloseTo(Point2 samplePoint, double distance) {
        return samplePoint.distanceTo(this) <= distance;
    }

    public double distanceTo(Point2 p) {
        float dX = p.getStartX() - getStartX();
        float dY = p.getStartY() - getStartY();

        return Math.sqrt((dX * dX + dY * dY));
    }

    public long getPointId() {
        return this.pointId;
    }

    public void setEnd(float x, float y) {
        this.endX = x;
        this.endY = y;
        this.fixed = false;
    }

    public void drawStroke(Canvas canvas, int alpha, float scale) {
        this.strokePaint.setAlpha(alpha);

        if (this.highlighted) {
            this.strokePaint.setColor(Color.RED);
            // Highlighted width is max(3.2/scale, 1.6); the plain width below is max(1.6/scale,
            // 0.8).
            this.strokePaint.setStrokeWidth(Math.max(strokeWidth / scale, strokeWidth / 2));
        } else {
            this.strokePaint.setColor(isFixed() ? Color.RED : Color.CYAN);
            this.strokePaint.setStrokeWidth(Math.max(strokeWidth / 2 / scale, strokeWidth / 4));
        }

        float triangleSize = Math.max(8 / scale, 4);
        float x1 = getStartX();
        float y1 = getStartY();
        float x2 = getEndX();
        float y2 = getEndY();

        canvas.drawLine(x1, y1, x2, y2, this.strokePaint);

        // Arrow head at the end of the line
        float dx = x2 - x1;
        float dy = y2 - y1;
        double length = Math.sqrt(dx * dx + dy * dy);
        // d1 is triangleSize divided by the line length. The base corners (x3,y3) and (x5,y5) sit
        // triangleSize short of the end and are pushed sideways by ±triangleSize along the
        // perpendicular (dy,-dx). For (0,0)→(100,0) at scale 1: size 8, d1 0.08, corners (92,-8)
        // and (92,8), tip (100,0).
        float d1 = (float) (1.0 / (length / triangleSize));
        float x4 = x2;
        float y4 = y2;
        float x3 = (1F - d1) * dx + d1 * dy + x1;
        float y3 = (1F - d1) * dy - d1 * dx + y1;
        float x5 = x1 + ((1F - d1) * dx - d1 * dy);
        float y5 = dx * d1 + dy * (1F - d1) + y1;

        Path triangle = new Path();
        triangle.setFillType(Path.FillType.EVEN_ODD);
        triangle.moveTo(x3, y3);
        triangle.lineTo(x4, y4);
        triangle.lineTo(x5, y5);
        // The head is filled with the same paint, so its style is switched from STROKE after the
        // line is drawn.
        this.strokePaint.setStyle(Paint.Style.FILL);
        triangle.close();
        canvas.drawPath(triangle, this.strokePaint);
    }

    public float getStartX() {
        return this.startX;
    }

    /**
     * Uses only the two start positions, and the result is always created as fixed.
     */
    public Point2 midpoint(Point2 end) {
        return new Point2((end.getStartX() + getStartX()) / 2
                , (end.getStartY() + getStartY()) / 2
                , true);
    }

    protected Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public float getEndX() {
        return this.endX;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getStartY() {
        return this.startY;
    }

    /**
     * Equal when it is the same object, when the start positions match exactly, or when both share
     * a nonzero id; end and anchor are ignored. The argument is cast without a type check.
     */
    public boolean equals(Object o) {

        Point2 p = (Point2) o;

        if (super.equals(o) || (this.startX == p.startX && this.startY == p.startY) || (this.pointId != 0 && this.pointId == p.pointId)) {
            return true;
        }

        return false;
    }

    public float getEndY() {
        return this.endY;
    }

    public float getAnchorX() {
        return this.anchorX;
    }

    public float getAnchorY() {
        return this.anchorY;
    }

    public boolean isFixed() {
        return this.fixed;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public String toString() {
        return "P" + this.pointId + ": (" + this.getStartX() + "," + this.getStartY() + ")";
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.pointId);
        dest.writeFloat(this.startX);
        dest.writeFloat(this.startY);
        dest.writeInt(!(this.fixed) ? 0 : 1);
        dest.writeFloat(this.endX);
        dest.writeFloat(this.endY);

    }

}
