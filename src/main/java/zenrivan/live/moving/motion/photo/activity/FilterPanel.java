package zenrivan.live.moving.motion.photo.activity;

import android.view.View;
import android.view.ViewGroup;

import zenrivan.live.moving.motion.photo.adjust.EffectItem;

/**
 * The screen that hosts the live filter: effects report to it, and controllers place their bars
 * and fragments in its containers.
 */
public interface FilterPanel {
    ViewGroup getFilterContainer();

    /**
     * Id of the container that holds the controllers' fragments.
     */
    int getFilterContainerId();

    void renderFilters();

    void refreshFilters();

    void deselectFilter(View view);

    void applyFilter(View view);

    void selectFilter(EffectItem item);
}
