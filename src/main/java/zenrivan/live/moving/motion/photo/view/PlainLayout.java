/*
 * Bar holding only cancel and apply buttons, inflated from view_plain_bar into this RelativeLayout
 * with no slider; callers find those buttons by id and wire them.
 */
package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import zenrivan.live.moving.motion.photo.R;

/**
 * Bar with only the cancel and apply buttons (imgv_cancel, imgv_apply) of view_plain_bar.
 */
public class PlainLayout extends RelativeLayout {

    public PlainLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_plain_bar, this, true);
        // Full width and wrapped height, so the bar is only as tall as its buttons.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
