/*
 * Edits one red, green or blue channel of a color tool at a time with a single seek bar. show
 * builds an RgbView in the host's filter container; the three channel buttons switch which channel
 * the bar reads and writes. Each bar move stores the value on the selected channel and asks the
 * host to render. The chosen channel lives in a field, so a later show reopens on it; dismiss only
 * empties the container.
 */
package zenrivan.live.moving.motion.photo.controller;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.FilterPanel;
import zenrivan.live.moving.motion.photo.adjust.ColorTool;
import zenrivan.live.moving.motion.photo.crop.CropActivity;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.view.RgbView;

public class ColorController implements Presenter {

    private CropActivity activity;
    private FilterPanel host;

    private ColorTool colorEffect;
    private RgbView colorLayout;

    /**
     * Starts on red and outlives each bar, since addColorBar reuses it instead of resetting it.
     */
    private ColorTool.ColorChannel selectedChannel = ColorTool.ColorChannel.RED;

    public ColorController(CropActivity activity, FilterPanel host, ColorTool colorEffect) {
        this.activity = activity;
        this.host = host;
        this.colorEffect = colorEffect;
    }

    /**
     * Only usable once addColorBar has made colorLayout, since it reads views from it.
     */
    private void selectChannel(ColorTool.ColorChannel channel) {
        selectedChannel = channel;
        ImageView redImage = colorLayout.findViewById(R.id.red_image_view);
        ImageView greenImage = colorLayout.findViewById(R.id.green_image_view);
        ImageView blueImage = colorLayout.findViewById(R.id.blue_image_view);
        // Each call decodes all three icons again: the on image for the chosen channel and the off
        // image for the other two.
        redImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), channel == ColorTool.ColorChannel.RED ? R.drawable.color_red_on : R.drawable.color_red_off));
        greenImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), channel == ColorTool.ColorChannel.GREEN ? R.drawable.color_green_on : R.drawable.color_green_off));
        blueImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), channel == ColorTool.ColorChannel.BLUE ? R.drawable.color_blue_on : R.drawable.color_blue_off));

        SeekBar seekBar = colorLayout.findViewById(R.id.seekBar);
        // Once the listener is attached, this setProgress fires onProgressChanged only if the
        // progress actually changes, and then writes the new channel's own value back to it and
        // renders once. For example, with red at 30 and green at 70, tapping green moves the bar
        // to 70 and stores 70 on green again.
        seekBar.setProgress(colorEffect.getChannelValue(selectedChannel));
    }

    private void clearFilterContainer() {
        ViewGroup layout = host.getFilterContainer();
        layout.removeAllViews();
    }

    @Override
    public void dismiss() {
        clearFilterContainer();
    }

    @Override
    public void show(Document item) {
        addColorBar(item);
    }

    public void addColorBar(Document item) {
        // Kept in a field because selectChannel later reads its icons and seek bar from the
        // channel buttons' listeners.
        colorLayout = new RgbView(activity);
        SeekBar seekBar = colorLayout.findViewById(R.id.seekBar);
        // The remembered channel's icons and value are set before the listener is attached, so
        // opening the bar neither writes a channel value nor releases the filters.
        selectChannel(selectedChannel);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // selectedChannel is read when the event fires, so moves go to whichever channel
                // was picked last.
                colorEffect.setChannelValue(selectedChannel, progress);
                host.renderFilters();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ImageView back_button = colorLayout.findViewById(R.id.imgv_cancel);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.deselectFilter(null);
            }
        });
        ImageView apply_button = colorLayout.findViewById(R.id.imgv_apply);
        apply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.applyFilter(null);
            }
        });

        // The channel buttons only call selectChannel; the effect changes only if the resulting
        // progress change reaches the listener above.
        final LinearLayout btnRed = colorLayout.findViewById(R.id.btn_red);
        final LinearLayout btnGreen = colorLayout.findViewById(R.id.btn_green);
        final LinearLayout btnBlue = colorLayout.findViewById(R.id.btn_blue);
        btnRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel(ColorTool.ColorChannel.RED);
            }
        });
        btnGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel(ColorTool.ColorChannel.GREEN);
            }
        });
        btnBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel(ColorTool.ColorChannel.BLUE);
            }
        });

        // The bar is added next to whatever the container already holds; dismiss removes every
        // child.
        ViewGroup layout = host.getFilterContainer();
        layout.addView(colorLayout);
    }

}
