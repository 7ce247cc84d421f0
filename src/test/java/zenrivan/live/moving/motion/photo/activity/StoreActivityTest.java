/*
 * Checks the paid limits of the export sheet and the routes into StoreActivity, swapping
 * BillingService for Paying in tests that need a bought answer. The sheet comes from
 * EditActivity's DONE button; limit dialogs lead to the store through their neutral button, and
 * storeItem reads which store_active_item the started intent asked for. buy() opens that same
 * intent and presses BUY, after which PromoPrefs, the sheet and the menus show what is unlocked.
 * BillingService's instance is static, so restoreBilling puts the original back after each test.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billing.BillingService;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.TestSupport;
import zenrivan.live.moving.motion.photo.config.PromoPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrivan.live.moving.motion.photo.activity.HistoryActivityTest.edit;
import static zenrivan.live.moving.motion.photo.activity.HistoryActivityTest.phone;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    /**
     * Position of the store entry among ll_main_menu's children; once everything is bought, only 3
     * children remain.
     */
    private static final int STORE_MENU = 3;
    /**
     * Same order as the store_active_item values these tests expect: 0 the whole store, 1 speed, 2
     * resolution, 3 watermark.
     */
    private static final String[] SKUS = {PromoPrefs.SKU_ALL, PromoPrefs.SKU_SPEED, PromoPrefs.SKU_RESOLUTION, PromoPrefs.SKU_WATERMARK};

    /** A billing answer that only test code gives: every purchase paid. */
    static class Paying extends BillingService {
        /**
         * Records each SKU asked for in call order, so a test can check which purchases happened.
         */
        final List<String> asked = new ArrayList<>();

        @Override
        public boolean purchase(Activity activity, String sku) {
            asked.add(sku);
            return true;
        }
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final BillingService unpaid = BillingService.getInstance();

    @After
    public void restoreBilling() {
        BillingService.setInstance(unpaid);
    }

    /** The store item the last started activity of from was opened with, -1 when none. */
    private static int storeItem(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // a click that started nothing gives -1.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return -1;
        // Fails the test if the started activity is anything but StoreActivity.
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("store_active_item", -1);
    }

    /** Opens the store from's last started intent and presses BUY. */
    static StoreActivity buy(Activity from) {
        // Consumes the started intent, so a later storeItem sees only starts made after this.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        store.findViewById(R.id.btn_store_buy).performClick();
        return store;
    }

    private EditActivity newUser() throws Exception {
        // A single 400 by 300 picture, so the editor works on a known size.
        return edit(phone(TestSupport.picture(dir.getRoot(), "a.png", 400, 300, Color.BLUE)), 0);
    }

    /** The export sheet, as DONE opens it. */
    private static Dialog exportSheet(EditActivity edit) {
        edit.findViewById(R.id.ll_done).performClick();
        // Returns whatever dialog was shown last, which is the sheet as long as DONE opened one.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private static void goToStore(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle(1);
    }

    @Test
    public void unpaidExportLimitsHoldAndTheirDialogsLeadToTheStore() throws Exception {
        EditActivity edit = newUser();
        Dialog sheet = exportSheet(edit);
        SeekBar speed = sheet.findViewById(R.id.sb_export_speed);
        // 7000 is past the unpaid ceiling: the bar clamps to 5000, labelled 5.00s, and the speed
        // dialog opens.
        speed.setProgress(7000);
        assertEquals(5000, speed.getProgress());
        assertEquals("Speed: 5.00s", text(sheet, R.id.tv_export_speed));
        goToStore("Unlock Speed limitation");
        // Speed maps to store item 1.
        assertEquals(1, storeItem(edit));

        sheet = exportSheet(edit);
        SeekBar resolution = sheet.findViewById(R.id.sb_export_resolution);
        // Dragging to the end is cut back to half of max, labelled 960 wide.
        resolution.setProgress(resolution.getMax());
        assertEquals(resolution.getMax() / 2, resolution.getProgress());
        assertTrue(text(sheet, R.id.tv_export_resolution).startsWith("Resolution: 960x"));
        goToStore("Unlock Resolution limitation");
        // Resolution maps to store item 2.
        assertEquals(2, storeItem(edit));
    }

    @Test
    public void unpaidExportAfterResetComesOutAtTheResolutionTheSheetShows() throws Exception {
        EditActivity edit = newUser();
        // Reset asks for confirmation first; button_ok in that dialog confirms.
        edit.findViewById(R.id.ll_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        Dialog sheet = exportSheet(edit);
        String shown = text(sheet, R.id.tv_export_resolution);
        sheet.findViewById(R.id.btn_export).performClick();
        Intent share = null;
        // Polls at most 3000 single idle steps until the export starts an activity; its share_path
        // extra names the written file.
        for (int i = 0; i < 3000 && share == null; i++) {
            TestSupport.idle(1);
            share = shadowOf(edit).getNextStartedActivity();
        }
        // Reads the track size from the written MP4 with jcodec, so the actual output is compared
        // with the sheet's label.
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(share.getStringExtra("share_path"))));
        Size size = demuxer.getVideoTrack().getMeta().getVideoCodecMeta().getSize();
        demuxer.close();
        assertEquals(shown, "Resolution: " + size.getWidth() + "x" + size.getHeight());
        assertTrue(size.getWidth() <= 960);
    }

    @Test
    public void unpaidWatermarkOptionAndStoreEntriesOpenTheStoreWithTheirItem() throws Exception {
        EditActivity edit = newUser();
        View watermark = exportSheet(edit).findViewById(R.id.rl_watermark_option);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        watermark.performClick();
        assertEquals(3, storeItem(edit));
        // With true as the default, this passes only if false was stored, so the unpaid click did
        // not turn watermark removal on.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(edit).getBoolean("remove_watermark_pref", true));

        ((ViewGroup) edit.findViewById(R.id.ll_main_menu)).getChildAt(STORE_MENU).performClick();
        // The editor menu's store entry opens item 0, as does ll_deactive on MainActivity.
        assertEquals(0, storeItem(edit));
        MainActivity main = MainActivity.getInstance();
        main.findViewById(R.id.ll_deactive).performClick();
        assertEquals(0, storeItem(main));
    }

    @Test
    public void buyingWithTheBillingStandInLeavesEverythingLocked() throws Exception {
        EditActivity edit = newUser();
        View watermark = exportSheet(edit).findViewById(R.id.rl_watermark_option);
        watermark.performClick();
        StoreActivity store = buy(edit);
        // The store opens with row 3, the watermark item, checked.
        assertEquals(3, ((ListView) store.findViewById(R.id.lv_store)).getCheckedItemPosition());
        // A not-bought toast, the store stays open, and neither the active flag nor any SKU turns
        // on.
        assertEquals(store.getString(R.string.store_not_bought), ShadowToast.getTextOfLatestToast());
        assertFalse(store.isFinishing());
        assertFalse(PromoPrefs.getInstance().isActive());
        for (String sku : SKUS) {
            assertFalse(sku, PromoPrefs.getInstance().isUnlocked(sku));
        }
        // Still locked, so the option goes to the store again.
        watermark.performClick();
        assertEquals(3, storeItem(edit));
    }

    @Test
    public void paidAnswerLiftsTheSpeedLimitAndLetsTheWatermarkOptionToggle() throws Exception {
        Paying paying = new Paying();
        // Set before newUser, so everything created afterwards sees the paying service.
        BillingService.setInstance(paying);
        EditActivity edit = newUser();
        Dialog sheet = exportSheet(edit);
        SeekBar speed = sheet.findViewById(R.id.sb_export_speed);
        speed.setProgress(7000);
        goToStore("Unlock Speed limitation");
        StoreActivity store = buy(edit);
        assertEquals(store.getString(R.string.store_bought), ShadowToast.getTextOfLatestToast());
        // With speed bought, the store finishes right after its toast.
        assertTrue(store.isFinishing());

        // Kept so the assertSame below shows no new speed dialog appears.
        AlertDialog speedDialog = ShadowAlertDialog.getLatestAlertDialog();
        sheet = exportSheet(edit);
        speed.setProgress(7000);
        // 7000 now reads 3.00s and raises no dialog, as speed is unlocked.
        assertEquals("Speed: 3.00s", text(sheet, R.id.tv_export_speed));
        assertSame(speedDialog, ShadowAlertDialog.getLatestAlertDialog());
        // Only what was bought unlocks: the resolution stays cut back.
        SeekBar resolution = sheet.findViewById(R.id.sb_export_resolution);
        resolution.setProgress(resolution.getMax());
        assertEquals(resolution.getMax() / 2, resolution.getProgress());

        // The first click goes to the store and buys the watermark; later clicks toggle the
        // preference instead.
        View watermark = sheet.findViewById(R.id.rl_watermark_option);
        watermark.performClick();
        buy(edit);
        watermark.performClick();
        // Bought, the click starts nothing; the defaults given to getBoolean make each check below
        // need the stored value, first true, then false.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(edit).getBoolean("remove_watermark_pref", false));
        watermark.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(edit).getBoolean("remove_watermark_pref", true));
        // One purchase per buy, in the order the store was opened.
        assertEquals(Arrays.asList(PromoPrefs.SKU_SPEED, PromoPrefs.SKU_WATERMARK), paying.asked);
    }

    @Test
    public void paidAllUnlocksEveryLimitAndDropsTheStoreEntries() throws Exception {
        // ll_deactive opens store item 0, so this buys the whole store.
        BillingService.setInstance(new Paying());
        MainActivity main = phone(TestSupport.picture(dir.getRoot(), "a.png", 400, 300, Color.BLUE));
        main.findViewById(R.id.ll_deactive).performClick();
        buy(main);

        // A new MainActivity reads the unlocked state: ll_active shown, ll_deactive gone.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_active).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_deactive).getVisibility());
        EditActivity edit = edit(main, 0);
        // Three menu children left, so the store entry at STORE_MENU is gone.
        assertEquals(3, ((ViewGroup) edit.findViewById(R.id.ll_main_menu)).getChildCount());
        Dialog sheet = exportSheet(edit);
        assertEquals(View.GONE, sheet.findViewById(R.id.rl_watermark_option).getVisibility());
        SeekBar resolution = sheet.findViewById(R.id.sb_export_resolution);
        resolution.setProgress(resolution.getMax());
        // The full bar now reaches 1280 wide, and no limit dialog was shown at all.
        assertTrue(text(sheet, R.id.tv_export_resolution).startsWith("Resolution: 1280x"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
