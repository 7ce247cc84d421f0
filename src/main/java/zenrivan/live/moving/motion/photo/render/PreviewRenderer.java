/*
 * Builds a copy of the session bitmap scaled so its longer side is 800 pixels, plus a LayerSet
 * mesh over it seeded from the session's points, and uses both to draw editor frames and run a
 * looping preview. setProject sets up scaledBitmap and scene, which every other method reads, so a
 * renderer made through obtain always has them. startAnimation puts together two buffers, and its
 * AnimationTimer, every 33 ms, blends two FadeRenderer frames half a cycle apart and hands a
 * cropped copy to the listener. When the countdown ends, startAnimation is called again, so the
 * preview loops until stop cancels it.
 */
package zenrivan.live.moving.motion.photo.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.CountDownTimer;

import zenrivan.live.moving.motion.photo.activity.EditActivity;
import zenrivan.live.moving.motion.photo.editing.Point2;
import zenrivan.live.moving.motion.photo.editing.Session;
import zenrivan.live.moving.motion.photo.editing.Triangle;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;
import zenrivan.live.moving.motion.photo.undo.FadeRenderer;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that renders the editor preview frames and runs the looping
 * preview animation over a triangle mesh built from the session's points.
 */
public class PreviewRenderer {

    /**
     * Single shared renderer; it stays null until obtain is first called, so getInstance returns
     * null before that.
     */
    private static PreviewRenderer instance;
    private CountDownTimer timer;
    /**
     * Length of one preview cycle in milliseconds; it is the timer's total and the period used to
     * wrap the second frame's offset in onTick.
     */
    public int durationMs = 10000;
    private Paint paint;
    public Session project;
    private Bitmap scaledBitmap;
    private RenderCallback listener;
    private LayerSet scene;
    private Canvas canvas;
    private FadeRenderer effects;
    private Point2 overlay;

    private PreviewRenderer(Session session) {
        this.listener = null;
        // The colour is opaque black, and SRC_IN keeps it only
        // where the destination already has alpha.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setProject(session);
        this.effects = FadeRenderer.getInstance();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.BLACK);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * The first call creates the instance; later calls reuse it and run setProject, which replaces
     * the scaled bitmap and rebuilds the mesh from the new session.
     */
    public static PreviewRenderer obtain(Session session) {
        if (instance == null) {
            instance = new PreviewRenderer(session);
        } else {
            instance.setProject(session);
        }
        return instance;
    }

    public static PreviewRenderer getInstance() {
        return instance;
    }

    /**
     * Fills a mutable copy of source with color, then draws the crop region of source back in
     * place, so only the area outside the crop is tinted. Crop coordinates are multiplied by
     * 1/getScale(): with scale 2, a left edge of 100 becomes 50. With no crop rect, source itself
     * is returned, not a copy.
     */
    public Bitmap tint(int color, Bitmap source) {
        Rect cropRect = this.project.getCropRect();
        if (cropRect != null) {
            Paint highlight = new Paint(Paint.FILTER_BITMAP_FLAG);
            highlight.setColor(color);
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            canvas.drawPaint(highlight);
            float scale = 1.0f / project.getScale();
            canvas.drawBitmap(
                    Bitmap.createBitmap(source,
                            (int) (cropRect.left * scale),
                            (int) (cropRect.top * scale),
                            (int) (cropRect.width() * scale),
                            (int) (cropRect.height() * scale)),
                    cropRect.left * scale,
                    cropRect.top * scale,
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            return result;
        }
        return source;
    }

    /**
     * Copies the scaled bitmap, resets the movable points, optionally draws the
     * triangle outlines, then draws every point and the overlay point.
     */
    public Bitmap renderFrame(boolean showOverlay, float scale) {
        // Works on a copy so the markers drawn below never reach scaledBitmap, which the animation
        // also reads.
        Bitmap frame = this.scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Puts every non-fixed point back at its start position before the markers are drawn.
        this.scene.refreshAll();
        this.canvas = new Canvas(frame);

        if (showOverlay) {
            for (Triangle triangle : this.scene.getTriangles()) {
                triangle.drawOutline(this.canvas, scale);
            }
        }

        // Non-fixed points get a stroke plus a fill; fixed points get only the fill, both at full
        // alpha 255.
        for (Point2 point : this.scene.getLayers()) {
            if (!point.isFixed()) {
                point.drawStroke(this.canvas, 255, scale);
            }
            point.drawFill(this.canvas, 255, scale);
        }

        // The overlay point is drawn last, over the mesh points, and only its fill.
        if (overlay != null) {
            overlay.drawFill(this.canvas, 255, scale);
        }

        return frame;
    }

    public FadeRenderer getEffects() {
        return this.effects;
    }

    public void setDuration(int duration) {
        this.durationMs = duration;
    }

    /**
     * Cancels the running timer if there is one, then clears the cached data of every mesh
     * triangle.
     */
    public void stop(Context context) {
        if (timer != null) {
            timer.cancel();
        }
        this.scene.release();
    }

    public void setListener(RenderCallback listener) {
        this.listener = listener;
    }

    public void forEachLayer(PointVisitor visitor) {
        for (Point2 point : this.scene.getLayers()) {
            visitor.visit(point);
        }
    }

    public void removePoints(List<Point2> points) {
        this.scene.removeLayers(points);
    }

    public boolean containsLayer(Point2 point) {
        for (Point2 item : this.scene.getLayers()) {
            if (item.equals(point)) {
                return true;
            }
        }
        return false;
    }

    public LayerSet getSceneGraph() {
        return this.scene;
    }

    /**
     * Wraps the point in a one-element list so removeLayers rebuilds the mesh once.
     */
    public void removePoint(Point2 point) {
        List<Point2> single = new CopyOnWriteArrayList<>();
        single.add(point);
        this.scene.removeLayers(single);
    }

    public void setProject(Session session) {
        this.project = session;
        float w = project.getBitmap().getWidth();
        float h = project.getBitmap().getHeight();
        // The longer side is mapped to 800 pixels, upscaling small images too: 1600x1200 gives
        // ratio 0.5 and 800x600, while 600x900 gives about 0.889 and 533x800.
        float ratio = w > h ? 800.0f / w : 800.0f / h;
        int scaledW = Math.round(w * ratio);
        int scaledH = Math.round(h * ratio);
        this.scaledBitmap = Bitmap.createScaledBitmap(project.getBitmap(), scaledW, scaledH, true);
        // Releases the old mesh's triangle caches before it is replaced.
        if (this.scene != null) {
            this.scene.release();
        }
        this.scene = new LayerSet(this.scaledBitmap);
        for (Point2 point : this.project.getPoints()) {
            // Each session point is inserted in the form returned by scale(1/getScale()), which
            // splits a triangle and may flip edges.
            this.scene.insertLayer(point.scale(1.0f / project.getScale()));
        }
    }

    public void setOverlay(Point2 point) {
        this.overlay = point;
    }

    public Session getProject() {
        return this.project;
    }

    public void appendLayer(Point2 formTo) {
        this.scene.insertLayer(formTo);
    }

    /**
     * Recomputes scaledBitmap with the same 800-pixel rule as setProject but leaves the mesh built
     * over the earlier bitmap.
     */
    public void rescaleBitmap() {
        float w = project.getBitmap().getWidth();
        float h = project.getBitmap().getHeight();
        float ratio = w > h ? 800.0f / w : 800.0f / h;
        int scaledW = Math.round(w * ratio);
        int scaledH = Math.round(h * ratio);
        this.scaledBitmap = Bitmap.createScaledBitmap(project.getBitmap(), scaledW, scaledH, true);
    }

    public void startAnimation() {
        // Cancelling first keeps a single timer writing into the buffers.
        if (timer != null) {
            timer.cancel();
        }

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // The triangles now sample the cut-out image, so render draws the warped cut-out rather
        // than the plain scaled bitmap.
        Bitmap mask = EditActivity.placeholderBitmap();
        Bitmap maskedSource = BitmapUtils.cutOut(this.scaledBitmap, mask, config);
        this.scene.setBitmap(maskedSource);

        // Only triangles whose vertices are all selected are drawn, onto a new blank bitmap of the
        // scaled size.
        Bitmap virtualMask = this.scene.render(config);
        Bitmap previewFront = BitmapUtils.applyMask(this.scaledBitmap, EditActivity.placeholderBitmap(), config);

        Paint momentPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Back buffer: the rendered mesh with the masked front image drawn over it.
        final Bitmap backBuffer = Bitmap.createBitmap(virtualMask);
        Canvas backCanvas = new Canvas(backBuffer);
        backCanvas.drawBitmap(previewFront, 0.0f, 0.0f, momentPaint);

        // Front buffer starts as the plain scaled bitmap; onTick draws each blended frame onto it.
        final Bitmap frontBuffer = Bitmap.createBitmap(
                this.scaledBitmap.getWidth(),
                this.scaledBitmap.getHeight(),
                config);
        Canvas frontCanvas = new Canvas(frontBuffer);
        frontCanvas.drawBitmap(this.scaledBitmap, 0.0f, 0.0f, momentPaint);

        Paint timedPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        timedPaint.setFilterBitmap(true);
        timedPaint.setAntiAlias(true);
        timedPaint.setDither(true);

        long total = this.durationMs;
        // 33 ms between ticks gives about 30 ticks per second, matching the fps passed to
        // renderFrames.
        long interval = 33L;
        // Maps crop rect coordinates from session units into scaled-bitmap pixels in onTick.
        float screenScale = 1.0f / this.project.getScale();

        // The locals are passed in shifted positions: the field frontBitmap gets backBuffer and
        // sourceBitmap gets frontBuffer, so each tick draws onto frontBuffer and emits a copy of
        // it.
        this.timer = new AnimationTimer(
                total, interval, config, timedPaint, frontCanvas,
                backBuffer, momentPaint, frontBuffer, screenScale
        ).start();
    }

    /**
     * Collects the highlighted points in layer order; refreshLayers removes exactly these.
     */
    public List<Point2> getVisibleLayers() {
        List<Point2> results = new LinkedList<>();
        for (Point2 point : this.scene.getLayers()) {
            if (point.isHighlighted()) {
                results.add(point);
            }
        }
        return results;
    }

    public boolean hasVisibleLayers() {
        for (Point2 point : this.scene.getLayers()) {
            if (point.isHighlighted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes all highlighted points, which rebuilds the whole mesh from the points left.
     */
    public void refreshLayers() {
        removePoints(getVisibleLayers());
    }

    public interface PointVisitor {
        void visit(Point2 point);
    }

    public interface RenderCallback {
        void onFrame(Bitmap output);
    }

    class AnimationTimer extends CountDownTimer {
        final Bitmap.Config config;
        final Paint overlayPaint;
        final Canvas canvas;
        final Bitmap frontBitmap;
        final Paint paint;
        final Bitmap sourceBitmap;
        final float scale;

        AnimationTimer(long millisInFuture, long countDownInterval,
                       Bitmap.Config config, Paint overlayPaint,
                       Canvas canvas, Bitmap frontBitmap,
                       Paint paint, Bitmap sourceBitmap, float screenScale) {
            super(millisInFuture, countDownInterval);
            this.config = config;
            this.overlayPaint = overlayPaint;
            this.canvas = canvas;
            this.frontBitmap = frontBitmap;
            this.paint = paint;
            this.sourceBitmap = sourceBitmap;
            this.scale = screenScale;
        }

        @Override
        public void onFinish() {
            // Rebuilds the buffers and starts a new countdown, so the preview repeats.
            PreviewRenderer.this.startAnimation();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            System.currentTimeMillis();
            // Elapsed time in this cycle: with durationMs 10000 and 7000 ms left, offset is 3000.
            float offset = PreviewRenderer.this.durationMs - millisUntilFinished;
            int fps = 30;
            Bitmap firstFrame = PreviewRenderer.this.effects.renderFrames(
                    PreviewRenderer.this.scene,
                    PreviewRenderer.this.durationMs,
                    fps,
                    offset,
                    this.config);
            // Half a cycle ahead, wrapped: offset 3000 gives 8000, offset 6000 gives 11000 % 10000
            // = 1000, so one frame starts over while the other is mid-cycle.
            float secondOffset = (PreviewRenderer.this.durationMs / 2.0f + offset) % PreviewRenderer.this.durationMs;
            Bitmap secondFrame = PreviewRenderer.this.effects.renderFrames(
                    PreviewRenderer.this.scene,
                    PreviewRenderer.this.durationMs,
                    fps,
                    secondOffset,
                    this.config);

            // Each frame is drawn with the alpha computeAlpha gives for its own offset, so the two
            // overlap into a blend.
            this.overlayPaint.setAlpha(PreviewRenderer.this.effects.computeAlpha(PreviewRenderer.this.durationMs, offset));
            this.canvas.drawBitmap(firstFrame, 0.0f, 0.0f, this.overlayPaint);
            this.overlayPaint.setAlpha(PreviewRenderer.this.effects.computeAlpha(PreviewRenderer.this.durationMs, secondOffset));
            this.canvas.drawBitmap(secondFrame, 0.0f, 0.0f, this.overlayPaint);
            // The back buffer, mesh plus masked front, goes on top of both blended frames.
            this.canvas.drawBitmap(this.frontBitmap, 0.0f, 0.0f, this.paint);

            Rect cropRect = PreviewRenderer.this.project.getCropRect();
            // A copy is sent so the listener's bitmap does not change when the next tick draws
            // into the buffer.
            Bitmap output = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Crops with the same 1/getScale() mapping as tint; without a crop rect the full frame
            // is sent.
            if (cropRect != null) {
                output = Bitmap.createBitmap(output,
                        (int) (cropRect.left * this.scale),
                        (int) (cropRect.top * this.scale),
                        (int) (cropRect.width() * this.scale),
                        (int) (cropRect.height() * this.scale));
            }
            if (PreviewRenderer.this.listener != null) {
                PreviewRenderer.this.listener.onFrame(output);
            }
        }
    }
}
