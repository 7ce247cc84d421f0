/*
 * Drives CropActivity as a user would over small made-up pictures, mostly 300x200 blue with a red
 * band down the left edge. Helpers open a picture and wait for it to load, tap a tool in
 * transformation_list, press apply or cancel in the inline bar, and read the bitmap in
 * progress_image_view. Tests then check the result's size, a few pixel colours that show where the
 * red band went, and the undo history in BaseActivity.photoSession. The last tests follow the
 * image into EditActivity.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from a new activity, but photoSession is static and shared, so open polls it
 * rather than assuming it starts out empty.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    // Children of transformation_list, in TransformCatalog.whiteItems order.
    private static final int SQUARE_CROP = 0, SQUARE_FIT = 1, CUSTOM_CROP = 2, ROTATE = 3, TILT = 4, MIRROR = 6;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The picture is passed as an ACTION_VIEW intent with a file Uri, as when another app opens a
     * picture with this one.
     */
    private CropActivity open(File file) {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        // Waits at most 250 idle rounds for the background load to put a bitmap into the session;
        // if it never loads, the test goes on and fails at its first size check.
        for (int i = 0; i < 250 && BaseActivity.photoSession.getBitmap() == null; i++) {
            TestSupport.idle(1);
        }
        return activity;
    }

    private CropActivity open() throws Exception {
        return open(TestSupport.picture(dir.getRoot(), "p.png", 300, 200, Color.BLUE));
    }

    /**
     * Tapping a child of transformation_list opens that tool's controls in inline_controls_layout;
     * the idle lets any work the tap posts to the main thread finish.
     */
    private static void choose(CropActivity activity, int item) {
        ((LinearLayout) activity.findViewById(R.id.transformation_list)).getChildAt(item).performClick();
        TestSupport.idle(10);
    }

    /**
     * The button is looked up inside inline_controls_layout because only the open tool's bar holds
     * imgv_apply and imgv_cancel.
     */
    private static Bitmap press(CropActivity activity, int button) {
        activity.findViewById(R.id.inline_controls_layout).findViewById(button).performClick();
        TestSupport.idle(2);
        return shown(activity);
    }

    /**
     * Reads the bitmap currently shown in progress_image_view, so it reflects whatever the last
     * apply or cancel left on screen.
     */
    private static Bitmap shown(CropActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.progress_image_view)).getDrawable()).getBitmap();
    }

    /**
     * One finger drag over the crop view, in view pixels.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // Down, move and up share the same down time and are 10 ms apart, so they form a single
        // gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Comparing "WxH" strings shows both dimensions in the failure message.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void squareCropGivesTheCentredSquareAndIsRecorded() throws Exception {
        CropActivity activity = open();
        // Before any tool is used, the image is shown at the picture's own 300x200 size.
        assertSize(300, 200, shown(activity));
        choose(activity, SQUARE_CROP);
        // A square crop of a 300x200 picture keeps the shorter side, giving 200x200.
        assertSize(200, 200, press(activity, R.id.imgv_apply));
        // A single apply adds exactly one entry to the undo stack.
        assertEquals(1, BaseActivity.photoSession.getState().getUndoStack().size());
    }

    @Test
    public void squareCropStaysSquareWhenItsSideIsDragged() throws Exception {
        CropActivity activity = open();
        choose(activity, SQUARE_CROP);
        View crop = activity.findViewById(R.id.crop_image);
        // The 300x200 picture is fitted into the view; the box covers picture columns 50 to 250.
        float scale = Math.min(crop.getWidth() / 300f, crop.getHeight() / 200f);
        // right is the view x of picture column 250: the horizontal margin left by the centred
        // fit, plus 250 picture columns times the scale.
        float right = (crop.getWidth() - 300 * scale) / 2f + 250 * scale;
        // Drags the right side 60 picture columns inward, so a box 200 wide should become 200 − 60
        // = 140 wide.
        drag(crop, right, crop.getHeight() / 2f, -60 * scale, 0);
        Bitmap bitmap = press(activity, R.id.imgv_apply);
        // Allows one pixel of slack for the rounding that comes from converting between view and
        // picture pixels.
        assertEquals(140, bitmap.getWidth(), 1);
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
    }

    @Test
    public void rotateTurnsAQuarterClockwise() throws Exception {
        CropActivity activity = open();
        choose(activity, ROTATE);
        Bitmap bitmap = press(activity, R.id.imgv_apply);
        // A quarter turn swaps the sides, so 300x200 becomes 200x300.
        assertSize(200, 300, bitmap);
        // The red left band is now along the top.
        assertEquals(Color.RED, bitmap.getPixel(100, 2));
        // Near the bottom edge, which was the blue right side before the turn.
        assertEquals(Color.BLUE, bitmap.getPixel(100, 297));
    }

    @Test
    public void mirrorMovesTheLeftEdgeToTheRight() throws Exception {
        CropActivity activity = open();
        choose(activity, MIRROR);
        Bitmap bitmap = press(activity, R.id.imgv_apply);
        // After mirroring, columns 270..299 hold the red band, which was columns 0..29 before, so
        // 298 is red and 1 is blue.
        assertEquals(Color.RED, bitmap.getPixel(298, 100));
        assertEquals(Color.BLUE, bitmap.getPixel(1, 100));
    }

    @Test
    public void squareFitAddsWhiteBandsAndEachApplyFlipsIt() throws Exception {
        CropActivity activity = open();
        choose(activity, SQUARE_FIT);
        Bitmap bitmap = press(activity, R.id.imgv_apply);
        // The 300x200 picture is padded to a 300x300 square, leaving 50-pixel bands above and
        // below it.
        assertSize(300, 300, bitmap);
        // y 20 lies in the top band (0..49) and y 280 in the bottom band (250..299); y 150 is
        // inside the picture itself.
        assertEquals(Color.WHITE, bitmap.getPixel(150, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(150, 280));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 150));
        // Choosing the tool again and applying returns the image to 300x200 rather than padding it
        // a second time.
        choose(activity, SQUARE_FIT);
        assertSize(300, 200, press(activity, R.id.imgv_apply));
    }

    @Test
    public void customCropKeepsTheChosenAspect() throws Exception {
        CropActivity activity = open();
        choose(activity, CUSTOM_CROP);
        activity.findViewById(R.id.cropAspect16x9).performClick();
        TestSupport.idle(10);
        Bitmap bitmap = press(activity, R.id.imgv_apply);
        // A 16:9 box at full width on a 300 pixel wide picture is about 300x169; the 0.02
        // tolerance covers the whole-pixel rounding of the height.
        assertEquals(16 / 9f, bitmap.getWidth() / (float) bitmap.getHeight(), 0.02f);
        // The 16:9 box is limited by the picture's width, so it keeps all 300 columns.
        assertEquals(300, bitmap.getWidth());
    }

    @Test
    public void cropTakesTheBoxWhereItWasDragged() throws Exception {
        // A green band along the top: dragging the 16:9 box up must bring it into the crop.
        Bitmap picture = TestSupport.bitmap(300, 200, Color.BLUE);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // Green covers rows 0..5 across the whole width.
        new Canvas(picture).drawRect(0, 0, 300, 6, green);
        File file = new File(dir.getRoot(), "top.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropActivity activity = open(file);
        choose(activity, CUSTOM_CROP);
        activity.findViewById(R.id.cropAspect16x9).performClick();
        TestSupport.idle(10);
        View crop = activity.findViewById(R.id.crop_image);
        // Drags the box 100 view pixels up from the centre so it reaches the top edge of the
        // picture.
        drag(crop, crop.getWidth() / 2f, crop.getHeight() / 2f, 0, -100);
        Bitmap bitmap = press(activity, R.id.imgv_apply);
        // The top row of the crop is green and the bottom row blue, so the crop reflects where the
        // box was dragged.
        assertEquals(Color.GREEN, bitmap.getPixel(150, 1));
        assertEquals(Color.BLUE, bitmap.getPixel(150, bitmap.getHeight() - 1));
    }

    @Test
    public void tiltTurnsAndZoomsSoNoCornerShows() throws Exception {
        CropActivity activity = open();
        choose(activity, TILT);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(100);
        Bitmap bitmap = press(activity, R.id.imgv_apply);
        // Tilting keeps the size; the zoom fills the frame instead.
        assertSize(300, 200, bitmap);
        // Every corner must be fully opaque, so no transparent area from the turned picture shows
        // at the edges.
        for (int[] corner : new int[][]{{0, 0}, {299, 0}, {0, 199}, {299, 199}}) {
            assertEquals(255, Color.alpha(bitmap.getPixel(corner[0], corner[1])));
        }
        // Turned by 45 degrees, the red band no longer runs down the whole left edge.
        assertEquals(Color.BLUE, bitmap.getPixel(0, 100));
    }

    @Test
    public void cancelLeavesImageAndHistoryAlone() throws Exception {
        CropActivity activity = open();
        choose(activity, SQUARE_CROP);
        // Cancel leaves the shown image at its loaded size, for both tools.
        assertSize(300, 200, press(activity, R.id.imgv_cancel));
        choose(activity, ROTATE);
        assertSize(300, 200, press(activity, R.id.imgv_cancel));
        // Neither cancel may add to the history.
        assertTrue(BaseActivity.photoSession.getState().getUndoStack().isEmpty());
        // Cancel also takes the tool's bar out of inline_controls_layout.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.inline_controls_layout)).getChildCount());
    }

    @Test
    public void loadTurnsByExifAndScalesToTheSurface() throws Exception {
        File file = new File(dir.getRoot(), "exif.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            TestSupport.bitmap(800, 400, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        CropActivity activity = open(file);
        View surface = activity.findViewById(R.id.gpuSurface);
        // side is the surface's longer dimension, the size the loaded picture is scaled to fit.
        int side = Math.max(surface.getWidth(), surface.getHeight());
        Bitmap bitmap = shown(activity);
        // An 800x400 JPEG with a 90 degree EXIF tag loads turned to 400x800, then scaled so its
        // long side equals side, giving side/2 x side.
        assertSize(side / 2, side, bitmap);
        // The red left band is now along the top (JPEG leaves it nearly pure).
        assertTrue(Color.red(bitmap.getPixel(side / 4, 2)) > 240);
        assertTrue(Color.red(bitmap.getPixel(side / 4, side - 3)) < 15);
    }

    @Test
    public void toolsAndNextWaitUntilThePictureHasLoaded() throws Exception {
        File file = TestSupport.picture(dir.getRoot(), "p.png", 300, 200, Color.BLUE);
        // the picture's loading is held back until the taps are done
        List<Runnable> loading = new ArrayList<>();
        // Robolectric's paused AsyncTasks are queued into loading instead of being run, so the
        // picture stays unloaded while the taps below happen.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        // tapped while the loading panel still shows
        ((LinearLayout) activity.findViewById(R.id.transformation_list)).getChildAt(ROTATE).performClick();
        activity.findViewById(R.id.btn_next).performClick();
        // NEXT before the load must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The tool tap before the load must not open a bar either.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.inline_controls_layout)).getChildCount());

        // Exactly one background task, the picture load, was queued while the activity started.
        assertEquals(1, loading.size());
        // Running the held task, then idling, delivers its result on the main thread, and after
        // that NEXT works.
        loading.get(0).run();
        TestSupport.idle(1);
        activity.findViewById(R.id.btn_next).performClick();
        // The started intent is handed straight to a new EditActivity to check which image it
        // receives.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.progress_image_view)).getDrawable()).getBitmap();
        assertSize(300, 200, bitmap);
    }

    @Test
    public void nextOpensTheEditorWithTheTransformedImage() throws Exception {
        CropActivity activity = open();
        choose(activity, ROTATE);
        press(activity, R.id.imgv_apply);
        activity.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.progress_image_view)).getDrawable()).getBitmap();
        // The editor shows the rotated 200x300 image, not the 300x200 original, so the applied
        // transform reaches the next screen.
        assertSize(200, 300, bitmap);
    }
}
