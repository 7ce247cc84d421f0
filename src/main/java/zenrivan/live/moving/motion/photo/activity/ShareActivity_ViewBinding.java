/*
 * Binds seven ShareActivity view fields from a root view and nulls them on unbind.
 * ButterKnife.bind in ShareActivity finds this class by the activity's name plus _ViewBinding.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zenrivan.live.moving.motion.photo.R;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * Each lookup throws if the id is absent or of another type, naming the field from its quoted
   * text; evp_player must be an EasyVideoPlayer.
   */
  public ShareActivity_ViewBinding(ShareActivity shareActivity, View view) {
    target = shareActivity;
    shareActivity.mImgvCancel = Utils.findRequiredViewAsType(view, R.id.imgv_cancel, "field 'mImgvCancel'", ImageView.class);
    shareActivity.mImgvShareFacebook = Utils.findRequiredViewAsType(view, R.id.imgv_share_facebook, "field 'mImgvShareFacebook'", ImageView.class);
    shareActivity.mImgvShareTwitter = Utils.findRequiredViewAsType(view, R.id.imgv_share_twitter, "field 'mImgvShareTwitter'", ImageView.class);
    shareActivity.mImgvShareInstagram = Utils.findRequiredViewAsType(view, R.id.imgv_share_instagram, "field 'mImgvShareInstagram'", ImageView.class);
    shareActivity.mImgvShareMore = Utils.findRequiredViewAsType(view, R.id.imgv_share_more, "field 'mImgvShareMore'", ImageView.class);
    shareActivity.mEvpPlayer = Utils.findRequiredViewAsType(view, R.id.evp_player, "field 'mEvpPlayer'", EasyVideoPlayer.class);
    shareActivity.mBtnPlay = Utils.findRequiredViewAsType(view, R.id.btn_play, "field 'mBtnPlay'", ImageButton.class);
  }

  public void unbind() {
    ShareActivity shareActivity = target;
    if(shareActivity != null) {
      // The target is cleared first, so a second unbind throws instead of nulling again.
      target = null;
      shareActivity.mImgvCancel = null;
      shareActivity.mImgvShareFacebook = null;
      shareActivity.mImgvShareTwitter = null;
      shareActivity.mImgvShareInstagram = null;
      shareActivity.mImgvShareMore = null;
      shareActivity.mEvpPlayer = null;
      shareActivity.mBtnPlay = null;
    } else {
      throw new IllegalStateException("Bindings already cleared.");
    }

  }
}
