/*
 * Shows a crop tool. show adds a crop fragment to the host's filter container, loaded with the
 * document rendered by the pipeline using withSkipLocked, then adds a bar below it. The bar is
 * either an aspect picker whose choices come back through onAspectSelected, or, when the result
 * handler is reversed, a plain bar with the fragment fixed at 1:1. Apply copies the fragment's
 * crop, as fractions of the image, into the result handler before the host applies. dismiss
 * removes the fragment through a back-stack transaction.
 */
package zenrivan.live.moving.motion.photo.controller;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.FilterPanel;
import zenrivan.live.moving.motion.photo.crop.CropActivity;
import zenrivan.live.moving.motion.photo.crop.CropFragment;
import zenrivan.live.moving.motion.photo.crop.ImageBounds;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.pipeline.FilterPipeline;
import zenrivan.live.moving.motion.photo.transform.CropItem;
import zenrivan.live.moving.motion.photo.view.CropBarView;
import zenrivan.live.moving.motion.photo.view.PlainLayout;

public class CropController implements Presenter, CropBarView.OnCropAspectListener {

    private CropActivity activity;
    private FilterPanel host;

    private CropItem resultHandler;
    private CropFragment cropFragment;

    public CropController(CropActivity activity, FilterPanel host, CropItem resultHandler) {
        this.activity = activity;
        this.host = host;
        this.resultHandler = resultHandler;
    }

    @Override
    public void dismiss() {
        removeCropFragment();
    }

    @Override
    public void onAspectSelected(int aspectX, int aspectY) {
        // The new aspect is set first, then runCrop runs again so the fragment uses it; this needs
        // a fragment, so it works only between show and dismiss.
        cropFragment.setCropSize(aspectX, aspectY);
        cropFragment.runCrop(activity);
    }

    @Override
    public void show(Document item) {
        addCropFragment(item);
        addCropBar(item);
    }

    public RectF getRelativeCropRect() {
        RectF rect;
        if (cropFragment == null) {
            // With no fragment, all four fractions are 0.
            rect = new RectF(0f, 0f, 0f, 0f);
        } else {
            ImageBounds image = cropFragment.getImage();
            // Example: for a 1000x800 image with crop left 200, top 0, right 1000 and bottom 400,
            // the result is left 0.2, top 1 − 400/800 = 0.5, right 1 − 1.0 = 0 and bottom 0/800 =
            // 0.
            Rect cropRect = cropFragment.getCropRect();
            // Insets from the image edges as fractions of its size, flipped vertically
            rect = new RectF(
                    cropRect.left * 1.0f / image.getWidth(),
                    1.0f - cropRect.bottom * 1.0f / image.getHeight(),
                    1.0f - cropRect.right * 1.0f / image.getWidth(),
                    cropRect.top * 1.0f / image.getHeight());
        }
        return rect;
    }

    protected void addCropBar(Document item) {
        ViewGroup alpha;
        if (resultHandler.isReversed()) {
            alpha = new PlainLayout(activity);
        } else {
            alpha = new CropBarView(activity, this);
        }
        ImageView back_button = alpha.findViewById(R.id.imgv_cancel);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.deselectFilter(null);
            }
        });
        ImageView apply_button = alpha.findViewById(R.id.imgv_apply);
        apply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rect is read before applyFilter, while the fragment still holds the user's
                // crop.
                resultHandler.setCropRect(getRelativeCropRect());
                host.applyFilter(null);
            }
        });

        ViewGroup layout = host.getFilterContainer();
        layout.addView(alpha);
    }

    protected void removeCropFragment() {
        android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        // Removal is pushed onto the back stack as its own transaction rather than popping the
        // add.
        ft.remove(cropFragment);
        ft.addToBackStack(null);
        ft.commit();
        activity.getFragmentManager().executePendingTransactions();
        activity = null;
        cropFragment = null;
    }

    protected void addCropFragment(Document item) {
        cropFragment = new CropFragment();
        android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(host.getFilterContainerId(), cropFragment, "crop_fragment");
        ft.addToBackStack(null);
        ft.commit();
        // Runs the add now, so the fragment is attached before setCropSize, setBitmap and runCrop
        // reach it.
        activity.getFragmentManager().executePendingTransactions();

        if (resultHandler.isReversed()) {
            // The reversed handler gets a fixed 1:1 frame, and its plain bar offers no aspect
            // choice.
            cropFragment.setCropSize(1, 1);
        }
        cropFragment.setBitmap(FilterPipeline.forSession(item).withSkipLocked().toBitmap());
        cropFragment.runCrop(activity);
    }

}
