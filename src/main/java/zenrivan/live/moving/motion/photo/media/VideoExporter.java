/*
 * Renders a session's animation into an MP4 file on a background task, then registers the file in
 * the media store. onPreExecute turns the duration into a frame count at 30 fps and reports it;
 * doInBackground sizes the output from the crop and maxSize, builds an export-size layer set from
 * the shared preview renderer's points, and encodes each frame as two renders half a cycle apart
 * faded together under the layer image; onPostExecute or onCancelled closes the progress dialog.
 * Setters must run before execute, since duration, maxSize and the listener are read once the task
 * starts.
 */
package zenrivan.live.moving.motion.photo.media;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.provider.MediaStore;

import zenrivan.live.moving.motion.photo.App;
import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.editing.Point2;
import zenrivan.live.moving.motion.photo.editing.Session;
import zenrivan.live.moving.motion.photo.render.LayerSet;
import zenrivan.live.moving.motion.photo.render.PreviewRenderer;
import zenrivan.live.moving.motion.photo.undo.FadeRenderer;
import zenrivan.live.moving.motion.photo.video.VideoEncoder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoExporter extends AsyncTask<Object, Integer, Object> {
    private Context context;
    private Session project;
    /**
     * Length of the output's longer side in pixels; defaults to the larger of the session bitmap's
     * width and height.
     */
    private int maxSize;
    private File outputFile;
    private ProgressDialog progressDialog;
    /**
     * Kept from the constructor, but doInBackground draws the optional second execute argument
     * instead of this field.
     */
    private Bitmap overlay;
    private String outputPath;
    private ExportListener listener;

    /**
     * Loop length in milliseconds; onPreExecute turns it into totalFrames, so 2000 gives 60
     * frames.
     */
    private int duration = 2000;
    private int totalFrames;
    private boolean drawOverlay = true;

    private boolean running = false;

    public interface ExportListener {
        void onExported(File outputFile);
        void onProgress(int currentFrame);
        void onFrameCount(int totalFrames);
    }

    public VideoExporter(Context context, Session project, Bitmap overlay) {
        this.context = context;
        this.project = project;
        this.maxSize = project.getBitmapWidth() > project.getBitmapHeight() ? project.getBitmapWidth() : project.getBitmapHeight();
        this.overlay = overlay;
    }

    /**
     * The dialog is built once and reused; with a max of 100, progress is set as a percent.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, 1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setMessage(context.getResources().getString(R.string.exporting_video));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressDrawable(App.getContext().getResources().getDrawable(R.drawable.progressbar));
        }
        progressDialog.show();
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public void setDrawOverlay(boolean drawOverlay) {
        this.drawOverlay = drawOverlay;
    }

    /**
     * progress[0] is the zero-based frame index, so index 29 of 60 frames shows 50 percent and the
     * listener gets 30.
     */
    protected void updateProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        if (progressDialog != null) {
            progressDialog.setProgress(Math.round((float)(progress[0] + 1) / totalFrames * 100));
        }
        if (listener != null) {
            listener.onProgress(progress[0] + 1);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] must be the output path string; an optional params[1] is the watermark bitmap.
        outputPath = (String)params[0];
        Bitmap overlay = null;
        if (params.length > 1) {
            overlay = (Bitmap)params[1];
        }
        outputFile = new File(outputPath);
        // Any earlier file at that path is removed before encoding.
        if (outputFile.exists()) outputFile.delete();
        int width, height;
        // The crop's longer side becomes maxSize and the other keeps the aspect; a 1200 by 800
        // crop with maxSize 1080 gives 1080 by 720, and a square crop gives maxSize on both sides.
        Rect cropRect = project.getCropRect();
        if (cropRect.width() > cropRect.height()) {
            width = maxSize;
        } else {
            width = Math.round(maxSize * ((float) cropRect.width() / cropRect.height()));
        }
        // Odd sizes are bumped up by one so both frame dimensions are even; height gets the same
        // step below.
        if (width % 2 != 0) width++;

        if (cropRect.width() < cropRect.height()) {
            height = maxSize;
        } else {
            height = Math.round(maxSize * ((float) cropRect.height() / cropRect.width()));
        }
        try {
            if (height % 2 != 0) height++;

            VideoEncoder encoder = new VideoEncoder(outputFile, width, height, 30f, duration);

            // The watermark is 20 percent of the longer frame side, at least 80 px, with its
            // height keeping the overlay's aspect; a 1080 by 720 frame gives a 216 px wide
            // watermark.
            float ratio = overlay != null ? (float)overlay.getHeight() / overlay.getWidth() : 0f;
            float overlaySize;
            if (width > height) {
                overlaySize = width * 0.2f;
            } else {
                overlaySize = height * 0.2f;
            }
            if (overlaySize < 80) overlaySize = 80;

            Bitmap scaledOverlay = null;
            if (overlay != null) {
                scaledOverlay = Bitmap.createScaledBitmap(overlay, Math.round(overlaySize), Math.round(overlaySize * ratio), true);
            }

            Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            overlayPaint.setFilterBitmap(true);

            if (scaledOverlay != null) {
                Paint opaquePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                opaquePaint.setFilterBitmap(true);
                opaquePaint.setStyle(Paint.Style.FILL);
                opaquePaint.setColor(Color.WHITE);
                Shader gradient = new LinearGradient(0, scaledOverlay.getHeight(), width / 2, scaledOverlay.getHeight(), Color.WHITE, Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP);
                opaquePaint.setShader(gradient);
            }

            // Scale fits the crop's longer side to maxSize and never enlarges; a 2400 px wide crop
            // with maxSize 1080 gives 0.45, and the bitmap, mask and crop rectangle are all scaled
            // by it.
            float scale;
            if (cropRect.width() > cropRect.height()) {
                if (maxSize < cropRect.width()) {
                    scale = (float) maxSize / cropRect.width();
                } else {
                    scale = 1;
                }
            } else if (cropRect.height() > cropRect.width()) {
                if (maxSize < cropRect.height()) {
                    scale = (float)maxSize / cropRect.height();
                } else {
                    scale = 1;
                }
            } else {
                if (maxSize < cropRect.width()) {
                    scale = (float)maxSize / cropRect.width();
                } else {
                    scale = 1;
                }
            }

            project.setContext(context);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(project.getBitmap(), (int)(project.getBitmapWidth() * scale), (int)(project.getBitmapHeight() * scale), true);

            Bitmap resizedMask = null;
            if (project.getMaskBitmap() != null) {
                resizedMask = Bitmap.createScaledBitmap(project.getMaskBitmap(), Math.round(project.getMaskBitmap().getWidth() * scale), Math.round(project.getMaskBitmap().getHeight() * scale), true);
            }

            // The export renders its own layer set at export size, so the shared renderer's layer
            // set keeps its preview bitmap and points for the preview and for later exports.
            LayerSet layerSet = new LayerSet(resizedBitmap);
            // The preview's points are copied first, so points the editor adds or removes meanwhile
            // do not change this export.
            List<Point2> points = new CopyOnWriteArrayList<>();
            for (Point2 point : PreviewRenderer.getInstance().getSceneGraph().getLayers()) {
                points.add(point);
            }
            // add copies of the points scaled to the export size; the preview's points are in
            // preview units, which the session scale takes back to bitmap pixels
            for (Point2 point : points) {
                layerSet.insertLayer(point.scale(scale * project.getScale()));
            }

            Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // The layer image is the layer set's render with the masked still drawn over it; with
            // no mask, applyMask returns a bitmap with nothing drawn, so the render shows alone.
            Bitmap layerBitmap = Bitmap.createBitmap(layerSet.render(Bitmap.Config.ARGB_8888));
            Canvas layerCanvas = new Canvas(layerBitmap);

            Bitmap masked = BitmapUtils.applyMask(resizedBitmap, resizedMask, Bitmap.Config.ARGB_8888);

            layerCanvas.drawBitmap(masked, 0, 0, imagePaint);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            // The composite starts as the still image and is not cleared between frames, so each
            // frame draws over the previous frame's pixels.
            Bitmap compositeBitmap = Bitmap.createBitmap((int)(project.getBitmapWidth() * scale), (int)(project.getBitmapHeight() * scale), Bitmap.Config.ARGB_8888);
            Canvas compositeCanvas = new Canvas(compositeBitmap);
            compositeCanvas.drawBitmap(resizedBitmap, 0, 0, imagePaint);

            for (int i = 0; i < totalFrames; i++) {
                // Frame times step by 1000/30 ms; with duration 2000, frame 45 is at 1500 ms and
                // its partner half a cycle on wraps to 500 ms.
                float timePos = i * 1000f / 30;
                Bitmap bitmap = PreviewRenderer.getInstance().getEffects().renderFrames(layerSet, duration, 30f, timePos, Bitmap.Config.ARGB_8888);
                float timePosNext = (duration / 2f + timePos) % duration;
                Bitmap nextBitmap = PreviewRenderer.getInstance().getEffects().renderFrames(layerSet, duration, 30f, timePosNext, Bitmap.Config.ARGB_8888);

                // Each render is drawn with the fade alpha for its own time, and the layer image
                // goes on top every frame.
                paint.setAlpha(FadeRenderer.getInstance().computeAlpha(duration, timePos));
                compositeCanvas.drawBitmap(bitmap, 0, 0, paint);

                // blend with next bitmap
                paint.setAlpha(FadeRenderer.getInstance().computeAlpha(duration, timePosNext));
                compositeCanvas.drawBitmap(nextBitmap, 0, 0, paint);

                compositeCanvas.drawBitmap(layerBitmap, 0, 0, imagePaint);

                bitmap = compositeBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // The crop is cut in scaled pixels, then stretched to the even output size, with
                // the watermark in the bottom-right corner.
                if (cropRect != null) {
                    bitmap = Bitmap.createBitmap(bitmap, (int)(cropRect.left * scale), (int)(cropRect.top * scale), (int)(cropRect.width()  * scale), (int)(cropRect.height() * scale));
                }
                Bitmap resize = Bitmap.createScaledBitmap(bitmap, width, height, true);
                Canvas canvas = new Canvas(resize);
                if (drawOverlay && scaledOverlay != null) {
                    canvas.drawBitmap(scaledOverlay, width - scaledOverlay.getWidth(), height - scaledOverlay.getHeight(), overlayPaint);
                }
                encoder.addFrame(resize);
                // Hands the frame index to onProgressUpdate on the main thread.
                publishProgress(i, totalFrames);
            }
            encoder.finish();

            // Registers the finished file in the external video table, titled with the session's
            // description.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.TITLE, project.getDescription());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, outputFile.getAbsolutePath());
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed export ends as cancelled, so the listener is not told of an exported file.
            cancel(false);
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
        dismissProgressDialog();
        if (listener == null) {

        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        running = false;
        if (listener != null) {
            listener.onExported(outputFile);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        totalFrames = Math.round(duration * 30f / 1000);
        if (listener != null) {
            listener.onFrameCount(totalFrames);
        }
        showProgressDialog();
        running = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
