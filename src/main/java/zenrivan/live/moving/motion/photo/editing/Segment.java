/*
 * A pair of points compared without regard to direction.
 */
package zenrivan.live.moving.motion.photo.editing;

public class Segment {
    public Point2 start;
    public Point2 end;

    public Segment(Point2 a, Point2 b) {
        this.start = a;
        this.end = b;
    }

    /**
     * Same formula as Point2.slopeTo, taken from the start point to the end point.
     */
    public float slope() {
        return (this.end.getStartY() - this.start.getStartY()) / (this.end.getStartX() - this.start.getStartX());
    }

    public boolean equals(Object obj) {
        final Segment s = (Segment) obj;
        // (A,B) equals (B,A), using Point2.equals, which matches by position or id.
        return (s.start.equals(this.start) || s.start.equals(this.end)) && (s.end.equals(this.start) || s.end.equals(this.end));
    }
}
