/*
 * Robolectric tests for HistoryActivity, which lists the effects applied in EditActivity. The
 * static helpers drive the app the way a user would: MainActivity's photo grid, then CropActivity,
 * then EditActivity. From there they pick and apply effects, open the history, save a named story
 * and hand HistoryActivity's result back to the editor. The applied steps live in
 * BaseActivity.photoSession, and steps() and settings() turn them into text so that two sessions
 * can be compared. The tests cover removing an entry, the story row and thumbnail written on save,
 * replaying a story on a second picture, and hiding ads after a purchase.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.android.billing.BillingService;
import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.TestSupport;
import zenrivan.live.moving.motion.photo.adjust.ColorTool;
import zenrivan.live.moving.motion.photo.adjust.CurveEffect;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.curve.Curve;
import zenrivan.live.moving.motion.photo.persistance.Story;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    // Children of the main menu and adapter positions, as EditActivity builds them.
    private static final int EFFECT = 1, ADJUST = 2, BUFFET = 1, SUNNY = 2, CURVES = 0, BRIGHTNESS = 2, HIGH_COLOR = 7;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The app's way in: MainActivity's grid, CropActivity's NEXT, then EditActivity. */
    static EditActivity edit(MainActivity main, int photo) {
        ((GridView) main.findViewById(R.id.gv_photo)).performItemClick(null, photo, photo);
        // CropActivity is built from the intent that the grid click started, so main must come
        // from phone() with the picture at that grid position.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The bitmap arrives through idling, so the loop idles one step at a time until the
        // session holds it. After 250 steps it gives up and presses NEXT anyway.
        for (int i = 0; i < 250 && BaseActivity.photoSession.getBitmap() == null; i++) {
            TestSupport.idle(1);
        }
        crop.findViewById(R.id.btn_next).performClick();
        return Robolectric.buildActivity(EditActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
    }

    static MainActivity phone(File... pictures) {
        for (int i = 0; i < pictures.length; i++) {
            // Earlier arguments get later times: with two pictures, a.png gets 1_000_000_000_000
            // and b.png gets 999_999_999_000. The tests rely on grid position i matching
            // pictures[i], e.g. edit(main, 1) opening b.png.
            pictures[i].setLastModified(1_000_000_000_000L - i * 1000L);
        }
        // Only the first picture's parent folder is passed on, so every picture must be in that
        // same folder.
        TestSupport.phoneWith(pictures[0].getParentFile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(5);
        return main;
    }

    /** Picks the entry at position of the EFFECT or ADJUST list, sets its slider if given, applies it. */
    static void apply(EditActivity edit, int menu, int position, int progress) {
        ViewGroup controls = choose(edit, menu, position);
        // A negative progress, as the tests pass with -1, leaves the slider as the tool set it.
        if (progress >= 0) {
            ((SeekBar) controls.findViewById(R.id.seekBar)).setProgress(progress);
        }
        controls.findViewById(R.id.imgv_apply).performClick();
    }

    /** Picks the entry at position of the EFFECT or ADJUST list; gives the tool's controls. */
    static ViewGroup choose(EditActivity edit, int menu, int position) {
        ((ViewGroup) edit.findViewById(R.id.ll_main_menu)).getChildAt(menu).performClick();
        // Clicking the menu child shows the list used below: EFFECT shows rcv_effect_list and any
        // other value shows rcv_adjust_list.
        RecyclerView list = edit.findViewById(menu == EFFECT ? R.id.rcv_effect_list : R.id.rcv_adjust_list);
        // A RecyclerView has no view holders until it is laid out. The exact 5000 px width gives
        // every entry room in one row, so findViewHolderForAdapterPosition does not return null
        // for entries far along the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 5000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgv_background).performClick();
        // The slider and apply button sit in this shared inline layout, whichever entry was
        // chosen.
        return edit.findViewById(R.id.inline_controls_layout);
    }

    static HistoryActivity history(EditActivity edit) {
        edit.findViewById(R.id.ll_effect_history).performClick();
        // The history button starts its activity for a result, so the intent is taken from the
        // for-result queue, and its target is checked before it is built.
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        TestSupport.idle(2);
        return history;
    }

    static void save(HistoryActivity history, String name) {
        history.findViewById(R.id.save_steps_text).performClick();
        ((EditText) history.findViewById(R.id.story_name_text)).setText(name);
        history.findViewById(R.id.btn_final_save).performClick();
    }

    static void back(EditActivity edit, Activity from) {
        // EditActivity receives HistoryActivity's own start intent and the result code it set,
        // with no data intent. HistoryActivity must therefore have set its result before this is
        // called.
        shadowOf(edit).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), null);
    }

    private static String steps() {
        // Gives each visible item as index@progress, separated by spaces, e.g. "10101@40 30104@70"
        // for two steps. With nothing applied it gives an empty string.
        StringBuilder text = new StringBuilder();
        for (EffectItem item : BaseActivity.photoSession.getState().getVisibleItems()) {
            text.append(item.index).append('@').append(item.progress).append(' ');
        }
        return text.toString().trim();
    }

    /** Each history item's progress, curve points and colour amounts, a line each. */
    private static String settings() {
        StringBuilder text = new StringBuilder();
        for (EffectItem item : BaseActivity.photoSession.getState().getVisibleItems()) {
            // Same index@progress start as steps(). For curve effects it adds each curve's colour
            // set and points, and for ColorTool the value of every ColorChannel in enum order.
            text.append(item.index).append('@').append(item.progress);
            if (item instanceof CurveEffect) {
                for (Curve curve : ((CurveEffect) item).getCurves()) {
                    text.append(' ').append(curve.getColorSet());
                    for (PointF point : curve.getPoints()) {
                        text.append(" (").append(point.x).append(',').append(point.y).append(')');
                    }
                }
            } else if (item instanceof ColorTool) {
                for (ColorTool.ColorChannel channel : ColorTool.ColorChannel.values()) {
                    text.append(' ').append(((ColorTool) item).getChannelValue(channel));
                }
            }
            text.append('\n');
        }
        return text.toString();
    }

    private static Bitmap shown(EditActivity edit) {
        // This assumes the editor's progress_image_view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.progress_image_view)).getDrawable()).getBitmap();
    }

    @Test
    public void removingOneOfTwoAppliedEffectsLeavesOneAndTheEditorRerenders() throws Exception {
        MainActivity main = phone(TestSupport.picture(dir.getRoot(), "a.png", 400, 300, Color.BLUE));
        EditActivity edit = edit(main, 0);
        apply(edit, EFFECT, BUFFET, -1);
        apply(edit, EFFECT, SUNNY, -1);
        HistoryActivity history = history(edit);
        ListView rows = history.findViewById(R.id.list_view);
        // A ListView creates its row views only after measure and layout; 1000x1000 gives both
        // rows room.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        // Row 0 is BUFFET, applied first with its slider left alone, so it reads 100%.
        assertEquals("FILTER: BUFFET 100%", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText()
                + " " + ((TextView) rows.getChildAt(0).findViewById(R.id.percentage)).getText());

        rows.getChildAt(0).findViewById(R.id.close).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        // After the close, only the second effect is left in the session.
        assertEquals("10102@100", steps());
        history.findViewById(R.id.tv_close).performClick();
        // RESULT_OK after a removal is what makes the editor re-render. Compare the test below,
        // where nothing is removed and the result is RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());

        // The old preview is kept to prove that the editor builds a new Bitmap object and that its
        // image view shows that new one.
        Bitmap before = BaseActivity.photoSession.getPreviewBitmap();
        back(edit, history);
        assertNotSame(before, BaseActivity.photoSession.getPreviewBitmap());
        assertSame(BaseActivity.photoSession.getPreviewBitmap(), shown(edit));
    }

    @Test
    public void savingUnderANameWritesOneStoryRowWithAPngThumbnail() throws Exception {
        MainActivity main = phone(TestSupport.picture(dir.getRoot(), "a.png", 400, 300, Color.BLUE));
        EditActivity edit = edit(main, 0);
        apply(edit, EFFECT, BUFFET, -1);
        apply(edit, EFFECT, SUNNY, -1);
        HistoryActivity history = history(edit);
        save(history, "Warm");

        // An ActiveAndroid query for all Story rows: one save writes exactly one row.
        List<Story> rows = new Select().from(Story.class).execute();
        assertEquals(1, rows.size());
        Story row = rows.get(0);
        assertEquals("Warm", row.name);
        // These are the first four bytes of the PNG file signature, so the thumbnail is stored as
        // encoded PNG bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(row.thumbnail, 4));
        Bitmap thumbnail = BitmapFactory.decodeByteArray(row.thumbnail, 0, row.thumbnail.length);
        // The thumbnail is 160x160 although the picture is 400x300, so its size does not follow
        // the picture's shape.
        assertEquals("160x160", thumbnail.getWidth() + "x" + thumbnail.getHeight());
        assertTrue(row.uid.length() > 0 && row.createdAt != null);
        // Nothing was removed, so the editor is told to keep its image.
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(history).getResultCode());
    }

    @Test
    public void savedStoryEndsTheEffectListAndAppliesItsStepsToAnotherPicture() throws Exception {
        MainActivity main = phone(TestSupport.picture(dir.getRoot(), "a.png", 400, 300, Color.BLUE),
                TestSupport.picture(dir.getRoot(), "b.png", 300, 400, Color.GREEN));
        EditActivity edit = edit(main, 0);
        // BUFFET is applied at 40 and then brightness at 70, which gives the two steps checked
        // below.
        apply(edit, EFFECT, BUFFET, 40);
        apply(edit, ADJUST, BRIGHTNESS, 70);
        assertEquals("10101@40 30104@70", steps());
        HistoryActivity history = history(edit);
        save(history, "Warm");
        back(edit, history);
        RecyclerView effects = edit.findViewById(R.id.rcv_effect_list);
        // The effect list gains one entry after the built-in EFFECT_FILTERS: the saved story, at
        // position EFFECT_FILTERS.length.
        assertEquals(EditActivity.EFFECT_FILTERS.length + 1, effects.getAdapter().getItemCount());
        effects.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 5000, 200);
        View story = effects.findViewHolderForAdapterPosition(EditActivity.EFFECT_FILTERS.length).itemView;
        assertEquals("Warm", ((TextView) story.findViewById(R.id.tv_title)).getText().toString());

        EditActivity other = edit(main, 1);
        // The second picture starts a session with no steps, so what follows comes only from the
        // story.
        assertEquals("", steps());
        apply(other, EFFECT, EditActivity.EFFECT_FILTERS.length, -1);
        assertEquals("10101@40 30104@70", steps());
    }

    @Test
    public void storyReplaysItsCurvePointsAndColourAmountsOnAnotherPicture() throws Exception {
        MainActivity main = phone(TestSupport.picture(dir.getRoot(), "a.png", 400, 300, Color.BLUE),
                TestSupport.picture(dir.getRoot(), "b.png", 300, 400, Color.GREEN));
        EditActivity edit = edit(main, 0);
        ViewGroup controls = choose(edit, ADJUST, CURVES);
        // The curves tool is chosen first, then EditFiltersTest.raiseMiddlePoint moves the middle
        // point of its curve before apply.
        EditFiltersTest.raiseMiddlePoint(edit);
        controls.findViewById(R.id.imgv_apply).performClick();
        controls = choose(edit, ADJUST, HIGH_COLOR);
        ((SeekBar) controls.findViewById(R.id.seekBar)).setProgress(70);
        controls.findViewById(R.id.btn_blue).performClick();
        ((SeekBar) controls.findViewById(R.id.seekBar)).setProgress(20);
        controls.findViewById(R.id.imgv_apply).performClick();
        String saved = settings();
        // The saved text is given as the failure message, so a mismatch shows the whole string.
        assertTrue(saved, saved.contains(" ALL (0.0,0.0) (0.5,0.7631579) (1.0,1.0)") && saved.endsWith("30206@0 70 50 20\n"));
        HistoryActivity history = history(edit);
        save(history, "Cool");
        back(edit, history);

        EditActivity other = edit(main, 1);
        apply(other, EFFECT, EditActivity.EFFECT_FILTERS.length, -1);
        // The replay must match line for line, including every curve point and channel amount.
        assertEquals(saved, settings());
        // the list's CURVES entry keeps no curve of its own
        assertTrue(((CurveEffect) EditActivity.ADJUST_FILTERS[CURVES]).getCurves().isEmpty());
    }

    @Test
    public void adsShowUntilSomethingIsBought() throws Exception {
        MainActivity main = phone(TestSupport.picture(dir.getRoot(), "a.png", 400, 300, Color.BLUE));
        EditActivity edit = edit(main, 0);
        ViewGroup ads = history(edit).findViewById(R.id.rl_ads);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // Before any purchase, rl_ads is visible and its first child is an AdView.
        assertTrue(ads.getChildAt(0) instanceof AdView);

        BillingService unpaid = BillingService.getInstance();
        // The BillingService singleton is swapped for StoreActivityTest.Paying so the purchase
        // completes in the test; finally restores the real one even if buy fails.
        BillingService.setInstance(new StoreActivityTest.Paying());
        try {
            ((ViewGroup) edit.findViewById(R.id.ll_main_menu)).getChildAt(3).performClick();
            StoreActivityTest.buy(edit);
        } finally {
            BillingService.setInstance(unpaid);
        }
        // A HistoryActivity opened after the purchase hides rl_ads.
        assertEquals(View.GONE, history(edit).findViewById(R.id.rl_ads).getVisibility());
    }
}
