package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import zenrivan.live.moving.motion.photo.R;

/**
 * Slider bar that only inflates view_alpha_bar (seekBar, center_dash, imgv_cancel, imgv_apply) at
 * full width and wrapped height; the controllers wire its views.
 */
public class AlphaLayout extends RelativeLayout {

    public AlphaLayout(Context context) {
        super(context);
        inflateView();
    }

    public void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_alpha_bar, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
