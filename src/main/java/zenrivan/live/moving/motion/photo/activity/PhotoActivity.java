/*
 * Shows one album's photos in a portrait grid and opens the crop screen for a chosen photo.
 * onCreate reads the album from the launching intent, sorts its members and hands them to
 * PhotoAdapter together with this activity. It also titles the screen with the album name.
 * openCrop starts CropActivity with a photo's file Uri, and the back row and the back key both
 * just finish.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.adapter.PhotoAdapter;
import zenrivan.live.moving.motion.photo.editing.Member;
import zenrivan.live.moving.motion.photo.editing.MemberGroup;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PhotoActivity extends Activity implements View.OnClickListener {

	private GridView photoGrid;
	private PhotoAdapter adapter;
	private LinearLayout backButton;
	private MemberGroup album;
	private Vector<Member> photos;
    
    /**
     * Delegates to Member.compareTo, so the grid order is whatever that ordering defines.
     */
    private class PhotoDateComparator implements Comparator<Member> {
        @Override
        public int compare(Member p1, Member p2) {
            return p1.compareTo(p2);
        }
    }

    public void openCrop(Member photo) {
        Intent intent = new Intent(this, CropActivity.class);
        // The member key is used as a file path, and CropActivity receives it as a file Uri in the
        // intent data.
        intent.setData(Uri.fromFile(new File(photo.getKey())));
        startActivity(intent);
    }
    
	@Override
	public void onBackPressed() {
		finish();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
    	backButton = findViewById(R.id.ll_back);
    	backButton.setOnClickListener(this);
 
    	// The extras must exist and hold a MemberGroup under this key: getExtras returns null when
    	// none were sent, and the cast fails for any other type.
    	album = (MemberGroup)getIntent().getExtras().getSerializable("PHONE_ALBUM");
    	photos = (album.getMembers());
    	
    	// Sorted before the adapter is built, so the grid's first layout already shows the final
    	// order.
    	Collections.sort(photos, new PhotoDateComparator());

    	photoGrid = findViewById(R.id.gv_photo_container);
    	adapter = new PhotoAdapter(PhotoActivity.this,photos,this);
    	photoGrid.setAdapter(adapter);
    	
    	// One loaded font instance serves both the title and the back label.
    	Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FunctionPro-Medium.otf");
    	TextView tv_title = findViewById(R.id.tv_title);
    	tv_title.setTypeface(font);
    	tv_title.setText(album.getName());
    	
    	TextView tv_back = findViewById(R.id.tv_back);
    	tv_back.setTypeface(font);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
}
