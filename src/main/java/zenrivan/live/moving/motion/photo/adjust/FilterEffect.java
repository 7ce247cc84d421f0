/*
 * A slider effect whose GPU filter group chains one filter from each provider, in array order, all
 * created with the same context. Progress starts at 100, and intensity is fixed at construction.
 * attach shows an AlphaOverflowController for the document and release dismisses it, so release
 * needs an earlier attach. loadFromJson reads nothing.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;

import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.filter.FilterProvider;
import zenrivan.live.moving.motion.photo.controller.AlphaOverflowController;
import zenrivan.live.moving.motion.photo.editing.Document;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONObject;

public class FilterEffect extends SliderTool {

    protected AlphaOverflowController filterTask;
    protected FilterProvider[] filters;
    private int intensity;

    public FilterEffect(int index, int intensity, String title, String identifier, String subtitle, FilterProvider[] filters) {
        this(index, intensity, title, identifier, filters);
        this.subtitle = subtitle;
    }

    public FilterEffect(int index, int intensity, String title, String identifier, FilterProvider[] filters) {
        this.index = index;
        this.label = title;
        this.identifier = identifier;
        this.intensity = intensity;
        // Only the array is new; the FilterProvider objects are shared with the caller.
        this.filters = filters.clone();
        this.progress = 100;
    }

    public FilterEffect(int index, String title, String identifier, FilterProvider[] filters) {
        this(index, 0, title, identifier, filters);
    }

    /**
     * The four-argument constructor sets intensity to 0, so intensity, progress and the unlock
     * requirement are then restored from the source. view and listener are shared.
     */
    private FilterEffect(FilterEffect source) {
        this(source.index, source.label, source.identifier, source.filters);
        this.view = source.view;
        this.listener = source.listener;
        this.progress = source.progress;
        this.intensity = source.intensity;
        this.unlockRequirement = source.unlockRequirement;
    }

    @Override
    public EffectItem copy() {
        return new FilterEffect(this);
    }

    @Override
    public GPUImageFilterGroup createGpuFilter(Context context) {
        final GPUImageFilterGroup group = new GPUImageFilterGroup();
        // An empty provider array gives an empty group. Each call asks the providers for new
        // filter instances.
        for (final FilterProvider filterProvider : filters) {
            group.addFilter(filterProvider.createFilter(context));
        }
        return group;
    }

    @Override
    public void setValue(int value) {
        this.progress = value;
    }

    @Override
    public void attach(BaseActivity activity, Document document) {
        filterTask = new AlphaOverflowController(activity, activity, this);
        filterTask.show(document);
    }

    @Override
    public void loadFromJson(final JSONObject json) {

    }

    @Override
    public void release() {
        // Throws NullPointerException if attach was not called first or release already ran.
        filterTask.dismiss();
        filterTask = null;
    }

    @Override
    public String getLabel() {
        return "FILTER: " + label;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int getValue() {
        return progress;
    }

    public int getIntensity() {
        return intensity;
    }
}
