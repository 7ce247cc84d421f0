/*
 * Robolectric tests of EditActivity's MOTION menu, driven through touches on the editor's image.
 * openMotion walks from CropActivity to the editor, and touch() maps image-pixel coordinates
 * through the view's image matrix before dispatching them. Results are checked in three places:
 * rows of the tb_point table for the current session, whose id is read from a shared preference;
 * the layers of PreviewRenderer's scene graph; and pixels of the shown bitmap. Every test calls
 * openMotion first, since it sets the edit, image and editIntent fields that the helpers use.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.TestSupport;
import zenrivan.live.moving.motion.photo.editing.Point2;
import zenrivan.live.moving.motion.photo.render.PreviewRenderer;
import zenrivan.live.moving.motion.photo.store.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MOTION menu of EditActivity driven as a user would: a picture picked in CropActivity, NEXT,
 * MOTION from the app's menu, touches on the editor's image.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionTest {
    @Rule
    public TemporaryFolder photos = new TemporaryFolder();

    private EditActivity edit;
    private ImageView image;
    /**
     * Kept so the tutorial tests can build a second EditActivity from the same intent.
     */
    private Intent editIntent;

    /**
     * Picks a 400x300 green picture (red band on the left) and opens the editor on MOTION.
     */
    private void openMotion() throws Exception {
        TestSupport.phoneWith(photos.getRoot());
        // MainActivity is set up and then left unused; CropActivity is started directly with a
        // VIEW intent on the picture's URI.
        Robolectric.buildActivity(MainActivity.class).setup();
        Uri uri = Uri.fromFile(TestSupport.picture(photos.getRoot(), "a.png", 400, 300, Color.GREEN));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // The preview bitmap arrives through idling, so the loop idles until the session has it,
        // giving up after 500 steps.
        for (int i = 0; i < 500 && BaseActivity.photoSession.getPreviewBitmap() == null; i++) {
            TestSupport.idle(1);
        }
        crop.findViewById(R.id.btn_next).performClick();
        editIntent = shadowOf(crop).getNextStartedActivity();
        edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        ((LinearLayout) edit.findViewById(R.id.ll_main_menu)).getChildAt(0).performClick();
        TestSupport.idle(2);
        image = edit.findViewById(R.id.imgv_zoom);
    }

    private void tool(int id) {
        edit.findViewById(id).performClick();
        TestSupport.idle(2);
    }

    /**
     * One touch event at a spot of the shown image, given in image pixels.
     */
    private void touch(int action, float x, float y) {
        float[] at = {x, y};
        // mapPoints rewrites the array in place from image pixels to view coordinates, so the
        // event lands on that pixel whatever the current zoom is.
        image.getImageMatrix().mapPoints(at);
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        image.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The moves are evenly spaced: drag(100, 300, 205, 300, 21) steps 5 px each time, ending at
     * 205.
     */
    private void drag(float x0, float y0, float x1, float y1, int moves) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= moves; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private long sessionId() {
        // The key holds the current session's id; -1 means none, and then rows() matches nothing.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("current_prj_id_pref", -1);
    }

    /**
     * The current session's tb_point rows as {startX, startY, endX, endY, static}.
     */
    private List<float[]> rows() {
        List<float[]> rows = new ArrayList<>();
        // Ordering by id returns the points in the order they were stored, which the chain check
        // in the serialize test relies on.
        Cursor c = DatabaseHelper.getInstance(edit).getReadableDatabase().rawQuery(
                "SELECT mFStartX, mFStartY, mFEndX, mFEndY, mBStatic FROM tb_point WHERE id_session = ? ORDER BY id",
                new String[]{String.valueOf(sessionId())});
        while (c.moveToNext()) {
            // mBStatic is read as an int into a float slot: 1 for a fixed point, 0 otherwise.
            rows.add(new float[]{c.getFloat(0), c.getFloat(1), c.getFloat(2), c.getFloat(3), c.getInt(4)});
        }
        c.close();
        return rows;
    }

    private List<Point2> points() {
        return PreviewRenderer.getInstance().getSceneGraph().getLayers();
    }

    private int shown(float x, float y) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(Math.round(x), Math.round(y));
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
    }

    private void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void motionDragStoresOnePointWithItsEndDrawsAnArrowAndUndoRedoTakeItBackAndForth() throws Exception {
        openMotion();
        tool(R.id.rl_motion_motion);
        // Stored coordinates are expected to equal the touch coordinates times the preview width /
        // 800. For example, a 400-wide preview gives 0.5, and a start x of 300 is stored as 150.
        float scale = BaseActivity.photoSession.getPreviewBitmap().getWidth() / 800f;
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 300);
        // while drawing, the magnifier shows the image around the finger: red band left, green right
        ImageView magnifier = edit.findViewById(R.id.circle_view);
        assertEquals(View.VISIBLE, magnifier.getVisibility());
        Bitmap zoomed = ((BitmapDrawable) magnifier.getDrawable()).getBitmap();
        int cx = zoomed.getWidth() / 2, cy = zoomed.getHeight() / 2;
        // Forty pixels left of the magnifier's centre must show the red band and forty to the
        // right the green, so it shows the area around the finger.
        assertEquals(Color.RED, zoomed.getPixel(cx - 40, cy - 20));
        assertEquals(Color.GREEN, zoomed.getPixel(cx + 40, cy - 20));
        touch(MotionEvent.ACTION_UP, 100, 300);
        assertEquals(View.INVISIBLE, magnifier.getVisibility());

        List<float[]> rows = rows();
        assertEquals(1, rows.size());
        // Start x, end x and end y are checked, and a motion point is not static (0).
        assertEquals(300 * scale, rows.get(0)[0], 0.01);
        assertEquals(100 * scale, rows.get(0)[2], 0.01);
        assertEquals(300 * scale, rows.get(0)[3], 0.01);
        assertEquals(0, rows.get(0)[4], 0);
        assertEquals(1, points().size());
        // The scene graph keeps unscaled coordinates: the end x is 100, as touched.
        assertEquals(100, points().get(0).getEndX(), 0.01);
        // the arrow's shaft is drawn in cyan over the green picture
        assertTrue(Color.blue(shown(200, 300)) > 150);

        click(R.id.ll_motion_undo);
        assertEquals(0, rows().size());
        assertEquals(0, points().size());
        // After undo the pixel is back to plain green, with blue 0.
        assertEquals(0, Color.blue(shown(200, 300)));

        click(R.id.ll_motion_redo);
        rows = rows();
        assertEquals(1, rows.size());
        assertEquals(100 * scale, rows.get(0)[2], 0.01);
        assertEquals(1, points().size());
        assertTrue(Color.blue(shown(200, 300)) > 150);

        // back on MOTION from the menu, the frame with the arrow is what is shown and touched
        click(R.id.tv_back_to_main_menu);
        ((LinearLayout) edit.findViewById(R.id.ll_main_menu)).getChildAt(0).performClick();
        TestSupport.idle(2);
        assertTrue(Color.blue(shown(200, 300)) > 150);
    }

    @Test
    public void serializeDragOfThreeLengthsStoresFourChainedPointsUndoneInOneStep() throws Exception {
        openMotion();
        tool(R.id.rl_motion_motion);
        // One motion point comes first, so the total is 1 plus the serialized ones.
        drag(500, 500, 550, 500, 2);
        tool(R.id.rl_motion_serialize);
        // the slider sets the length to frame rate + progress = 30 image pixels and shows its bar
        ((SeekBar) edit.findViewById(R.id.sb_length)).setProgress(0);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imgv_length_preview).getVisibility());
        // a 105 px drag in 5 px steps passes the length three times
        drag(100, 300, 205, 300, 21);

        List<float[]> rows = rows();
        assertEquals(5, rows.size());
        assertEquals(5, points().size());
        // Rows 1 to 4 are the chain: for each link, row i's end x equals row i+1's start x.
        for (int i = 1; i < 4; i++) {
            // each point ends where the next one starts
            assertEquals(rows.get(i + 1)[0], rows.get(i)[2], 0.01);
        }

        // A single undo removes all four chained points, leaving only the first motion point.
        click(R.id.ll_motion_undo);
        assertEquals(1, rows().size());
        assertEquals(1, points().size());
        click(R.id.ll_motion_redo);
        assertEquals(5, rows().size());
        assertEquals(5, points().size());
    }

    @Test
    public void zoningTapStoresAFixedPointDrawnRed() throws Exception {
        openMotion();
        tool(R.id.rl_motion_zoning);
        touch(MotionEvent.ACTION_DOWN, 400, 300);
        // A tap with no move in between.
        touch(MotionEvent.ACTION_UP, 400, 300);

        List<float[]> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0)[4], 0);
        // A fixed point is stored with its start equal to its end and the static flag set, and is
        // drawn pure red where it was tapped.
        assertEquals(rows.get(0)[0], rows.get(0)[2], 0);
        assertTrue(points().get(0).isFixed());
        assertEquals(Color.RED, shown(400, 300));
    }

    @Test
    public void selectedPointsAreDeletedAndUndoPutsThemBackRedoDeletesThemAgain() throws Exception {
        openMotion();
        tool(R.id.rl_motion_motion);
        drag(300, 200, 350, 200, 2);
        drag(400, 250, 450, 250, 2);
        drag(600, 450, 650, 450, 2);
        tool(R.id.rl_motion_select);
        // The box from (250,150) to (500,300) holds the starts at (300,200) and (400,250) but not
        // (600,450), so two layers come out.
        drag(250, 150, 500, 300, 4);
        assertEquals(2, PreviewRenderer.getInstance().getVisibleLayers().size());

        click(R.id.ll_motion_option_select_delete);
        List<float[]> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(1, points().size());
        // The one point left is the arrow that started at 600.
        assertEquals(600, points().get(0).getStartX(), 0.01);

        click(R.id.ll_motion_undo);
        assertEquals(3, rows().size());
        assertEquals(3, points().size());
        click(R.id.ll_motion_redo);
        assertEquals(1, rows().size());
        assertEquals(1, points().size());
    }

    @Test
    public void deletingTheSessionDeletesItsPointRowsToo() throws Exception {
        openMotion();
        tool(R.id.rl_motion_motion);
        drag(300, 200, 350, 200, 2);
        drag(400, 250, 450, 250, 2);
        assertEquals(2, rows().size());
        // Deleting the project through the helper must also remove the point rows of its session.
        PreviewRenderer.getInstance().getProject().delete(DatabaseHelper.getInstance(edit));
        assertEquals(0, rows().size());
    }

    @Test
    public void zoomToolPinchZoomsAndDrawsNothing() throws Exception {
        openMotion();
        tool(R.id.rl_motion_zoom);
        // A one-finger drag with the zoom tool stores no point.
        drag(300, 300, 400, 300, 4);
        assertEquals(0, rows().size());

        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Each pair is the x of finger a and finger b. The distance between them is 100 at the
        // second finger's down, then grows to 160, 220 and 280.
        float[][] spans = {{110, 110}, {110, 210}, {80, 240}, {50, 270}, {20, 300}, {20, 300}};
        // The second finger's down and up carry pointer index 1, shifted into the action's
        // pointer-index bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = spans[i][0];
            b.x = spans[i][1];
            a.y = b.y = 120;
            // The first event has one finger; the rest have two.
            int n = i == 0 ? 1 : 2;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], n, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
            image.dispatchTouchEvent(e);
            e.recycle();
        }
        // The fingers spread from 100 px to 280 px apart, so the zoom scale must pass 1.2.
        assertTrue(((zenrivan.live.moving.motion.photo.view.ZoomImageView) image).getZoomScale() > 1.2f);
        assertEquals(0, rows().size());
    }

    @Test
    public void tutorialReachesDoneOnTheSixthPageAndStaysSeen() throws Exception {
        openMotion();
        View tutorial = edit.findViewById(R.id.tutorial_view);
        TextView next = edit.findViewById(R.id.tv_tutorial_next);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // Five NEXT taps go from page 1 to page 6 of 6, where the button reads DONE.
        for (int i = 0; i < 5; i++) {
            next.performClick();
        }
        assertEquals("6/6", ((TextView) edit.findViewById(R.id.tv_tutorial_index)).getText().toString());
        assertEquals("DONE", next.getText().toString().trim());

        click(R.id.tv_tutorial_video);
        // The video link opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(edit).getNextStartedActivity().getAction());

        // DONE hides the tutorial and sets tutorial_pref, so a new editor built from the same
        // intent starts with it hidden.
        next.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("tutorial_pref", false));
        EditActivity again = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tutorial_view).getVisibility());
    }

    @Test
    public void tutorialPagesKeepTheirPictureAndTheLastTapEndsItAfterTheScreenIsRecreated() throws Exception {
        openMotion();
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, editIntent).setup();
        ((ViewPager) controller.get().findViewById(R.id.tutorial_pager)).setCurrentItem(5, false);
        // as on a turn of the device: the pages come back from the saved state
        edit = controller.recreate().get();
        ViewPager pager = edit.findViewById(R.id.tutorial_pager);
        assertEquals(5, pager.getCurrentItem());
        // instantiateItem gives back the page fragment the pager already holds for position 5; its
        // help image must still have a bitmap.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 5)).getView();
        assertTrue(((BitmapDrawable) ((ImageView) page.findViewById(R.id.imgv_scr_help)).getDrawable()).getBitmap() != null);
        page.findViewById(R.id.tutorialMainLayout).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.tutorial_view).getVisibility());
    }

    @Test
    public void resetOkStartsANewSessionAndHomeAsksBeforeGoingBackToMain() throws Exception {
        openMotion();
        tool(R.id.rl_motion_motion);
        drag(300, 300, 350, 300, 2);
        long before = sessionId();
        // The number of tb_session rows is taken so the reset can be shown to add exactly one.
        long sessions = DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(edit).getReadableDatabase(), "tb_session");

        click(R.id.ll_reset);
        // OK in the reset dialog starts a new session with a new id and no points, and undo after
        // it brings nothing back.
        pressOk();
        assertNotEquals(before, sessionId());
        assertEquals(sessions + 1, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(edit).getReadableDatabase(), "tb_session"));
        assertEquals(0, rows().size());
        assertEquals(0, points().size());
        click(R.id.ll_motion_undo);
        assertEquals(0, points().size());

        click(R.id.ll_home);
        // Home only asks; nothing is started until OK is pressed.
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
        pressOk();
        Intent main = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The back key asks the same way and goes to MainActivity after OK, with the dialog
        // dismissed.
        edit.onBackPressed();
        pressOk();
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
