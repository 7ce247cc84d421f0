/*
 * Shows one seek bar for a slider tool, with cancel and apply, in the host's filter container.
 * Each slider move stores the value on the tool and asks the host to render; dismiss empties the
 * container. It adds no fragment and needs only a Context, and its fields are protected for
 * subclasses.
 */
package zenrivan.live.moving.motion.photo.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.FilterPanel;
import zenrivan.live.moving.motion.photo.adjust.SliderTool;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.view.AlphaLayout;

public class SeekBarController implements Presenter {

    /**
     * Used only to build the AlphaLayout.
     */
    protected Context context;
    protected FilterPanel host;

    protected SliderTool effect;

    public SeekBarController(Context context, FilterPanel host, SliderTool effect) {
        this.context = context;
        this.host = host;
        this.effect = effect;
    }

    @Override
    public void dismiss() {
        ViewGroup layout = host.getFilterContainer();
        layout.removeAllViews();
    }

    @Override
    public void show(Document item) {
        addSeekBar(item);
    }

    protected void addSeekBar(Document item) {
        AlphaLayout alpha = new AlphaLayout(context);
        SeekBar seekBar = alpha.findViewById(R.id.seekBar);
        // Progress is set before the listener exists, so opening the bar does not call
        // renderFilters.
        seekBar.setProgress(effect.getValue());
        // The dash is hidden only when the starting value is not 50, and it stays that way while
        // sliding.
        if (effect.getValue() != 50) {
            View centerDash = alpha.findViewById(R.id.center_dash);
            if (centerDash != null) {
                centerDash.setVisibility(View.INVISIBLE);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The value is stored before renderFilters, so the render follows the new value.
                effect.setValue(progress);
                host.renderFilters();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ImageView back_button = alpha.findViewById(R.id.imgv_cancel);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and apply both hand control back to the host with a null argument.
                host.deselectFilter(null);
            }
        });
        ImageView apply_button = alpha.findViewById(R.id.imgv_apply);
        apply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.applyFilter(null);
            }
        });

        ViewGroup layout = host.getFilterContainer();
        layout.addView(alpha);
    }


}
