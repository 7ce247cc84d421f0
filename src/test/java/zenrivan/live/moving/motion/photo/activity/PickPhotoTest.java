/*
 * Sets up three PNG files in two folders of a temporary folder, then drives MainActivity,
 * PhotoActivity and CropActivity through Robolectric to check what the picker lists and which
 * intent each tap starts. Tests read state straight from activity fields such as mGvPhoto,
 * mLvAlbumList and mRlSplash. They catch started activities through
 * shadowOf(...).getNextStartedActivity(). The keys and rows helpers turn adapters into plain
 * string lists, so order and album counts can be compared with assertEquals.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.TestSupport;
import zenrivan.live.moving.motion.photo.editing.Member;
import zenrivan.live.moving.motion.photo.editing.MemberGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a photo: MainActivity's grid and albums, PhotoActivity, and images sent from other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {
    /**
     * A fresh folder per test, so files and timestamps from one test never reach another.
     */
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();
    /**
     * Kept as fields so tests can compare adapter keys and Uris with the exact paths picture()
     * returned.
     */
    private File beach;
    private File cat;
    private File sunset;

    /** Newest first: Holiday/beach, Pets/cat, Holiday/sunset. */
    @Before
    public void pictures() throws Exception {
        // Sizes and colours differ per file; the crop test below relies on beach being 40 wide and
        // 30 high.
        beach = TestSupport.picture(new File(phone.getRoot(), "Holiday"), "beach.png", 40, 30, Color.BLUE);
        cat = TestSupport.picture(new File(phone.getRoot(), "Pets"), "cat.png", 30, 40, Color.GREEN);
        sunset = TestSupport.picture(new File(phone.getRoot(), "Holiday"), "sunset.png", 40, 40, Color.YELLOW);
        // Distinct modification times fix the order newest first: beach at 3,000,000 ms, cat at
        // 2,000,000 and sunset at 1,000,000, which is the order the grid assertions expect.
        beach.setLastModified(3_000_000L);
        cat.setLastModified(2_000_000L);
        sunset.setLastModified(1_000_000L);
        TestSupport.phoneWith(phone.getRoot());
    }

    @Test
    public void startListsEveryPhotoAndTheAlbumsWithTheirCounts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Grid keys are file paths in newest-first order across both albums, so cat from Pets sits
        // between the two Holiday pictures.
        assertEquals(Arrays.asList(beach.getPath(), cat.getPath(), sunset.getPath()), keys(main.mGvPhoto.getAdapter()));
        // The first row is the combined entry with all 3 pictures; Holiday counts beach and
        // sunset, Pets only cat.
        assertEquals(Arrays.asList("All photos 3", "Holiday 2", "Pets 1"), rows(main.mLvAlbumList));
        assertEquals("All photos", main.mTvAlbumName.getText().toString());
        assertEquals(View.GONE, main.mRlSplash.getVisibility());
    }

    @Test
    public void tappingAPhotoOfTheGridOpensCropWithItsFileUri() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.mGvPhoto;

        // Position 1 in the newest-first grid is cat, so the crop intent must carry
        // Uri.fromFile(cat); performItemClick needs a view, taken here from the adapter itself.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(cat), crop.getData());
    }

    @Test
    public void anAlbumOpensPhotoActivityWithItsPhotosAndAPhotoThereOpensCrop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the album name is what makes the album list visible.
        main.mTvAlbumName.performClick();
        assertEquals(View.VISIBLE, main.mLvAlbumList.getVisibility());
        ListView albums = main.mLvAlbumList;

        // Row 1 is Holiday, since row 0 is the all-photos entry.
        albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 1);

        assertEquals(View.GONE, main.mLvAlbumList.getVisibility());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The album travels as a serializable MemberGroup under PHONE_ALBUM, and PhotoActivity is
        // then built from that same intent.
        assertEquals("Holiday", ((MemberGroup) intent.getSerializableExtra("PHONE_ALBUM")).getName());
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        assertEquals("Holiday", ((TextView) photos.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = photos.findViewById(R.id.gv_photo_container);
        // Only Holiday's pictures, still newest first.
        assertEquals(Arrays.asList(beach.getPath(), sunset.getPath()), keys(grid.getAdapter()));

        // Here the tap goes to the image_in view inside the cell rather than through
        // performItemClick; index 1 is sunset.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_in).performClick();

        Intent crop = shadowOf(photos).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(sunset), crop.getData());
    }

    @Test
    public void withoutThePermissionNothingLoadsUntilItIsGranted() {
        // Denied before the activity is built, so its startup sees no read permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Nothing was loaded, so neither adapter was ever set.
        assertNull(main.mGvPhoto.getAdapter());
        assertNull(main.mLvAlbumList.getAdapter());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer the request by itself, so the test grants the permission and
        // then delivers the result with the request code the activity asked with.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // All three pictures load once the grant arrives.
        assertEquals(3, main.mGvPhoto.getAdapter().getCount());
        assertEquals(View.GONE, main.mRlSplash.getVisibility());
    }

    /** A refused permission and a phone without pictures both end on an empty grid, splash gone. */
    @Test
    public void refusedOrNoPicturesLeaveTheGridEmptyAndDropTheSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A denied result, delivered with the request code from the activity's own request.
        refused.onRequestPermissionsResult(shadowOf(refused).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal leaves the grid adapter null but still hides the splash.
        assertNull(refused.mGvPhoto.getAdapter());
        assertEquals(View.GONE, refused.mRlSplash.getVisibility());

        // A second activity, pointed at a folder with no pictures.
        TestSupport.phoneWith(new File(phone.getRoot(), "empty"));
        new File(phone.getRoot(), "empty").mkdirs();
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(empty.mGvPhoto.getAdapter());
        assertEquals(View.GONE, empty.mRlSplash.getVisibility());
    }

    /**
     * Another app's share (EXTRA_STREAM) and view (data) of an image open CropActivity on it, also
     * when the view intent carries some other extra.
     */
    @Test
    public void sentAndViewedImagesOpenCropOnThatImage() {
        Uri uri = Uri.fromFile(beach);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png");
        Intent viewWithExtra = new Intent(view).putExtra("from_gallery", true);
        // The same checks run for a share, a plain view and a view with an unrelated extra.
        for (Intent intent : new Intent[]{send, view, viewWithExtra}) {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            // resolveActivity goes through the manifest's intent filters, so this shows each
            // intent form reaches CropActivity from outside the app.
            assertEquals(CropActivity.class.getName(), pm.resolveActivity(intent, 0).activityInfo.name);
            CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
            TestSupport.idle(20);

            assertFalse(crop.isFinishing());
            // Whichever intent form carried it, the source Uri ends up in the static
            // BaseActivity.photoSession.
            assertEquals(uri, BaseActivity.photoSession.getSourceUri());
            Bitmap shown = ((BitmapDrawable) crop.mImgvProcess.getDrawable()).getBitmap();
            // 40 by 30 are beach.png's own dimensions, so the shown bitmap keeps the source size.
            assertEquals(40, shown.getWidth());
            assertEquals(30, shown.getHeight());
            assertEquals(Color.RED, shown.getPixel(0, 15));
            assertEquals(Color.BLUE, shown.getPixel(30, 15));
        }
    }

    /**
     * Casts each item to Member, so it only works on adapters whose items are Members; returns
     * their keys in adapter order.
     */
    private static List<String> keys(ListAdapter adapter) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            keys.add(((Member) adapter.getItem(i)).getKey());
        }
        return keys;
    }

    /**
     * Builds each row fresh with getView and a null convertView, then joins album name and count
     * with one space, giving strings such as "Holiday 2".
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvAlbumName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvAlbumCount)).getText());
        }
        return rows;
    }
}
