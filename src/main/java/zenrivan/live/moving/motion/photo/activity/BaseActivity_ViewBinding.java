/*
 * Binds BaseActivity's four view fields to views found by id under the source view, and sets them
 * back to null on unbind.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.view.GPUImageView;

public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        // A required view that is missing or of the wrong type makes the bind fail at once, not
        // later on use.
        target.mGPUView = Utils.findRequiredViewAsType(source, R.id.gpuSurface, "field 'mGPUView'", GPUImageView.class);
        target.mVGInlineControls = Utils.findRequiredViewAsType(source, R.id.inline_controls_layout, "field 'mVGInlineControls'", ViewGroup.class);
        target.mOverlayView = Utils.findRequiredViewAsType(source, R.id.overlayView, "field 'mOverlayView'", ViewGroup.class);
        target.mImgvProcess = Utils.findRequiredViewAsType(source, R.id.progress_image_view, "field 'mImgvProcess'", ImageView.class);
    }

    public void unbind() {
        // The target is set to null before the fields are cleared, so only the first unbind works;
        // any later call throws.
        BaseActivity baseActivity = target;
        if (baseActivity != null) {
            target = null;
            baseActivity.mGPUView = null;
            baseActivity.mVGInlineControls = null;
            baseActivity.mOverlayView = null;
            baseActivity.mImgvProcess = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
