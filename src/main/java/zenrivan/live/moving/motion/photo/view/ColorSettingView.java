/*
 * Shows four channel buttons (all, red, green, blue) and reports the chosen channel to a listener.
 * setListener inflates the layout and registers the buttons. A click maps the button's string tag
 * to a ColorSet, swaps the four indicator images so only the chosen one shows its on drawable, and
 * forwards the ColorSet. With a null listener, clicks only update the images.
 */
package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.curve.Curve.ColorSet;

import java.util.ArrayList;
import java.util.List;

public class ColorSettingView extends RelativeLayout implements View.OnClickListener {

    private List<View> colorButtons;
    private OnColorSelectListener listener;

    public ColorSettingView(Context context, OnColorSelectListener listener){
        super(context);
        setListener(listener);
    }

    public interface OnColorSelectListener {
        void onColorSelected(ColorSet color);
    }

    /**
     * The mapping has two steps: the tag picks an int code, then the code picks the ColorSet. A
     * tag matching none of the four names leaves the code at 0, which falls to the default, so
     * "cyan" yields ALL. A null tag makes the string switch throw NullPointerException.
     */
    protected ColorSet parseChannel(String colorSetString) {
        ColorSet color = null;
        int switchString = 0;

        switch (colorSetString) {
            case "all":
                switchString = 1000;
                break;
            case "red":
                switchString = 1;
                break;
            case "green":
                switchString = 2;
                break;
            case "blue":
                switchString = 3;
                break;
        }

        switch (switchString) {
            case 1000:
                color = ColorSet.ALL;
                break;
            case 1:
                color = ColorSet.RED;
                break;
            case 2:
                color = ColorSet.GREEN;
                break;
            case 3:
                color = ColorSet.BLUE;
                break;
            default:
                color = ColorSet.ALL;
                break;
        }

        return color;
    }

    public void notifyChannel(ColorSet color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    /**
     * Besides storing the listener, each call inflates view_color_setting into this layout and
     * rebuilds the button list, so it is also the view's setup step from the constructor. Only the
     * first button, all, starts selected.
     */
    public void setListener(OnColorSelectListener newListener) {
        listener = newListener;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_setting, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        colorButtons = new ArrayList<View>() {{
            add(findViewById(R.id.colorAll));
            add(findViewById(R.id.colorRed));
            add(findViewById(R.id.colorGreen));
            add(findViewById(R.id.colorBlue));
        }};

        for (View button : colorButtons) {
            button.setOnClickListener(this);
        }

        colorButtons.get(0).setSelected(true);

    }

    @Override
    public void onClick(View v) {
        ColorSet set = parseChannel((String) v.getTag());
        ImageView allImage = findViewById(R.id.all_image_view);
        ImageView redImage = findViewById(R.id.red_image_view);
        ImageView greenImage = findViewById(R.id.green_image_view);
        ImageView blueImage = findViewById(R.id.blue_image_view);

        // Exactly one channel equals set, so one image gets its on drawable and the other three
        // are reset to off.
        int allDrawable = set == ColorSet.ALL ? R.drawable.color_all_on : R.drawable.color_all_off;
        int redDrawable = set == ColorSet.RED ? R.drawable.color_red_on : R.drawable.color_red_off;
        int greenDrawable = set == ColorSet.GREEN ? R.drawable.color_green_on : R.drawable.color_green_off;
        int blueDrawable = set == ColorSet.BLUE ? R.drawable.color_blue_on : R.drawable.color_blue_off;

        allImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), allDrawable));
        redImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), redDrawable));
        greenImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), greenDrawable));
        blueImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), blueDrawable));

        // The tag is parsed a second time here and gives the same ColorSet as set above.
        notifyChannel(parseChannel((String) v.getTag()));
    }

}
