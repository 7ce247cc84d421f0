package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.util.AttributeSet;

import zenrivan.live.moving.motion.photo.activity.ScaleCallback;

/**
 * The library's GL surface with the screen's scale callback and a size that follows the image.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    public ScaleCallback listener;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The surface takes the image's aspect ratio, fitted into the space it is given.
     */
    public void setImageSize(int width, int height) {
        setRatio((float) width / height);
    }
}
