/*
 * Stacks a filtered bitmap over an unfiltered preview so the filter's strength can be shown by
 * fading the top layer. Both bitmaps and the alpha are kept in fields, so the three setters can be
 * called before the views exist, while they are shown, or after they are gone. onCreateView builds
 * the views and applies whatever was stored. onDestroyView drops the view references, so later
 * setter calls only store their values until the views are built again.
 */
package zenrivan.live.moving.motion.photo.view;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the unfiltered preview with the filtered bitmap laid over it; the top layer's alpha
 * (0..255) sets how much of the filter shows.
 */
public class AlphaOverflowFragment extends Fragment {

    /**
     * Both views are null before onCreateView and after onDestroyView; every setter checks for
     * that before touching them.
     */
    private ImageView previewView;
    private ImageView bitmapView;

    private Bitmap previewBitmap;
    private Bitmap bitmap;
    /**
     * Starts at 255, fully opaque, so the filtered layer hides the preview completely until
     * setAlpha is called.
     */
    private int alpha = 255;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The FrameLayout puts both full-size children at the same spot, and FIT_CENTER scales
        // each bitmap the same way, so the two images line up pixel for pixel when they share a
        // size.
        FrameLayout layout = new FrameLayout(inflater.getContext());
        previewView = new ImageView(inflater.getContext());
        bitmapView = new ImageView(inflater.getContext());
        previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bitmapView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so it is drawn above previewView; its alpha therefore decides how much of
        // the preview shows through.
        layout.addView(bitmapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Bitmaps handed over before the views existed are shown now.
        previewView.setImageBitmap(previewBitmap);
        bitmapView.setImageBitmap(bitmap);
        // Without this, alpha set before the view existed would be lost and the top layer would
        // show at full strength.
        bitmapView.setImageAlpha(alpha);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references stops the setters from writing into views that are no longer on
        // screen.
        previewView = null;
        bitmapView = null;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
        if (previewView != null) {
            previewView.setImageBitmap(previewBitmap);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmapView != null) {
            bitmapView.setImageBitmap(bitmap);
        }
    }

    /**
     * The value goes to ImageView.setImageAlpha, whose range is 0 (filtered layer invisible) to
     * 255 (fully opaque).
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (bitmapView != null) {
            bitmapView.setImageAlpha(alpha);
        }
    }
}
