/*
 * Builds ShareActivity around an empty clip.mp4 file and checks what back, cancel, the rating
 * prompt, the share icons and the play button do. Each test opens the activity through share(),
 * which sets share_path and parent_activity; parents "0" and "1" lead to different back behaviour.
 * Started intents are read with getNextStartedActivity and dialogs counted through ShadowDialog,
 * so the assertions cover intents and dialogs only.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File video;

    @Before
    public void startApp() throws Exception {
        // The phone gets an empty photos folder, and a MainActivity is set up first because
        // share() uses MainActivity.getInstance() as the intent's context.
        TestSupport.phoneWith(dir.newFolder("photos"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // An empty file is enough, as the tests check intents and views and never read the video.
        video = dir.newFile("clip.mp4");
    }

    private ActivityController<ShareActivity> share(String parent) {
        // Each call builds a new ShareActivity; setup() runs create, start and resume, so the
        // first resume has already happened when this returns.
        Intent intent = new Intent(MainActivity.getInstance(), ShareActivity.class);
        intent.putExtra("share_path", video.getPath());
        intent.putExtra("parent_activity", parent);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    @Test
    public void backGoesHomeFromAnExportAndFinishesFromTheGallery() {
        // Parent "0": back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of finishing.
        ShareActivity fromExport = share("0").get();
        fromExport.onBackPressed();
        Intent home = shadowOf(fromExport).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(fromExport.isFinishing());

        // Parent "1": the cancel icon finishes the activity and starts nothing.
        ShareActivity fromGallery = share("1").get();
        fromGallery.findViewById(R.id.imgv_cancel).performClick();
        assertTrue(fromGallery.isFinishing());
        assertNull(shadowOf(fromGallery).getNextStartedActivity());
    }

    @Test
    public void ratingPromptShowsOnTheFirstAndFifthResumesUntilRated() {
        ActivityController<ShareActivity> controller = share("1");
        // shown[n] holds how many dialogs have been shown in total after the nth resume; the
        // setup() inside share() counts as resume 1.
        int[] shown = new int[7];
        shown[1] = ShadowDialog.getShownDialogs().size();
        for (int resume = 2; resume <= 5; resume++) {
            controller.pause().resume();
            shown[resume] = ShadowDialog.getShownDialogs().size();
        }
        // One dialog after resume 1, still one after resume 4, two after resume 5, so the prompt
        // appears on the first and fifth resumes.
        assertEquals(1, shown[1]);
        assertEquals(1, shown[4]);
        assertEquals(2, shown[5]);

        // Rate opens the store page and no prompt follows
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        // The positive button leads to this app's market details page.
        assertEquals("market://details?id=" + controller.get().getPackageName(), store.getDataString());
        controller.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareIconsSendTheVideoToAnInstalledAppElseOpenItsStorePage() {
        ShareActivity activity = share("1").get();
        // That icon's package is not known to Robolectric's package manager, so the click falls
        // back to a VIEW intent for its market page.
        activity.findViewById(R.id.imgv_share_facebook).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.facebook.katana", store.getDataString());

        // Twitter is installed
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Main");
        // Registers a launcher activity (ACTION_MAIN with CATEGORY_LAUNCHER) for the package,
        // after which the click sends instead of opening the store.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(twitter, launcher);
        activity.findViewById(R.id.imgv_share_twitter).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send is aimed at that one package with setPackage rather than going through a
        // chooser.
        assertEquals("com.twitter.android", send.getPackage());
        // the stream is the content Uri the media store gives the video
        assertEquals(Uri.parse("content://media/external/video/media/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // play hides the play button; more pauses the player, which shows it again
        View play = activity.findViewById(R.id.btn_play);
        play.performClick();
        assertEquals(View.INVISIBLE, play.getVisibility());
        activity.findViewById(R.id.imgv_share_more).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        // The more icon wraps its send in ACTION_CHOOSER; the actual send sits under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", more.getType());
        // This is the second share of the same video in the test, and it expects the next media
        // id, 2.
        assertEquals(Uri.parse("content://media/external/video/media/2"), more.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
