/*
 * Wraps one GPUImage filter chosen by mode, which is contrast, sharpen, exposure, box blur,
 * saturation or hue, and maps a 0–100 slider value onto that filter's parameter. The constructor
 * sets the label and the starting progress from mode. createGpuFilter builds a group holding that
 * single filter, and setValue stores progress and calls applyAmount to retune the filter in place.
 * applyAmount reads position 0 of the group, so createGpuFilter must run before setValue. The
 * formulas in createGpuFilter and applyAmount are duplicated and must change together.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.controller.SeekBarController;
import zenrivan.live.moving.motion.photo.editing.Document;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import org.json.JSONObject;

public class PresetItem extends SliderTool {
    private SeekBarController mTask;
    private GPUImageFilterGroup mFilterGroup;
    private int mode;

    public PresetItem(int index, String identifier, int mode) {
        mTask = null;
        mFilterGroup = null;
        this.index = index;
        this.identifier = identifier;
        this.mode = mode;
        layoutRes = R.layout.view_transformation_item;
        // A mode outside 0 to 5 sets no label or progress here, and createGpuFilter later adds no
        // filter for it.
        switch (mode) {
            case 0:
                label = "CONTRAST";
                progress = 50;
                break;
            case 1:
                label = "SHARPEN";
                progress = 50;
                break;
            case 2:
                label = "EXPOSURE";
                progress = 50;
                break;
            case 3:
                label = "BLUR";
                // Blur starts at 0, which gives blur size 0.0; the other modes start at 50, their
                // neutral point.
                progress = 0;
                break;
            case 4:
                label = "SATURATION";
                progress = 50;
                break;
            case 5:
                label = "HUE SHIFT";
                progress = 50;
                break;

        }
    }

    public PresetItem(int index, String identifier, String panelLabel, int mode) {
        this(index, identifier, mode);
        subtitle = panelLabel;
    }

    /**
     * The delegated constructor reapplies the mode's default progress, and the copied value then
     * overwrites it.
     */
    private PresetItem(PresetItem item) {
        this(item.index, item.identifier, item.mode);
        view = item.view;
        listener = item.listener;
        progress = item.progress;
        subtitle = item.subtitle;
    }

    @Override
    public EffectItem copy() {
        return copyPreset();
    }

    @Override
    public GPUImageFilterGroup createGpuFilter(Context context) {
        // When locked, the existing group is kept. Otherwise it has destroy() called on it and is
        // rebuilt from progress.
        if (!isLocked() && mFilterGroup != null) {
            mFilterGroup.destroy();
            mFilterGroup = null;
        }

        if (mFilterGroup == null) {
            mFilterGroup = new GPUImageFilterGroup();
            switch (mode) {
                case 0:
                    // Contrast runs from 0.2 to 1.8: progress 0 gives 0.2, 50 gives 1.0 and 100
                    // gives 1.8.
                    mFilterGroup.addFilter(new GPUImageContrastFilter(1.6F * this.progress / 100.0F + 0.2F));
                    break;
                case 1:
                    // Gives -2.0..2.0, with 50 giving 0.0.
                    mFilterGroup.addFilter(new GPUImageSharpenFilter(4.0F * progress / 100.0F - 2.0F));
                    break;
                case 2:
                    // Exposure runs from -0.5 to 0.5, and progress 50 gives 0.0.
                    mFilterGroup.addFilter(new GPUImageExposureFilter(progress / 100.0F - 0.5F));
                    break;
                case 3:
                    // Blur size runs from 0.0 to 1.0, the progress divided by 100.
                    mFilterGroup.addFilter(new GPUImageBoxBlurFilter(progress / 100.0F));
                    break;
                case 4:
                    // Saturation runs from 0.5 to 1.5, and progress 50 gives 1.0.
                    mFilterGroup.addFilter(new GPUImageSaturationFilter(progress / 100.0F + 0.5F));
                    break;
                case 5:
                    // Hue runs from -90 to 90, and progress 50 gives 0.
                    mFilterGroup.addFilter(new GPUImageHueFilter(180.0F * progress / 100.0F - 90.0F));
                    break;
            }
        }

        return mFilterGroup;
    }

    @Override
    public void setValue(int progress) {
        this.progress = progress;
        applyAmount();
    }

    @Override
    public void attach(BaseActivity activity, Document imageModel) {
        mTask = new SeekBarController(activity, activity, this);
        mTask.show(imageModel);
    }

    @Override
    public void loadFromJson(JSONObject json) {
    }

    @Override
    public void release() {
        // No bitmaps are held, so only the controller from attach is dismissed; attach must have
        // run first.
        mTask.dismiss();
        mTask = null;
    }

    @Override
    public String getLabel() {
        return "ENHANCE: " + label;
    }

    @Override
    public Object clone() {
        return copyPreset();
    }

    public PresetItem copyPreset() {
        return new PresetItem(this);
    }

    @Override
    public boolean isAdjustable() {
        return true;
    }

    @Override
    public int getValue() {
        return progress;
    }

    /**
     * Casts position 0 to the type that createGpuFilter added for the same mode. Before a group is
     * built, mFilterGroup is null and this throws NullPointerException, and an unknown mode
     * changes nothing.
     */
    protected void applyAmount() {
        switch (mode) {
            case 0:
                ((GPUImageContrastFilter) mFilterGroup.getFilters().get(0)).setContrast(1.6F * this.progress / 100.0F + 0.2F);
                break;
            case 1:
                ((GPUImageSharpenFilter) mFilterGroup.getFilters().get(0)).setSharpness(4.0F * this.progress / 100.0F - 2.0F);
                break;
            case 2:
                ((GPUImageExposureFilter) mFilterGroup.getFilters().get(0)).setExposure(this.progress / 100.0F - 0.5F);
                break;
            case 3:
                ((GPUImageBoxBlurFilter) mFilterGroup.getFilters().get(0)).setBlurSize(this.progress / 100.0F);
                break;
            case 4:
                ((GPUImageSaturationFilter) mFilterGroup.getFilters().get(0)).setSaturation(this.progress / 100.0F + 0.5F);
                break;
            case 5:
                ((GPUImageHueFilter) mFilterGroup.getFilters().get(0)).setHue(180.0F * this.progress / 100.0F - 90.0F);
                break;
        }
    }
}
