/*
 * Checks that the launcher comes up on Robolectric over an empty temporary picture folder: it
 * registers as the current instance, its main views exist and the storage folder is created.
 */
package zenrivan.live.moving.motion.photo;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenrivan.live.moving.motion.photo.activity.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public TemporaryFolder photos = new TemporaryFolder();

    @Test
    public void launcherStartsWithItsViewsBoundAndTheStorageFolder() throws Exception {
        // The media store and the storage permission must be in place before the activity is
        // built, because the activity is created while setup() runs.
        TestSupport.phoneWith(photos.getRoot());
        // setup() runs the lifecycle from create to resume, so any views built in those steps are
        // present.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, MainActivity.getInstance());
        for (int id : new int[]{R.id.rl_splash, R.id.gv_photo, R.id.imgv_arrow, R.id.lv_album_list,
                R.id.tv_album_name, R.id.rl_ads, R.id.fl_custom_ads, R.id.ll_active, R.id.ll_deactive}) {
            View view = activity.findViewById(id);
            // Uses the resource name as the failure message, so a missing view is named in the
            // output.
            assertNotNull(activity.getResources().getResourceName(id), view);
        }
        // The storage folder must exist as a directory once startup has finished.
        assertTrue(App.getStorageDir().isDirectory());
    }
}
