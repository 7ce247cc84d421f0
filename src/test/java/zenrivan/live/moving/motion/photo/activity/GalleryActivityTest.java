/*
 * Robolectric tests for GalleryActivity, reached the way the app reaches it: a click in
 * MainActivity starts it, and its grid lists the videos in the storage folder. The setup makes two
 * .mp4 files with different modification times and one .png, which the grid must leave out. The
 * tests check four things: the order is newest first, a tap opens the share screen, delete in edit
 * mode removes the selected file, and a folder whose listing is refused gives an empty grid.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Field;

import zenrivan.live.moving.motion.photo.App;
import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.TestSupport;
import zenrivan.live.moving.motion.photo.editing.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * A fresh folder for each test, so files made by one test never show up in another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File older;
    private File newer;
    private GalleryActivity gallery;
    private GridView grid;

    @Before
    public void twoVideosInTheStorageFolder() throws Exception {
        // This is done before MainActivity is built, so the app starts against the temporary
        // folder.
        TestSupport.phoneWith(dir.getRoot());
        // MainActivity comes first, as in the app (the gallery opens from its MY VIDEOS)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        older = new File(App.getStorageDir(), "MotionPhoto_1.mp4");
        newer = new File(App.getStorageDir(), "MotionPhoto_2.mp4");
        // createNewFile returns false if the file already exists, so this also asserts that the
        // folder starts without these names. The .png is there to show that only videos are
        // counted.
        assertTrue(older.createNewFile() && newer.createNewFile()
                && new File(App.getStorageDir(), "MotionPhoto_3.png").createNewFile());
        // The newer file gets the larger timestamp, so a newest-first grid puts it at position 0
        // and the older file at position 1.
        older.setLastModified(1_600_000_000_000L);
        newer.setLastModified(1_700_000_000_000L);
        main.findViewById(R.id.tv_my_videos).performClick();
        // Building the gallery from the intent MainActivity tried to start carries whatever extras
        // MainActivity put on it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        grid = gallery.findViewById(R.id.gridview);
    }

    /**
     * The adapter's items are Setting objects whose label is the file's absolute path, which the
     * assertions compare against.
     */
    private String label(int position) {
        return ((Setting) grid.getAdapter().getItem(position)).getLabel();
    }

    private void tap(int position) {
        // getView with a null convertView builds a fresh row view for the click, and the position
        // is also passed as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void listsTheVideosNewestFirstAndATapOpensItsShareScreen() {
        // The count is two, not three, because the .png is not listed.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer.getAbsolutePath(), label(0));
        assertEquals(older.getAbsolutePath(), label(1));

        // Position 1 is the older file, so the share intent must carry its path.
        tap(1);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), share.getStringExtra("share_path"));
        assertEquals("1", share.getStringExtra("parent_activity"));
    }

    @Test
    public void deleteRemovesTheSelectedFileAndLeavesSelection() {
        View toolBar = gallery.findViewById(R.id.rl_tool_bar);
        // ll_edit enters selection mode and shows the toolbar; in that mode a tap selects the file
        // instead of opening the share screen.
        gallery.findViewById(R.id.ll_edit).performClick();
        assertEquals(View.VISIBLE, toolBar.getVisibility());
        tap(1);
        gallery.findViewById(R.id.ll_delete).performClick();

        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(newer.getAbsolutePath(), label(0));
        // The deleted path is passed to the media scanner, which the Robolectric shadow records.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(older.getAbsolutePath()));
        // The toolbar being hidden shows that selection mode was left after the delete.
        assertEquals(View.GONE, toolBar.getVisibility());
        // out of selection a tap opens the share screen again
        tap(0);
        assertEquals(newer.getAbsolutePath(), shadowOf(gallery).getNextStartedActivity().getStringExtra("share_path"));
    }

    @Test
    public void aStorageFolderThatCannotBeListedOpensAnEmptyGrid() throws Exception {
        File storage = App.getStorageDir();
        // storageDir is a static field, so it is read and written with a null receiver.
        Field field = App.class.getDeclaredField("storageDir");
        field.setAccessible(true);
        // as without the storage permission: the folder is there, but its listing is refused
        field.set(null, new File(storage.getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        });
        try {
            GalleryActivity refused = Robolectric.buildActivity(GalleryActivity.class).setup().get();
            assertEquals(0, ((GridView) refused.findViewById(R.id.gridview)).getAdapter().getCount());
        } finally {
            // The original folder is put back in finally, so the replacement does not outlive the
            // test even when the assertion fails.
            field.set(null, storage);
        }
    }
}
