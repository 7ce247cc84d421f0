/*
 * Adjusts tint from a single slider value where 50 is neutral: below it lowLut is applied and from
 * 50 up highLut, with the intensity rising linearly toward 0 or 100. createGpuFilter builds a
 * one-filter group at the current value; after that setValue updates the same filter through
 * applyLut instead of rebuilding, swapping the table only when the value crosses 50. release
 * dismisses the controller from attach and recycles both cached tables, so it expects both of
 * those to have run.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;
import android.graphics.Bitmap;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.controller.SeekBarController;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.json.JSONObject;

public class TintTool extends SliderTool {
    private SeekBarController loader = null;
    private GPUImageFilterGroup gpuFilterGroup = null;
    private Bitmap lowLut = null;
    private Bitmap highLut = null;
    /**
     * The value the live filter was last set to; applyLut does nothing while it equals progress.
     */
    private int lastValue;

    public TintTool(int index, String identifier) {
        this.index = index;
        this.label = "TINT";
        this.identifier = identifier;
        this.progress = 50;
        this.lastValue = this.progress;
        this.layoutRes = R.layout.view_transformation_item;
    }

    public TintTool(int index, String identifier, String category) {
        this(index, identifier);
        this.subtitle = category;
    }

    /**
     * Delegation sets lastValue to 50 before progress is copied, but the copy has no filter group,
     * so createGpuFilter resets lastValue first.
     */
    private TintTool(TintTool tintTool) {
        this(tintTool.index, tintTool.identifier);
        this.view = tintTool.view;
        this.listener = tintTool.listener;
        this.progress = tintTool.progress;
        this.subtitle = tintTool.subtitle;
    }

    private void applyLut() {
        // The lookup image only changes when the value crosses the midpoint of 50
        if (this.gpuFilterGroup != null && this.lastValue != this.progress) {
            // Only the group's first filter exists, the one added in createGpuFilter.
            GPUImageLookupFilter lookupFilter = (GPUImageLookupFilter) this.gpuFilterGroup.getFilters().get(0);
            if (this.progress >= 50) {
                if (this.lastValue < 50) {
                    lookupFilter.setBitmap(this.highLut.copy(this.highLut.getConfig(), false));
                }
                // Example: 50 to 80 swaps in highLut at 30 * 2 / 100 = 0.6; 80 to 90 only sets
                // 0.8.
                lookupFilter.setIntensity((this.progress - 50) * 2.0f / 100.0f);
            } else {
                if (this.lastValue >= 50) {
                    lookupFilter.setBitmap(this.lowLut.copy(this.lowLut.getConfig(), false));
                }
                lookupFilter.setIntensity((100 - (this.progress * 2)) / 100.0f);
            }
            this.lastValue = this.progress;
        }
    }

    public TintTool copyTint() {
        return new TintTool(this);
    }

    public Duplicable copy() {
        return copyTint();
    }

    public GPUImageFilterGroup createGpuFilter(Context resource) {
        // Unlocked, an existing group is destroyed and rebuilt from progress; locked, it is reused
        // unchanged.
        if (!isLocked()) {
            if (this.gpuFilterGroup != null) {
                this.gpuFilterGroup.destroy();
                this.gpuFilterGroup = null;
            }
        }
        if (this.gpuFilterGroup == null) {
            this.gpuFilterGroup = new GPUImageFilterGroup();
            // Tables load once and stay cached across rebuilds until release recycles them.
            if (this.lowLut == null) {
                this.lowLut = BitmapUtils.loadBitmap(resource, "adjust/adjust_tint_green_lookup.png");
            }
            if (this.highLut == null) {
                this.highLut = BitmapUtils.loadBitmap(resource, "adjust/adjust_tint_purple_lookup.png");
            }
            GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
            if (this.progress < 50) {
                // The filter receives its own immutable copy, so recycling the cached table does
                // not touch it.
                lookupFilter.setBitmap(this.lowLut.copy(this.lowLut.getConfig(), false));
                lookupFilter.setIntensity((100 - (this.progress * 2)) / 100.0f);
            } else {
                lookupFilter.setBitmap(this.highLut.copy(this.highLut.getConfig(), false));
                lookupFilter.setIntensity((this.progress - 50) * 2.0f / 100.0f);
            }
            this.gpuFilterGroup.addFilter(lookupFilter);
            // The new filter shows progress, so applyLut measures the next change from here.
            this.lastValue = this.progress;
        }
        return this.gpuFilterGroup;
    }

    public Object clone() {
        return copyTint();
    }

    public String getLabel() {
        return "ENHANCE: " + this.label;
    }

    public int getValue() {
        return this.progress;
    }

    public boolean isAdjustable() {
        return true;
    }

    /**
     * Does nothing, so progress is not restored from the saved JSON.
     */
    public void loadFromJson(JSONObject savedFilter) {
    }

    public void attach(BaseActivity activity, Document document) {
        this.loader = new SeekBarController(activity, activity, this);
        this.loader.show(document);
    }

    public void release() {
        this.loader.dismiss();
        this.loader = null;
        this.lowLut.recycle();
        this.lowLut = null;
        this.highLut.recycle();
        this.highLut = null;
    }

    public void setValue(int value) {
        this.progress = value;
        applyLut();
    }
}
