package zenrivan.live.moving.motion.photo.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;

import org.jcodec.api.android.AndroidFrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import zenrivan.live.moving.motion.photo.TestSupport;
import zenrivan.live.moving.motion.photo.editing.Point2;
import zenrivan.live.moving.motion.photo.editing.Session;
import zenrivan.live.moving.motion.photo.render.PreviewRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File exported;

    /** Frames in the MP4's video track, counted packet by packet; its size goes to size[0]. */
    private static int countFrames(File mp4, Size[] size) throws IOException {
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        DemuxerTrack track = demuxer.getVideoTrack();
        size[0] = track.getMeta().getVideoCodecMeta().getSize();
        int frames = 0;
        while (track.nextFrame() != null) {
            frames++;
        }
        demuxer.close();
        return frames;
    }

    private static String firstBox(File mp4) throws IOException {
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(mp4)) {
            assertEquals(8, in.read(head));
        }
        return new String(head, 4, 4, "US-ASCII");
    }

    /** Mean difference of the grey levels of two frames over the 16x16 block at (x, y). */
    private static int diff(Bitmap a, Bitmap b, int x, int y) {
        int sum = 0;
        for (int i = x; i < x + 16; i++) {
            for (int j = y; j < y + 16; j++) {
                sum += Math.abs(Color.green(a.getPixel(i, j)) - Color.green(b.getPixel(i, j)));
            }
        }
        return sum / 256;
    }

    /** A 300x200 picture with a stroke drawn in the preview, as the editor adds it. */
    private static Session strokeSession() {
        Session session = new Session("t", TestSupport.bitmap(300, 200, Color.WHITE), Uri.EMPTY);
        Point2 stroke = new Point2(40, 266, false);
        stroke.setEnd(160, 266);
        PreviewRenderer.obtain(session).appendLayer(stroke);
        return session;
    }

    /**
     * Exports a second of the session at 96 px with the task's params (output path, optional
     * watermark) and waits until the export has ended.
     */
    private File export(Session session, Object... params) {
        exported = null;
        VideoExporter exporter = new VideoExporter(RuntimeEnvironment.getApplication(), session, null);
        exporter.setDuration(1000);
        exporter.setMaxSize(96);
        exporter.setListener(new VideoExporter.ExportListener() {
            @Override
            public void onExported(File outputFile) {
                exported = outputFile;
            }

            @Override
            public void onProgress(int currentFrame) {
            }

            @Override
            public void onFrameCount(int totalFrames) {
            }
        });
        exporter.execute(params);
        for (int i = 0; i < 500 && exporter.getStatus() != AsyncTask.Status.FINISHED; i++) {
            TestSupport.idle(1);
        }
        return exported;
    }

    @Test
    public void aSecondExportMovesThePictureAsTheFirstAndThePreviewKeepsItsPointsAndSize() throws Exception {
        TestSupport.phoneWith(dir.newFolder("photos"));
        Session session = strokeSession();
        Bitmap first = AndroidFrameGrab.getFrame(export(session, dir.newFile("one.mp4").getPath()), 10);
        Bitmap second = AndroidFrameGrab.getFrame(export(session, dir.newFile("two.mp4").getPath()), 10);
        // the red band the stroke pulls along stays where the first export had it
        assertTrue(diff(first, second, 0, 24) < 5);
        assertEquals(40, PreviewRenderer.getInstance().getSceneGraph().getLayers().get(0).getStartX(), 0.01);
        assertEquals(800, PreviewRenderer.getInstance().getSceneGraph().getBitmap().getWidth());
    }

    @Test
    public void anExportThatCannotWriteItsFileIsNotReportedAsExported() throws Exception {
        TestSupport.phoneWith(dir.newFolder("photos"));
        assertNull(export(strokeSession(), new File(dir.getRoot(), "missing/out.mp4").getPath()));
    }

    @Test
    public void shortSessionExportsAnMp4AtThirtyFramesASecondWithTheMotionWhereDrawn() throws Exception {
        TestSupport.phoneWith(dir.newFolder("photos"));
        // vertical stripes, so a sideways motion changes the pixels it passes
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        for (int x = 0; x < 300; x += 40) {
            canvas.drawRect(x, 0, x + 20, 200, black);
        }
        Session session = new Session("t", picture, Uri.EMPTY);
        // a stroke drawn in preview units (the longer side is 800), as the editor adds it
        Point2 stroke = new Point2(400, 266, false);
        stroke.setEnd(520, 266);
        PreviewRenderer.obtain(session).appendLayer(stroke);
        Bitmap watermark = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        watermark.eraseColor(Color.GREEN);

        export(session, new File(dir.getRoot(), "out.mp4").getPath(), watermark);
        assertEquals("ftyp", firstBox(exported));
        Size[] size = new Size[1];
        assertEquals(30, countFrames(exported, size));
        assertEquals(96, size[0].getWidth());
        assertEquals(64, size[0].getHeight());

        // the stroke starts at (48, 32) of the 96x64 video: the picture moves there over time
        Bitmap first = AndroidFrameGrab.getFrame(exported, 0);
        Bitmap later = AndroidFrameGrab.getFrame(exported, 10);
        assertTrue(diff(first, later, 40, 24) > 40);
        // the watermark (80 px wide at least) sits in the bottom-right corner
        int corner = first.getPixel(90, 60);
        assertTrue(Color.green(corner) > 200 && Color.red(corner) < 100 && Color.blue(corner) < 100);
    }
}
