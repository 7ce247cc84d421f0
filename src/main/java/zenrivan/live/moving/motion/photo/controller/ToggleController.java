/*
 * Edits a crop effect that has a value and two on/off flags. show adds an EffectView bar and
 * renders filters once. The bar's mirror and flip actions, arriving through EffectListener, invert
 * the enabled and highlighted flags, and the seek bar sets the value; each change is followed by
 * refreshFilters. dismiss only empties the container.
 */
package zenrivan.live.moving.motion.photo.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.FilterPanel;
import zenrivan.live.moving.motion.photo.adjust.CropEffect;
import zenrivan.live.moving.motion.photo.crop.CropActivity;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.view.EffectView;

public class ToggleController implements Presenter, EffectView.EffectListener {

    private CropActivity activity;
    private FilterPanel host;

    private Document item;
    private CropEffect toggleEffect;

    public ToggleController(CropActivity activity, FilterPanel host, CropEffect toggleEffect) {
        this.activity = activity;
        this.host = host;
        this.toggleEffect = toggleEffect;

    }

    /**
     * Shared by onMirror and onFlip, so both flag changes refresh the same way.
     */
    private void refresh() {
        host.refreshFilters();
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
        addEffectBar(item);
        // Showing calls renderFilters, while slider and toggle changes call refreshFilters.
        host.renderFilters();
    }

    @Override
    public void onMirror() {
        // Each call inverts the flag, so two taps restore the starting state.
        toggleEffect.setEnabled(!toggleEffect.isEnabled());
        refresh();
    }

    public void addEffectBar(Document item) {
        this.item = item;
        EffectView alpha = new EffectView(activity, this);
        SeekBar seekBar = alpha.findViewById(R.id.seekBar);
        // Set before the listener is attached, so the initial value does not trigger
        // refreshFilters.
        seekBar.setProgress(toggleEffect.getValue());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                toggleEffect.setValue(progress);
                host.refreshFilters();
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

        ViewGroup filterPanel = host.getFilterContainer();
        filterPanel.addView(alpha);
    }

    @Override
    public void onFlip() {
        // Inverts the highlighted flag independently of the enabled flag that onMirror toggles.
        toggleEffect.setHighlighted(!toggleEffect.isHighlighted());
        refresh();
    }

}
