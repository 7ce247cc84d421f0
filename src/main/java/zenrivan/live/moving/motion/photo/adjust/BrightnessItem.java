/*
 * Builds and then retunes a single GPU lookup filter from a 0–100 slider value. createGpuFilter
 * loads both lookup bitmaps once and puts one filter in a group. setValue stores progress, and
 * updateBlend changes that same filter in place, so a slider drag does not rebuild the group.
 * createGpuFilter and updateBlend share mLastAmount, which lets updateBlend skip repeated values
 * and swap the lookup image only when the value crosses 50. Until createGpuFilter has run,
 * setValue only stores progress; release dismisses the controller that attach created and recycles
 * both bitmaps.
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

/**
 * Adds or removes brightness through one blend filter. It uses a darken lookup below 50 and a
 * brighten lookup from 50 up. The amount is progress, and 50 is neutral.
 */
public class BrightnessItem extends SliderTool {
    private SeekBarController mTask;
    private GPUImageFilterGroup mFilterGroup;
    private Bitmap mDarkenLookup;
    private Bitmap mBrightenLookup;
    private int mLastAmount;

    public BrightnessItem(int index, String identifier) {
        mTask = null;
        mFilterGroup = null;
        mDarkenLookup = null;
        mBrightenLookup = null;
        this.index = index;
        label = "BRIGHTNESS";
        this.identifier = identifier;
        progress = 50;
        // mLastAmount holds the value the blend filter currently reflects. It starts equal to
        // progress, so a first setValue(50) changes nothing.
        mLastAmount = progress;
        layoutRes = R.layout.view_transformation_item;
    }

    public BrightnessItem(int index, String identifier, String panelLabel) {
        this(index, identifier);
        subtitle = panelLabel;
    }

    /**
     * Copies slider state and UI references but not the filter group or bitmaps. The delegated
     * constructor leaves mLastAmount at 50 even when the copied progress differs, but the copy has
     * no group until its own createGpuFilter resets mLastAmount.
     */
    private BrightnessItem(BrightnessItem item) {
        this(item.index, item.identifier);
        view = item.view;
        listener = item.listener;
        progress = item.progress;
        subtitle = item.subtitle;
    }

    @Override
    public EffectItem copy() {
        return copyBrightness();
    }

    private void updateBlend() {
        // Does nothing while no group exists or while the filter already shows this value.
        if (mFilterGroup != null && this.mLastAmount != this.progress) {
            // Position 0 holds the only filter that createGpuFilter adds to the group.
            GPUImageLookupFilter blendFilter = (GPUImageLookupFilter)mFilterGroup.getFilters().get(0);
            // The lookup image is swapped only when the value crosses the midpoint
            if (progress >= 50) {
                if (mLastAmount < 50) {
                    // The filter receives a copy, so the cached lookup stays with this item for
                    // later swaps and for release.
                    blendFilter.setBitmap(mBrightenLookup.copy(mBrightenLookup.getConfig(), false));
                }

                // The integer part is computed before the float division. Progress 75 gives
                // 25*2=50, so intensity 0.5; progress 100 gives 1.0 and progress 50 gives 0.0.
                blendFilter.setIntensity((progress - 50) * 2 / 100.0F);
            } else {
                if (mLastAmount >= 50) {
                    blendFilter.setBitmap(mDarkenLookup.copy(mDarkenLookup.getConfig(), false));
                }

                // Intensity rises as progress falls: 25 gives (100-50)/100 = 0.5, 0 gives 1.0 and
                // 49 gives 0.02.
                blendFilter.setIntensity((100 - progress * 2) / 100.0F);
            }

            mLastAmount = progress;
        }

    }

    /**
     * When not locked, the existing group has destroy() called on it and is rebuilt from the current
     * progress. When locked, the existing group is returned unchanged.
     */
    @Override
    public GPUImageFilterGroup createGpuFilter(Context context) {
        if (!this.isLocked() && this.mFilterGroup != null) {
            this.mFilterGroup.destroy();
            this.mFilterGroup = null;
        }

        if (this.mFilterGroup == null) {
            this.mFilterGroup = new GPUImageFilterGroup();
            // Lookups are loaded only when absent, so rebuilds reuse them; only release clears
            // them.
            if (this.mDarkenLookup == null) {
                this.mDarkenLookup = BitmapUtils.loadBitmap(context, "adjust/adjust_darken_lookup.png");
            }

            if (this.mBrightenLookup == null) {
                this.mBrightenLookup = BitmapUtils.loadBitmap(context, "adjust/adjust_brightness_lookup.png");
            }

            GPUImageLookupFilter blendFilter = new GPUImageLookupFilter();
            // Uses the same mapping as updateBlend, so progress 50 picks the brighten image at
            // intensity 0.0.
            if (this.progress < 50) {
                blendFilter.setBitmap(this.mDarkenLookup.copy(this.mDarkenLookup.getConfig(), false));
                blendFilter.setIntensity((100 - this.progress * 2) / 100.0F);
            } else {
                blendFilter.setBitmap(this.mBrightenLookup.copy(this.mBrightenLookup.getConfig(), false));
                blendFilter.setIntensity((this.progress - 50) * 2 / 100.0F);
            }

            this.mFilterGroup.addFilter(blendFilter);
            // The new filter shows progress, so updateBlend measures the next change from here.
            this.mLastAmount = this.progress;
        }

        return this.mFilterGroup;
    }

    @Override
    public void setValue(int progress) {
        this.progress = progress;
        this.updateBlend();
    }

    @Override
    public void attach(BaseActivity activity, Document imageModel) {
        this.mTask = new SeekBarController(activity, activity, this);
        this.mTask.show(imageModel);
    }

    @Override
    public void loadFromJson(JSONObject json) {
    }

    @Override
    public void release() {
        // Expects attach and createGpuFilter to have run first, because mTask and both bitmaps are
        // used without null checks.
        this.mTask.dismiss();
        this.mTask = null;
        this.mDarkenLookup.recycle();
        this.mDarkenLookup = null;
        this.mBrightenLookup.recycle();
        this.mBrightenLookup = null;
    }

    @Override
    public String getLabel() {
        return "ENHANCE: " + this.label;
    }

    @Override
    public Object clone() {
        return this.copyBrightness();
    }

    public BrightnessItem copyBrightness() {
        return new BrightnessItem(this);
    }

    @Override
    public boolean isAdjustable() {
        return true;
    }

    @Override
    public int getValue() {
        return this.progress;
    }
}
