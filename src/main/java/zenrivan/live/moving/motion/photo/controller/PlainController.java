/*
 * Shows a bar with only cancel and apply buttons in the host's filter container and passes each
 * press on to the host. dismiss empties the container.
 */
package zenrivan.live.moving.motion.photo.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.FilterPanel;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.crop.CropActivity;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.view.PlainLayout;

public class PlainController implements Presenter {

    private CropActivity activity;
    private FilterPanel host;

    private EffectItem adjustment;

    public PlainController(CropActivity activity, FilterPanel host, EffectItem adjustment) {
        this.activity = activity;
        this.host = host;
        this.adjustment = adjustment;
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
        addPlainBar(item);
    }

    public void addPlainBar(Document item) {
        // The bar is added next to whatever the container already holds, and dismiss removes every
        // child, not just this bar.
        ViewGroup alpha = new PlainLayout(activity);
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

        ViewGroup layout = host.getFilterContainer();
        layout.addView(alpha);
    }

}
