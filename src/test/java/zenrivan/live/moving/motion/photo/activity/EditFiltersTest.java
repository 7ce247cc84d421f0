/*
 * Runs EditActivity's EFFECT and ADJUST tools end to end on Robolectric, starting from a 300x200
 * picture shared to CropActivity. Helpers open a menu, tap an entry in a RecyclerView laid out
 * wide enough to bind every entry, and reach the seekBar and buttons of the open tool's inline
 * bar. Tests set values, then check the live GPU filter, the overlay fragment, the undo/redo
 * history in BaseActivity.photoSession, and the filters that history entries rebuild through
 * createGpuFilter. The shown preview is checked to be the session's preview bitmap itself after
 * apply, undo and redo.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.TestSupport;
import zenrivan.live.moving.motion.photo.adjust.ColorTool;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.adjust.SliderTool;
import zenrivan.live.moving.motion.photo.curve.CurvesView;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;
import zenrivan.live.moving.motion.photo.view.GPUImageView;

import java.io.File;
import java.util.List;
import java.util.Stack;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/**
 * EditActivity's EFFECT and ADJUST menus, driven as a user does after sharing a picture to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class EditFiltersTest {
    /**
     * Child positions in ll_main_menu.
     */
    private static final int EFFECT = 1, ADJUST = 2;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * A 300x200 picture shared to CropActivity (MainActivity never ran), optionally square-cropped
     * there, then NEXT.
     */
    private EditActivity edit(boolean squareCrop) throws Exception {
        // Clearing the static instance makes the run look as if the launcher had never started, as
        // when a picture arrives from another app.
        setStaticField(MainActivity.class, "instance", null);
        File file = TestSupport.picture(dir.getRoot(), "p.png", 300, 200, Color.BLUE);
        // ACTION_SEND with EXTRA_STREAM is the share route, unlike the ACTION_VIEW route in
        // CropActivityTest.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup().get();
        // Waits up to 250 idle rounds for the session bitmap before any tool is used.
        for (int i = 0; i < 250 && BaseActivity.photoSession.getBitmap() == null; i++) {
            TestSupport.idle(1);
        }
        // With the square crop applied here, the history starts with one item, and the editor
        // works on a 200x200 image.
        if (squareCrop) {
            ((LinearLayout) crop.findViewById(R.id.transformation_list)).getChildAt(0).performClick();
            TestSupport.idle(5);
            crop.findViewById(R.id.inline_controls_layout).findViewById(R.id.imgv_apply).performClick();
        }
        crop.findViewById(R.id.btn_next).performClick();
        return Robolectric.buildActivity(EditActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
    }

    private static void menu(EditActivity a, int entry) {
        ((LinearLayout) a.findViewById(R.id.ll_main_menu)).getChildAt(entry).performClick();
    }

    /** Taps entry position of the shown list. */
    private static View choose(EditActivity a, int listId, int position) {
        // The click target is the entry's imgv_background view, not the whole item.
        item(a, listId, position).findViewById(R.id.imgv_background).performClick();
        TestSupport.idle(2);
        // The item is looked up again after idling so the returned view shows its state after the
        // click, such as being activated.
        return item(a, listId, position);
    }

    private static View item(EditActivity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // A 20000 pixel wide exact measure lets the list bind a view holder for every entry, so
        // findViewHolderForAdapterPosition does not return null for positions off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View bar(EditActivity a, int id) {
        // Searching inside inline_controls_layout finds only the open tool's controls; it returns
        // null once the bar is gone.
        return ((ViewGroup) a.findViewById(R.id.inline_controls_layout)).findViewById(id);
    }

    private static Stack<EffectItem> history() {
        return BaseActivity.photoSession.getState().getUndoStack();
    }

    private static List<GPUImageFilter> filters(EditActivity a, EffectItem item) {
        // Builds a new GPU filter group from a history item and returns its filters, so tests
        // check what the recorded item would render.
        return item.createGpuFilter(a).getFilters();
    }

    private static Bitmap shown(EditActivity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.progress_image_view)).getDrawable()).getBitmap();
    }

    /** Drags the open curve's middle point from the centre of a 400x400 curve view 100 px up. */
    static void raiseMiddlePoint(EditActivity a) {
        CurvesView curves = a.findViewById(R.id.curve_view);
        // Gives the curve view a 400x400 size and draws it once before touching it, so the touch
        // coordinates fall on a laid-out curve.
        curves.layout(0, 0, 400, 400);
        curves.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // The touch starts at the centre (200, 200), where the curve's middle point sits, and ends
        // 100 px higher.
        curves.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        curves.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        curves.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 100, 0));
    }

    @Test
    public void contrastAt75IsRecordedWithContrastFilterAt1_4() throws Exception {
        EditActivity a = edit(false);
        menu(a, ADJUST);
        choose(a, R.id.rcv_adjust_list, 1);
        ((SeekBar) bar(a, R.id.seekBar)).setProgress(75);
        GPUImageView preview = a.findViewById(R.id.gpuSurface);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The live preview holds a filter group; its first merged filter is the contrast filter.
        GPUImageFilter live = ((GPUImageFilterGroup) preview.getFilter()).getMergedFilters().get(0);
        // The library's contrast field is private, so it is read by reflection.
        assertEquals(1.4f, (float) getField(live, "contrast"), 1e-5);
        // Apply records the tool; the same contrast must come back when the history item rebuilds
        // its filter.
        bar(a, R.id.imgv_apply).performClick();

        assertEquals(1, history().size());
        assertEquals("CONTRAST", history().peek().label);
        assertEquals(1.4f, (float) getField(filters(a, history().peek()).get(0), "contrast"), 1e-5);
        // After apply, the shown bitmap is the session's preview bitmap object itself.
        assertSame(BaseActivity.photoSession.getPreviewBitmap(), shown(a));
    }

    @Test
    public void buffetPreviewsUnderItsIntensityBarAndOnlyApplyAddsAnItem() throws Exception {
        EditActivity a = edit(false);
        menu(a, EFFECT);
        // Entry 1 of the effect list is picked; its background is marked activated.
        View entry = choose(a, R.id.rcv_effect_list, 1);
        assertTrue(entry.findViewById(R.id.imgv_background).isActivated());
        // The effect's preview runs in the fragment tagged "overflow_fragment"; child 0 is the
        // plain layer and child 1 the filtered layer on top.
        ViewGroup overlay = (ViewGroup) a.getFragmentManager().findFragmentByTag("overflow_fragment").getView();
        ImageView plain = (ImageView) overlay.getChildAt(0), filtered = (ImageView) overlay.getChildAt(1);
        assertNotNull(plain.getDrawable());
        assertNotNull(filtered.getDrawable());
        ((SeekBar) bar(a, R.id.seekBar)).setProgress(40);
        // 102 matches 40 percent of the 0..255 alpha range, rounded down.
        assertEquals(102, filtered.getImageAlpha());

        bar(a, R.id.imgv_cancel).performClick();
        assertTrue(history().isEmpty());
        // Cancel removes the overlay fragment and the bar, and records nothing.
        assertNull(a.getFragmentManager().findFragmentByTag("overflow_fragment"));
        // bar returns null here because the seekBar left with the inline bar.
        assertNull(bar(a, R.id.seekBar));

        choose(a, R.id.rcv_effect_list, 1);
        // Picking the same entry again and applying is the only step that adds a history item.
        bar(a, R.id.imgv_apply).performClick();
        assertEquals(1, history().size());
        List<GPUImageFilter> group = filters(a, history().peek());
        // The effect rebuilds as a filter group: first a filter whose shadows field is 3.6, then a
        // lookup filter.
        assertEquals(3.6f, (float) getField(group.get(0), "shadows"), 1e-5);
        assertTrue(group.get(1) instanceof GPUImageLookupFilter);
        // The lookup bitmap is 512 pixels wide.
        assertEquals(512, ((Bitmap) getField(group.get(1), "bitmap")).getWidth());
        assertSame(BaseActivity.photoSession.getPreviewBitmap(), shown(a));
    }

    @Test
    public void colourToolKeepsSeparateRedGreenBlueValues() throws Exception {
        EditActivity a = edit(false);
        menu(a, ADJUST);
        choose(a, R.id.rcv_adjust_list, 7);
        SeekBar slider = (SeekBar) bar(a, R.id.seekBar);
        slider.setProgress(30);
        // Switching to green shows green's own value; green was never set, so it shows 50, the
        // slider's start.
        bar(a, R.id.btn_green).performClick();
        // The 30 set before the switch stays with red and does not move to green.
        assertEquals(50, slider.getProgress());
        slider.setProgress(80);
        bar(a, R.id.btn_blue).performClick();
        slider.setProgress(10);
        bar(a, R.id.btn_red).performClick();
        // Back on red, the slider shows the stored 30 again; 80 stays with green and 10 with blue.
        assertEquals(30, slider.getProgress());
        bar(a, R.id.imgv_apply).performClick();

        List<GPUImageFilter> group = filters(a, history().peek());
        // 30 and 10 blend the "min" lookups at 0.4 and 0.8, 80 the "max" one at 0.6.
        assertEquals(0.4f, (float) getField(group.get(0), "intensity"), 1e-5);
        assertEquals(0.6f, (float) getField(group.get(1), "intensity"), 1e-5);
        assertEquals(0.8f, (float) getField(group.get(2), "intensity"), 1e-5);
    }

    @Test
    public void draggingARedCurvePointReachesTheToneCurveFilter() throws Exception {
        EditActivity a = edit(false);
        menu(a, ADJUST);
        choose(a, R.id.rcv_adjust_list, 0);
        bar(a, R.id.colorRed).performClick();
        raiseMiddlePoint(a);
        bar(a, R.id.imgv_apply).performClick();

        GPUImageFilter toneCurve = filters(a, history().peek()).get(0);
        // The library keeps the control points per channel in private fields, read here by
        // reflection.
        PointF[] red = getField(toneCurve, "redControlPoints");
        // The middle point moved from y 0.5 to 1 - 90/380 inside the 10px margins; no point added.
        assertEquals(3, red.length);
        assertEquals(0.763f, red[1].y, 1e-3);
        // Only the red channel changed; the composite curve's middle point is still at 0.5.
        assertEquals(0.5f, ((PointF[]) getField(toneCurve, "rgbCompositeControlPoints"))[1].y, 1e-6);
    }

    /**
     * A lookup tool applied below the middle and moved above it afterwards (its history copy, built
     * at 30, then set to 70) blends its upper lookup, as the open tool does.
     */
    @Test
    public void lookupToolsBuiltBelowTheMiddleSwapToTheirUpperLookupWhenMovedAboveIt() throws Exception {
        EditActivity a = edit(false);
        // Positions in the adjust list for the lookup tools under test; entry 7 is the colour
        // tool, the rest are single sliders.
        int[] entries = {2, 4, 5, 7, 8, 9};
        // Names of the upper lookups, one for each entry at the same index.
        String[] upper = {"brightness_lookup", "temp_warm_lookup", "tint_purple_lookup", "high_red_max", "mid_red_max", "shad_red_max"};
        menu(a, ADJUST);
        for (int i = 0; i < entries.length; i++) {
            choose(a, R.id.rcv_adjust_list, entries[i]);
            ((SeekBar) bar(a, R.id.seekBar)).setProgress(30);
            bar(a, R.id.imgv_apply).performClick();
            // A copy is changed so the history item itself stays at 30.
            EffectItem copy = history().peek().copy();
            // The group is built while the copy is still at 30; the value is changed only
            // afterwards.
            GPUImageFilterGroup group = copy.createGpuFilter(a);
            // The colour tool keeps one value per channel, so red is set; the other tools have a
            // single value.
            if (copy instanceof ColorTool) {
                ((ColorTool) copy).setChannelValue(ColorTool.ColorChannel.RED, 70);
            } else {
                ((SliderTool) copy).setValue(70);
            }
            // Reading from the group built earlier checks that its lookup filter follows the later
            // value of 70.
            Bitmap lookup = getField(group.getFilters().get(0), "bitmap");
            // Compares pixels against the asset file; the lookup name is the failure message.
            assertTrue(upper[i], lookup.sameAs(BitmapUtils.loadBitmap(a, "adjust/adjust_" + upper[i] + ".png")));
        }
    }

    @Test
    public void undoAndRedoReRenderFromHistoryAndAreHeldWhileAToolIsOpen() throws Exception {
        // Starts with the square crop applied, so the history already holds one item.
        EditActivity a = edit(true);
        menu(a, ADJUST);
        choose(a, R.id.rcv_adjust_list, 10);
        ((SeekBar) bar(a, R.id.seekBar)).setProgress(75);
        bar(a, R.id.imgv_apply).performClick();
        EffectItem exposure = history().peek();
        TextView undoText = a.findViewById(R.id.tv_effect_undo), redoText = a.findViewById(R.id.tv_effect_redo);
        // The crop item plus exposure gives two items.
        assertEquals(2, history().size());
        // White undo text means undo is available.
        assertEquals(Color.WHITE, undoText.getCurrentTextColor());

        // An open tool holds undo, and cancelling it records nothing.
        choose(a, R.id.rcv_adjust_list, 1);
        // Undo is tapped while the contrast tool is open; the size check after cancel shows that
        // it did nothing.
        a.findViewById(R.id.ll_effect_undo).performClick();
        bar(a, R.id.imgv_cancel).performClick();
        // Neither the held undo nor the cancel changed the history.
        assertEquals(2, history().size());

        a.findViewById(R.id.ll_effect_undo).performClick();
        // With no tool open, undo removes exposure and leaves only the crop.
        assertEquals(1, history().size());
        assertEquals(Color.WHITE, redoText.getCurrentTextColor());
        // Re-rendered from the original with the square crop left in history.
        assertEquals(200, shown(a).getWidth());
        // Width 200 shows the crop left in history was applied again to the original 300x200
        // picture.
        assertSame(BaseActivity.photoSession.getPreviewBitmap(), shown(a));

        a.findViewById(R.id.ll_effect_redo).performClick();
        // Redo puts back the same item object that undo removed.
        assertSame(exposure, history().peek());
        assertFalse(BaseActivity.photoSession.getState().canRedo());
        // With nothing left to redo, the redo text takes the deactive colour.
        assertEquals(a.getResources().getColor(R.color.deactive), redoText.getCurrentTextColor());
        assertEquals(200, shown(a).getWidth());
        assertSame(BaseActivity.photoSession.getPreviewBitmap(), shown(a));
    }
}
