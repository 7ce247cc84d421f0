package zenrivan.live.moving.motion.photo.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import zenrivan.live.moving.motion.photo.editing.Point2;
import zenrivan.live.moving.motion.photo.editing.Segment;
import zenrivan.live.moving.motion.photo.editing.Triangle;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Triangle mesh over a bitmap. Starts from the triangles created for the bitmap,
 * splits the containing triangle each time a point is added and then restores
 * the mesh by flipping edges.
 */
public class LayerSet {
    /**
     * Lists are CopyOnWriteArrayList, so loops see a snapshot and do not fail when the mesh
     * changes during iteration.
     */
    private Bitmap bitmap;
    private List<Triangle> triangles;
    private List<Point2> layers;

    public LayerSet(Bitmap source) {
        this.triangles = new CopyOnWriteArrayList<>();
        this.layers = new CopyOnWriteArrayList<>();
        this.bitmap = source;
        this.triangles.addAll(Triangle.createTriangles(source));
    }

    /**
     * Finds another triangle than {@code triangle} that has the given edge.
     * Returns {@code null} if no neighbor exists.
     */
    private Triangle findNeighbor(Triangle triangle, Segment segment) {
        // Linear scan that returns the first other triangle with the edge. Border edges have none.
        Iterator<Triangle> iterator = this.triangles.iterator();
        while (iterator.hasNext()) {
            Triangle candidate = iterator.next();
            if (!candidate.equals(triangle) && candidate.hasEdge(segment.start, segment.end)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Flips the shared edge of two adjacent triangles: replaces them with two
     * triangles that both contain the two vertices lying off the shared edge.
     * Returns the two new triangles and removes the originals from the mesh.
     */
    private List<Triangle> flipEdge(Triangle t1, Triangle t2) {
        List<Triangle> result = new CopyOnWriteArrayList<>();
        // The originals are removed before getCommonEdge. They are only read after this, so their
        // vertices stay valid.
        this.triangles.remove(t1);
        this.triangles.remove(t2);
        t1.clearCache();
        t2.clearCache();

        Segment sharedEdge = t1.getCommonEdge(t2);
        Point2 v1 = t1.getVertexNotIn(sharedEdge);
        Point2 v2 = t2.getVertexNotIn(sharedEdge);
        // newT1 holds sharedEdge.start and newT2 holds sharedEdge.end. flipIfNeeded relies on
        // this order.
        Triangle newT1 = new Triangle(this.bitmap, v1, sharedEdge.start, v2);
        Triangle newT2 = new Triangle(this.bitmap, v1, sharedEdge.end, v2);
        this.triangles.add(newT1);
        this.triangles.add(newT2);
        result.add(newT1);
        result.add(newT2);
        return result;
    }

    /**
     * Flips the given edge when the far vertex of the neighboring triangle lies
     * in the circumcircle of {@code neighbor}, or when the two angles facing the
     * edge sum to more than pi, then checks the edges of the new triangles.
     */
    private void flipIfNeeded(Point2 vertex, Triangle neighbor, Segment edge) {
        Triangle other = findNeighbor(neighbor, edge);
        if (other != null) {
            Point2 beyondVertex = other.getVertexNotIn(edge);
            double angle1 = neighbor.getAngle(edge);
            double angle2 = other.getAngle(edge);
            // Opposite angles summing to more than pi marks the edge for a flip.
            if (covers(neighbor, beyondVertex) || angle1 + angle2 > Math.PI) {
                // Called with other first, so v1 is beyondVertex and v2 is vertex in the new
                // triangles.
                List<Triangle> flipped = flipEdge(other, neighbor);
                Segment splitEdge = new Segment(vertex, beyondVertex);
                // sv1 is edge.start and sv2 is edge.end, so the recursion checks the two outer
                // edges (edge.start, beyondVertex) and (beyondVertex, edge.end).
                Point2 sv1 = flipped.get(0).getVertexNotIn(splitEdge);
                Point2 sv2 = flipped.get(1).getVertexNotIn(splitEdge);
                flipIfNeeded(vertex, flipped.get(0), new Segment(sv1, beyondVertex));
                flipIfNeeded(vertex, flipped.get(1), new Segment(beyondVertex, sv2));
            }
        }
    }

    private boolean covers(Triangle triangle, Point2 point) {
        return triangle.isInCircumcircle(point);
    }

    /**
     * Draws every triangle for which {@code isAllSelected()} holds onto a new
     * bitmap the size of the source bitmap.
     */
    public Bitmap render(Bitmap.Config config) {
        Bitmap result = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), config);
        Canvas canvas = new Canvas(result);
        for (Triangle t : getTriangles()) {
            if (t.isAllSelected()) {
                t.drawWarped(canvas, config);
            }
        }
        return result;
    }

    /**
     * Clears triangle caches but keeps the mesh and points, so the scene remains usable
     * afterwards.
     */
    public void release() {
        for (Triangle triangle : this.triangles) {
            triangle.clearCache();
        }
        System.gc();
    }

    public void setBitmap(Bitmap source) {
        this.bitmap = source;
        for (Triangle triangle : this.triangles) {
            triangle.setBitmap(this.bitmap);
        }
    }

    /**
     * Adds a transformation point and splits its containing triangle into
     * three, then recursively tests each neighbor for further splits.
     */
    public void insertLayer(Point2 point) {
        // The point is kept even when no triangle contains it. In that case the mesh is left
        // unchanged.
        this.layers.add(point);
        Triangle hit = null;
        for (Triangle triangle : this.triangles) {
            if (triangle.isInside(point)) {
                hit = triangle;
                break;
            }
        }

        if (hit != null) {
            // Each new triangle pairs one outer edge of hit with the new point. Those outer edges
            // are then checked against their neighbours.
            Triangle ab = new Triangle(this.bitmap, hit.getVertex1(), hit.getVertex2(), point);
            Triangle bc = new Triangle(this.bitmap, hit.getVertex2(), hit.getVertex3(), point);
            Triangle ca = new Triangle(this.bitmap, hit.getVertex3(), hit.getVertex1(), point);
            this.triangles.add(ab);
            this.triangles.add(bc);
            this.triangles.add(ca);
            this.triangles.remove(hit);
            flipIfNeeded(point, ab, new Segment(hit.getVertex1(), hit.getVertex2()));
            flipIfNeeded(point, bc, new Segment(hit.getVertex2(), hit.getVertex3()));
            flipIfNeeded(point, ca, new Segment(hit.getVertex3(), hit.getVertex1()));
        }
    }

    /**
     * Removes the given points from the layer list and rebuilds the entire mesh
     * from scratch, reinserting the remaining transformation points.
     */
    public void removeLayers(List<Point2> points) {
        // Removal uses equals. Points not in the list are ignored, but the mesh is always rebuilt.
        this.layers.removeAll(points);
        rebuild();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public List<Triangle> getTriangles() {
        return this.triangles;
    }

    public List<Point2> getLayers() {
        return this.layers;
    }

    /**
     * Clears the mesh and recreates the initial triangles for the bitmap,
     * then reinserts every existing transformation point.
     */
    public void rebuild() {
        // Snapshot taken before clearing, because insertLayer adds each point back to layers.
        // Without it, the loop would see an empty list. Insertion order is preserved.
        List<Point2> saved = new CopyOnWriteArrayList<>(this.layers);
        this.triangles.clear();
        this.layers.clear();
        this.triangles.addAll(Triangle.createTriangles(this.bitmap));
        for (Point2 point : saved) {
            insertLayer(point);
        }
    }

    /**
     * Resets every non-fixed transformation point to its start position.
     */
    public void refreshAll() {
        for (Point2 point : getLayers()) {
            if (!point.isFixed()) {
                point.setAnchor(point.getStartX(), point.getStartY());
            }
        }
    }
}
