/*
 * Drives a slider tool with a layered preview. show first adds a bar with a seek bar, cancel and
 * apply buttons to the host's filter container, then adds a fragment that holds two renders of the
 * document's preview bitmap. Each slider move sets the fragment's alpha, stores the value on the
 * effect and asks the host to render filters. dismiss pops the fragment off the back stack and
 * then empties the container, so it relies on the fragment's add being the newest back-stack
 * entry.
 */
package zenrivan.live.moving.motion.photo.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.FilterPanel;
import zenrivan.live.moving.motion.photo.adjust.FilterEffect;
import zenrivan.live.moving.motion.photo.adjust.SliderTool;
import zenrivan.live.moving.motion.photo.crop.CropActivity;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.pipeline.FilterPipeline;
import zenrivan.live.moving.motion.photo.view.AlphaLayout;
import zenrivan.live.moving.motion.photo.view.AlphaOverflowFragment;

public class AlphaOverflowController implements Presenter {

    private CropActivity activity;
    private FilterPanel host;

    private SliderTool effect;
    /**
     * Set by addOverflowFragment and cleared by removeOverflowFragment; the slider listener writes
     * its alpha, so it must exist whenever the slider can move.
     */
    private AlphaOverflowFragment overflowFragment;

    public AlphaOverflowController(CropActivity activity, FilterPanel host, SliderTool effect) {
        this.activity = activity;
        this.host = host;
        this.effect = effect;
    }


    private void clearFilterContainer() {
        ViewGroup layout = host.getFilterContainer();
        layout.removeAllViews();
    }

    @Override
    public void dismiss() {
        removeOverflowFragment();
        clearFilterContainer();
    }

    @Override
    public void show(Document item) {
        addAlphaBar(item);
        addOverflowFragment(item);
    }

    protected void removeOverflowFragment() {
        // Popping reverses the add transaction that addOverflowFragment put on the back stack; the
        // immediate variant finishes before dismiss clears the container.
        activity.getFragmentManager().popBackStackImmediate();
        activity = null;
        overflowFragment = null;
    }

    public void addOverflowFragment(Document item) {
        overflowFragment = new AlphaOverflowFragment();
        android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(host.getFilterContainerId(), overflowFragment, "overflow_fragment");
        ft.addToBackStack(null);
        ft.commit();
        // commit only schedules the add; running pending transactions now attaches the fragment
        // before its bitmaps are set below.
        activity.getFragmentManager().executePendingTransactions();

        // Both renders below are built from the same preview bitmap with the same size limit.
        int maxDimension = item.getMaxDimension();
        // The preview underneath shows the filter at value 0, or the plain image
        if (effect instanceof FilterEffect && ((FilterEffect) effect).getIntensity() > 0) {
            // The value-0 setting goes on the object returned by copy, leaving effect itself at
            // the value the slider edits.
            FilterEffect clone = (FilterEffect) effect.copy();
            clone.setValue(0);
            overflowFragment.setPreviewBitmap(
                    FilterPipeline.forSessionWithSize(item.getPreviewBitmap(), maxDimension).withExtraItem(clone).toBitmap());
        } else {
            overflowFragment.setPreviewBitmap(item.getPreviewBitmap());
        }

        // The second render applies the live effect itself at its current value, not a copy.
        overflowFragment.setBitmap(
                FilterPipeline.forSessionWithSize(item.getPreviewBitmap(), maxDimension).withExtraItem(effect).toBitmap());
    }

    public void addAlphaBar(Document item) {
        AlphaLayout alpha = new AlphaLayout(activity);
        SeekBar seekBar = alpha.findViewById(R.id.seekBar);
        // Progress is set before the listener is attached, so the initial value triggers neither
        // setAlpha on the not-yet-created fragment nor renderFilters.
        seekBar.setProgress(effect.getValue());
        // The center dash stays visible only when the starting value is exactly 50; later slider
        // moves do not change it.
        if (effect.getValue() != 50) {
            View centerDash = alpha.findViewById(R.id.center_dash);
            if (centerDash != null) {
                centerDash.setVisibility(View.INVISIBLE);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress maps linearly onto alpha: progress 50 gives (int) 127.5 = 127, and
                // progress 100 gives 255.
                overflowFragment.setAlpha((int)(progress / 100.0f * 255.0f));
                // The value is stored before renderFilters, so the render uses the new value.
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
