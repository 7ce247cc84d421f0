/*
 * Shows the edit steps of the shared photo session as a list where each step can be deleted, and
 * saves the session as a named story with a small preview. Deleting a step changes both the list
 * and the session's history, and the activity then finishes with RESULT_OK instead of
 * RESULT_CANCELED. A banner ad is loaded into a container once its laid-out size is known, and
 * only while PromoPrefs reports it as not active.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenrivan.live.moving.motion.photo.App;
import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.config.PromoPrefs;
import zenrivan.live.moving.motion.photo.editing.EditHistory;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;
import zenrivan.live.moving.motion.photo.persistance.Story;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class HistoryActivity extends AppCompatActivity {

	private static final String TAG = HistoryActivity.class.getSimpleName();

	private PromoPrefs billing;
	private RelativeLayout adContainer;
	private int adWidth;
	private int adHeight;
	/**
	 * Set by a row's delete button and read in onBackPressed to pick the result code.
	 */
	private boolean itemRemoved = false;

	/**
	 * Takes the centered square whose side is the shorter edge, e.g. 300x200 gives cropW
	 * (300-200)/2 = 50, cropH clamped from -50 to 0, and a 200x200 result.
	 */
	private Bitmap cropToSquare(Bitmap bitmap) {
		int width  = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		int newHeight = (height > width)? height - ( height - width) : height;
		int cropW = (width - height) / 2;
		cropW = (cropW < 0)? 0: cropW;
		int cropH = (height - width) / 2;
		cropH = (cropH < 0)? 0: cropH;
		return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
	}

	private void loadAd() {
		// Clearing first keeps repeated calls from onResume from stacking banners.
		adContainer.removeAllViews();

		AdView adView = new AdView(this);
		// AdSize takes dp, while addView below takes the container's measured pixels.
		int width = BitmapUtils.pxToDp(adWidth, this);
		int height = BitmapUtils.pxToDp(adHeight, this);
		adView.setAdSize(new AdSize(width, height));

		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adContainer.addView(adView, adWidth, adHeight);

		AdRequest.Builder builderWithAds = new AdRequest.Builder();
		adView.loadAd(builderWithAds.build());

		adView.setAdListener(new AdListener() {

			@Override
			public void a() {
				super.a();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Failures are only logged; the container keeps the empty AdView.
				Log.d("assss", "Error :" + errorCode);
				switch (errorCode) {
				default:
					return;
				}
			}

			@Override
			public void b() {
				super.b();
			}
		});
	}

	/**
	 * Crops to a square first, so both scale factors match for square targets, e.g. a 200x200 crop
	 * scaled to 160x160 uses 0.8 on each axis.
	 */
	public Bitmap createScaledSquare(Bitmap bitmap, int newWidth, int newHeight) {
		bitmap = cropToSquare(bitmap);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}

	public void finalSavePressed(View view) {
		Story story = new Story();
		EditText nameView = findViewById(R.id.story_name_text);
		story.name = nameView.getText().toString();
		// store a 160x160 PNG preview of the current frame
		try {
			Bitmap resizedBitmap = createScaledSquare(EditActivity.photoSession.getPreviewBitmap(), 160, 160);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			story.thumbnail = stream.toByteArray();
			// The scaled copy is only needed for its PNG bytes, so it is released right away.
			resizedBitmap.recycle();
		} catch (Exception e) {
			Log.e(TAG, "can't save preview", e);
		}

		// Saves only the steps still visible after any deletions made in this screen.
		story.setFilterStack(EditActivity.photoSession.getState().getVisibleItems());
		story.uid = Story.generateId();
		story.createdAt = new Date();
		story.save();
		// Closes through the same path as the close button, so the result still reflects
		// deletions.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (itemRemoved) {
			// at least one item was deleted
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	public void onBtnClose(View view) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		Typeface fontFunction = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/FunctionPro-Medium.otf");
		((TextView) findViewById(R.id.tv_title)).setTypeface(fontFunction);
		((TextView) findViewById(R.id.tv_close)).setTypeface(fontFunction);
		((TextView) findViewById(R.id.description_text)).setTypeface(fontFunction);
		((TextView) findViewById(R.id.save_steps_text)).setTypeface(fontFunction);
		((TextView) findViewById(R.id.story_name_text)).setTypeface(fontFunction);

		ListView view = findViewById(R.id.list_view);
		// The adapter works on the session's live history, so deletions here change the session
		// that EditActivity holds.
		HistoryAdapter adapter = new HistoryAdapter(this, R.layout.history_item, EditActivity.photoSession.getState());
		view.setAdapter(adapter);

		this.billing = PromoPrefs.getInstance();

		this.adContainer = findViewById(R.id.rl_ads);
		this.adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener makes it run once, after the first layout gives the
				// container a real size.
				adContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				adWidth = adContainer.getWidth();
				adHeight = adContainer.getHeight();
				if (!billing.isActive()) {
					loadAd();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!billing.isActive()) {
			// Before the first layout the size is still 0, and the layout listener does the first
			// load instead.
			if (adWidth > 0 && adHeight > 0) {
				loadAd();
			}
		} else {
			adContainer.setVisibility(View.GONE);
		}
	}

	public void savePressed(View view) {
		findViewById(R.id.save_view).setVisibility(View.VISIBLE);
	}

	private class HistoryAdapter extends ArrayAdapter<EffectItem> {

		/**
		 * The history the rows come from; deletions are applied here as well as to the adapter.
		 */
		private EditHistory store;
		private class ViewHolder implements View.OnClickListener {
			TextView percentView;
			TextView titleView;
			/**
			 * Rewritten in every getView because recycled rows move to other positions.
			 */
			int position;

			@Override
			public void onClick(View view) {
				EffectItem item = getItem(position);
				// Removing from the adapter and then from the history keeps the list and the
				// session in step.
				remove(item);
				store.remove(item);

				notifyDataSetChanged();
				// Marks that the history changed so onBackPressed returns RESULT_OK.
				itemRemoved = true;
			}

		}

		public HistoryAdapter(Context context, int textViewResourceId, EditHistory store) {
			super(context, textViewResourceId, store.getVisibleItems());
			this.store = store;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// disable selection
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and wired once; recycled rows reuse the holder kept in the
			// view's tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = getLayoutInflater().inflate(R.layout.history_item, parent, false);
				holder.titleView = convertView.findViewById(R.id.text);
				holder.percentView = convertView.findViewById(R.id.percentage);
				// The holder doubles as the delete listener, so the click acts on whatever
				// position it was last bound to.
				convertView.findViewById(R.id.close).setOnClickListener(holder);
				convertView.setTag(holder);

				Typeface fontFunction = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/FunctionPro-Medium.otf");
				holder.titleView.setTypeface(fontFunction);
				holder.percentView.setTypeface(fontFunction);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.position = position;
			EffectItem item = getItem(position);
			holder.titleView.setText(item.getLabel());
			holder.percentView.setText(item.getProgressText());

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// disable selection
			return false;
		}

	}

}
