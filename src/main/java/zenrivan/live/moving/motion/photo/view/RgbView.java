/*
 * Inflates view_rgb into itself at construction and sizes itself to the parent's full width and
 * its content's height; it holds no listeners or state.
 */
package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import zenrivan.live.moving.motion.photo.R;

public class RgbView extends RelativeLayout{

    public RgbView(Context context){
        super(context);
        inflateView();
    }

    public void inflateView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_rgb, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }


}
