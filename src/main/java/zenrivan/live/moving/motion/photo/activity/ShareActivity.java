/*
 * Plays an exported video, shares it to one of three fixed apps or through the system chooser, and
 * asks for a rating on resume. onCreate binds the views and reads a parent flag and the video path
 * from string extras. It then points the player at that path, and the flag picks both the close
 * icon and what handleBack does. Each share action registers the path in MediaStore to get a
 * content Uri for EXTRA_STREAM. checkRating keeps a resume counter in default shared preferences.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import zenrivan.live.moving.motion.photo.App;
import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.view.RatingDialog;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;

public class ShareActivity extends Activity implements EasyVideoCallback {
    @BindView(R.id.evp_player)
    EasyVideoPlayer mEvpPlayer;
    @BindView(R.id.imgv_cancel)
    ImageView mImgvCancel;
    @BindView(R.id.imgv_share_facebook)
    ImageView mImgvShareFacebook;
    @BindView(R.id.imgv_share_twitter)
    ImageView mImgvShareTwitter;
    @BindView(R.id.imgv_share_instagram)
    ImageView mImgvShareInstagram;
    @BindView(R.id.imgv_share_more)
    ImageView mImgvShareMore;
    @BindView(R.id.btn_play)
    ImageButton mBtnPlay;

    /**
     * 0 makes back open MainActivity; any other value just finishes.
     */
    private int parentActivity;
    private String sharePath, imagePath;
    private int startCount, parentActivityId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);

        // Integer.parseInt throws NumberFormatException for a null or non-numeric extra. "0"
        // selects the home icon and "1" the back icon.
        parentActivity = Integer.parseInt(getIntent().getExtras().getString("parent_activity"));

        if(parentActivity == 0) {
            mImgvCancel.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        }else
            mImgvCancel.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));

        sharePath = getIntent().getExtras().getString("share_path");
        // One path serves as the player source and, through imagePath, as the file stored in
        // MediaStore.
        imagePath = sharePath;
        parentActivityId = Integer.parseInt(getIntent().getExtras().getString("parent_activity"));
        mEvpPlayer = findViewById(R.id.evp_player);
        mEvpPlayer.setCallback(this);
        mEvpPlayer.setSource(Uri.parse(sharePath));
    }

    /**
     * Uses PackageManager's launch intent as an install check. When it is non-null, ACTION_SEND is
     * restricted by setPackage to that app; when it is null, the market details page for the same
     * package opens instead.
     */
    private void shareToApp(String packageName, String videoPath){
        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if(launchIntent != null){
            Intent shareIntent =new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(packageName);

            // The exported video is registered in MediaStore, and the content Uri it gets is the
            // stream, as the chooser under "more" sends it.
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, videoPath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));

            shareIntent.setType("video/*");
            startActivity(shareIntent);
        }else{
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            storeIntent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(storeIntent);
        }
    }

    @Override
    public void b(EasyVideoPlayer player) {
        mBtnPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(EasyVideoPlayer player) {
        mBtnPlay.setVisibility(View.INVISIBLE);
    }

    /**
     * These remaining EasyVideoCallback methods are empty, so their player events and errors are
     * ignored here.
     */
    @Override
    public void c(EasyVideoPlayer player) {

    }

    @Override
    public void d(EasyVideoPlayer player) {

    }

    @Override
    public void e(EasyVideoPlayer player) {

    }

    @Override
    public void a(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void b(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    private void closeActivity() {
        finish();
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task, this one
        // included, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onBuffering(int progress) {

    }

    /**
     * Shared by the back key and the cancel icon, so both always act the same.
     */
    public void handleBack(){
        if(parentActivity == 0) {
            openMainActivity();
        }else
            closeActivity();
    }

    /**
     * Dispatches on view id. The three named targets all receive imagePath, which equals
     * sharePath.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_cancel:
                handleBack();
                break;
            case R.id.imgv_share_facebook:
                shareToApp("com.facebook.katana", imagePath);
                break;

            case R.id.imgv_share_instagram:
                shareToApp("com.instagram.android", imagePath);
                break;

            case R.id.imgv_share_twitter:
                shareToApp("com.twitter.android", imagePath);
                break;

            case R.id.imgv_share_more:
                mEvpPlayer.h();
                ContentValues postValues = new ContentValues(4);
                postValues.put(MediaStore.Video.Media.TITLE, "My Video");
                // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000: 5,000 ms
                // becomes 5.
                postValues.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                postValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                postValues.put(MediaStore.Video.Media.DATA, sharePath);

                // The video is registered in MediaStore before the chooser opens, and the content
                // Uri it gets is the stream receivers can open.
                Uri videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, postValues);

                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

                startActivity(Intent.createChooser(shareIntent, "Share using"));

                break;
            case R.id.btn_play:
                mBtnPlay.setVisibility(View.INVISIBLE);
                mEvpPlayer.f();
                break;
        }
    }

    /**
     * While rating_pref stays 0, the dialog shows at count 0, skips counts 1 to 3, and shows on
     * every resume from count 4 on. Any other rating value stops it. The counter rises on each
     * call and commit writes it synchronously.
     */
    public void checkRating(){
        startCount = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt("count_start_pref", 0);
        int rating = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt("rating_pref", 0);
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        if(rating == 0){
            if(startCount == 0 || startCount > 3) {
                new RatingDialog(this).show(1);
            }
        }
        startCount++;
        editor.putInt("count_start_pref", startCount);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a share target also counts.
        checkRating();
    }
}
