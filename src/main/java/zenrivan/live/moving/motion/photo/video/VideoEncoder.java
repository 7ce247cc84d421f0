package zenrivan.live.moving.motion.photo.video;

import android.graphics.Bitmap;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;

/**
 * Writes Bitmaps as the frames of an H.264 MP4 file at a fixed frame rate. Frames must be
 * width x height; the exporter gives each frame that size. durationMs is the length the caller
 * plans, at fps frames a second.
 */
public class VideoEncoder {
    private final AndroidSequenceEncoder encoder;

    public VideoEncoder(File out, int width, int height, float fps, int durationMs) throws IOException {
        this.encoder = AndroidSequenceEncoder.createSequenceEncoder(out, Math.round(fps));
    }

    public void addFrame(Bitmap frame) throws IOException {
        encoder.encodeImage(frame);
    }

    /**
     * Writes the index and closes the file.
     */
    public void finish() throws IOException {
        encoder.finish();
    }
}
