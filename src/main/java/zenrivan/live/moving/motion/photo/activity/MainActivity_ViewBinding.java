/*
 * Fills nine view fields of a MainActivity from a root view, and later clears them. The
 * constructor looks up each id under the root and casts it to that field's widget type, so the
 * fields are ready as soon as it returns. unbind then nulls every field and drops the target, and
 * it may succeed only once.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zenrivan.live.moving.motion.photo.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; null afterwards marks the bindings as
   * cleared.
   */
  private MainActivity target;

  /**
   * Utils.findRequiredViewAsType fails when an id is absent from the view tree or has another
   * widget type, and the quoted field text names the field in that error. A layout change
   * therefore fails here at bind time rather than as a later null.
   */
  public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
    target = mainActivity;
    mainActivity.mRlSplash = Utils.findRequiredViewAsType(view, R.id.rl_splash, "field 'mRlSplash'", RelativeLayout.class);
    mainActivity.mGvPhoto = Utils.findRequiredViewAsType(view, R.id.gv_photo, "field 'mGvPhoto'", GridView.class);
    mainActivity.mImgvArrow = Utils.findRequiredViewAsType(view, R.id.imgv_arrow, "field 'mImgvArrow'", ImageView.class);
    mainActivity.mLvAlbumList = Utils.findRequiredViewAsType(view, R.id.lv_album_list, "field 'mLvAlbumList'", ListView.class);
    mainActivity.mTvAlbumName = Utils.findRequiredViewAsType(view, R.id.tv_album_name, "field 'mTvAlbumName'", TextView.class);
    mainActivity.mRlNativeAds = Utils.findRequiredViewAsType(view, R.id.rl_ads, "field 'mRlNativeAds'", RelativeLayout.class);
    mainActivity.mFlCustomAds = Utils.findRequiredViewAsType(view, R.id.fl_custom_ads, "field 'mFlCustomAds'", FrameLayout.class);
    mainActivity.mLlActive = Utils.findRequiredViewAsType(view, R.id.ll_active, "field 'mLlActive'", LinearLayout.class);
    mainActivity.mLlDeactive = Utils.findRequiredViewAsType(view, R.id.ll_deactive, "field 'mLlDeactive'", LinearLayout.class);
  }

  public void unbind() {
    MainActivity mainActivity = target;
    if(mainActivity != null) {
      // Cleared before the fields so that a second unbind reaches the else branch and throws.
      target = null;
      mainActivity.mRlSplash = null;
      mainActivity.mGvPhoto = null;
      mainActivity.mImgvArrow = null;
      mainActivity.mLvAlbumList = null;
      mainActivity.mTvAlbumName = null;
      mainActivity.mRlNativeAds = null;
      mainActivity.mFlCustomAds = null;
      mainActivity.mLlActive = null;
      mainActivity.mLlDeactive = null;
    } else {
      throw new IllegalStateException("Bindings already cleared.");
    }

  }
}
