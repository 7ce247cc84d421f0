/*
 * Extends the base binding: the super call binds the four shared views, then this binding fills
 * the four fields used only by the crop screen.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import zenrivan.live.moving.motion.photo.R;

public class CropActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Kept as a CropActivity so the subclass's own fields can be assigned.
     */
    private CropActivity target;

    public CropActivity_ViewBinding(CropActivity target, View source) {
        super(target, source);
        this.target = target;
        // These lookups run after the base ones, so a missing shared view fails before any of
        // these.
        target.mBtnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'mBtnNext'", Button.class);
        target.filterList = Utils.findRequiredViewAsType(source, R.id.transformation_list, "field 'filterList'", LinearLayout.class);
        target.loadingPanel = Utils.findRequiredViewAsType(source, R.id.loading_panel, "field 'loadingPanel'", ViewGroup.class);
        target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    }
}
