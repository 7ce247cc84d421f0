/*
 * Shows the phone's photos in a grid and its albums in a list that can be toggled, and sends taps
 * on to the crop, photo, store and gallery screens. onCreate wires the listeners and loads media
 * through MediaLoader if read-storage permission is already held; otherwise it asks for the
 * permission first. The loader answers through onMediaLoaded or onNoMedia, which fill the adapters
 * and hide the splash. photos and albums stay null until onMediaLoaded runs, and both the grid
 * taps and openAlbum read them.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.adapter.AlbumAdapter;
import zenrivan.live.moving.motion.photo.adapter.PhonePhotoAdapter;
import zenrivan.live.moving.motion.photo.config.PromoPrefs;
import zenrivan.live.moving.motion.photo.editing.Album;
import zenrivan.live.moving.motion.photo.editing.Member;
import zenrivan.live.moving.motion.photo.editing.MemberGroup;
import zenrivan.live.moving.motion.photo.media.MediaLoadCallback;
import zenrivan.live.moving.motion.photo.media.MediaLoader;
import zenrivan.live.moving.motion.photo.media.PermissionChecker;

import java.io.File;
import java.util.List;

/**
 * Start screen: every photo of the phone in a grid, and the albums in a list shown by tapping the
 * album name. An album opens PhotoActivity, a photo opens CropActivity.
 */
public class MainActivity extends Activity implements MediaLoadCallback, View.OnClickListener {
    /**
     * Request code that onRequestPermissionsResult checks to recognise the storage request.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * Set to the newest MainActivity in onCreate and never cleared here, so getInstance returns
     * null until the first onCreate.
     */
    private static MainActivity instance;

    RelativeLayout mRlSplash;
    GridView mGvPhoto;
    ImageView mImgvArrow;
    ListView mLvAlbumList;
    TextView mTvAlbumName;
    RelativeLayout mRlNativeAds;
    FrameLayout mFlCustomAds;
    LinearLayout mLlActive;
    LinearLayout mLlDeactive;

    private List<Member> photos;
    private List<Album> albums;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Asks the system media scanner to index one file by its absolute path, with no MIME type and
     * no completion callback.
     */
    public static void scanMediaFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        mTvAlbumName.setOnClickListener(this);
        mImgvArrow.setOnClickListener(this);
        mLlDeactive.setOnClickListener(this);
        findViewById(R.id.tv_my_videos).setOnClickListener(this);
        mLvAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAlbum(position);
            }
        });
        mGvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, CropActivity.class);
                // A photo's key is used as a file path, and the crop screen receives it as a file
                // Uri in the intent data.
                intent.setData(Uri.fromFile(new File(photos.get(position).getKey())));
                startActivity(intent);
            }
        });

        // With permission already held, media loads at once; otherwise loading waits for the
        // answer handled in onRequestPermissionsResult.
        if (new PermissionChecker(this).hasStoragePermission()) {
            MediaLoader.loadMedia(this, this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the panels follow a purchase made in StoreActivity: with
        // everything unlocked only the active panel shows, otherwise only the panel that opens the
        // store.
        boolean activeAll = PromoPrefs.getInstance().isActiveAll();
        mLlActive.setVisibility(activeAll ? View.VISIBLE : View.GONE);
        mLlDeactive.setVisibility(activeAll ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted storage request starts loading; a denial, an empty result from an
        // interrupted request, or another request code just hides the splash and leaves the grid
        // empty.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MediaLoader.loadMedia(this, this);
        } else {
            mRlSplash.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoMedia() {
        mRlSplash.setVisibility(View.GONE);
    }

    @Override
    public void onMediaLoaded(List<Member> mediaImages, List<Album> albums) {
        this.photos = mediaImages;
        this.albums = albums;
        // Each grid cell gets a third of the screen width; a 1080 px wide screen gives 360 px.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        mGvPhoto.setAdapter(new PhonePhotoAdapter(this, R.layout.item_phone_photo, mediaImages, size));
        mLvAlbumList.setAdapter(new AlbumAdapter(this, R.layout.item_album, albums));
        // The header starts with the name of album 0, the entry that openAlbum treats as all
        // photos.
        mTvAlbumName.setText(albums.get(0).getName());
        mRlSplash.setVisibility(View.GONE);
    }

    /**
     * Album 0 is "all photos"; any other album holds the photos of the bucket with its name.
     */
    private void openAlbum(int position) {
        Album album = albums.get(position);
        MemberGroup group = new MemberGroup(album.getName());
        for (Member photo : photos) {
            // A photo joins the group when its title equals the album name, so the album "Camera"
            // at position 2 keeps only photos titled "Camera", while position 0 takes every photo
            // in load order.
            if (position == 0 || album.getName().equals(photo.getTitle())) {
                group.getMembers().add(photo);
            }
        }
        mLvAlbumList.setVisibility(View.GONE);
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.putExtra("PHONE_ALBUM", group);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_album_name:
            case R.id.imgv_arrow:
                // The album name and the arrow both toggle the album list between shown and gone.
                mLvAlbumList.setVisibility(mLvAlbumList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_deactive:
                Intent store = new Intent(this, StoreActivity.class);
                // Index 0 preselects the unlock-all row in the store.
                store.putExtra("store_active_item", 0);
                startActivity(store);
                break;
            case R.id.tv_my_videos:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
        }
    }
}
