/*
 * Shifts red, green and blue separately through three GPU lookup filters, each driven by a 0–100
 * amount with 50 as its resting value. createGpuFilter loads six lookup bitmaps, a min and a max
 * image per channel, and adds the filters in red, green, blue order, so positions 0, 1 and 2
 * belong to those channels. setChannelValue stores one amount, and applyChannel retunes just that
 * channel's filter in place, using the min image below 50 and the max image from 50 up. The mLast
 * fields, shared by createGpuFilter and applyChannel, hold what each filter currently shows.
 * release dismisses the controller from attach and recycles all six bitmaps.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;
import android.graphics.Bitmap;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.controller.ColorController;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class HighColorItem extends ColorTool {
    private ColorController mTask;
    private GPUImageFilterGroup mFilterGroup;
    private Bitmap redMax;
    private Bitmap greenMax;
    private Bitmap blueMax;
    private Bitmap redMin;
    private Bitmap greenMin;
    private Bitmap blueMin;
    /**
     * Current per-channel amounts; each starts at 50, which gives intensity 0.0.
     */
    private int mRedAmount;
    private int mGreenAmount;
    private int mBlueAmount;
    /**
     * Amounts each filter last received. applyChannel compares against these to skip unchanged
     * channels and to detect a crossing of 50.
     */
    private int mLastRed;
    private int mLastGreen;
    private int mLastBlue;

    public HighColorItem(int index, String identifier) {
        mTask = null;
        mFilterGroup = null;
        mRedAmount = 50;
        mGreenAmount = 50;
        mBlueAmount = 50;
        this.index = index;
        label = "HIGH COLOR";
        this.identifier = identifier;
        mLastRed = this.mRedAmount;
        mLastGreen = this.mGreenAmount;
        mLastBlue = this.mBlueAmount;
        layoutRes = R.layout.view_transformation_item;
    }

    public HighColorItem(int index, String identifier, String panelLabel) {
        this(index, identifier);
        subtitle = panelLabel;
    }

    /**
     * Copies the three amounts and UI references only. Filters and bitmaps are built fresh when
     * the copy's createGpuFilter runs, and that call also resets the mLast fields.
     */
    private HighColorItem(HighColorItem item) {
        this(item.index, item.identifier);
        view = item.view;
        listener = item.listener;
        mRedAmount = item.mRedAmount;
        mGreenAmount = item.mGreenAmount;
        mBlueAmount = item.mBlueAmount;
        subtitle = item.subtitle;
    }

    @Override
    public EffectItem copy() {
        return copyHighColor();
    }

    private void applyChannel(ColorChannel channel) {
        // Nothing is applied before createGpuFilter has built the group, but the stored amount is
        // still used at the next build.
        if (mFilterGroup != null) {
            GPUImageLookupFilter blendFilter = null;
            Bitmap minBlendImage = null;
            Bitmap maxBlendImage = null;
            int newBlendAmount = 0;
            int oldBlendAmount = 0;
            // Indices 1, 2 and 3 select red, green and blue. Any other index, or an unchanged
            // amount, leaves blendFilter null, so the block below does nothing.
            switch (channel.getIndex()) {
                case 1:
                    if (mLastRed != this.mRedAmount) {
                        blendFilter = (GPUImageLookupFilter)mFilterGroup.getFilters().get(0);
                        oldBlendAmount = this.mLastRed;
                        newBlendAmount = this.mRedAmount;
                        maxBlendImage = this.redMax;
                        minBlendImage = this.redMin;
                        // The last value can be recorded before the filter is touched, because the
                        // old one already sits in oldBlendAmount for the crossing test.
                        this.mLastRed = this.mRedAmount;
                    }
                    break;
                case 2:
                    if (this.mLastGreen != this.mGreenAmount) {
                        blendFilter = (GPUImageLookupFilter)mFilterGroup.getFilters().get(1);
                        oldBlendAmount = this.mLastGreen;
                        newBlendAmount = this.mGreenAmount;
                        maxBlendImage = this.greenMax;
                        minBlendImage = this.greenMin;
                        this.mLastGreen = this.mGreenAmount;
                    }
                    break;
                case 3:
                    if (this.mLastBlue != this.mBlueAmount) {
                        blendFilter = (GPUImageLookupFilter)mFilterGroup.getFilters().get(2);
                        oldBlendAmount = this.mLastBlue;
                        newBlendAmount = this.mBlueAmount;
                        maxBlendImage = this.blueMax;
                        minBlendImage = this.blueMin;
                        this.mLastBlue = this.mBlueAmount;
                    }
                    break;
            }

            // The lookup image is swapped only when the value crosses the midpoint
            if (blendFilter != null) {
                if (newBlendAmount >= 50) {
                    if (oldBlendAmount < 50) {
                        blendFilter.setBitmap(maxBlendImage.copy(maxBlendImage.getConfig(), false));
                    }

                    // The 2.0F makes this float math: amount 75 gives 25*2.0/100 = 0.5, 100 gives
                    // 1.0 and 50 gives 0.0.
                    blendFilter.setIntensity((newBlendAmount - 50) * 2.0F / 100.0F);
                } else {
                    if (oldBlendAmount >= 50) {
                        blendFilter.setBitmap(minBlendImage.copy(minBlendImage.getConfig(), false));
                    }

                    // On the min image, amount 25 gives (100-50)/100 = 0.5 and amount 0 gives full
                    // strength 1.0.
                    blendFilter.setIntensity((100 - newBlendAmount * 2) / 100.0F);
                }
            }

        }
    }

    @Override
    public int getChannelValue(ColorChannel channel) {
        // An unknown index reports 0 rather than failing.
        switch (channel.getIndex()) {
            case 1:
                return this.mRedAmount;
            case 2:
                return this.mGreenAmount;
            case 3:
                return this.mBlueAmount;
            default:
                return 0;
        }
    }

    @Override
    public GPUImageFilterGroup createGpuFilter(Context context) {
        // When not locked, the group is rebuilt from the current amounts after destroy() is called on
        // the old one. When locked, it is reused.
        if (!this.isLocked() && this.mFilterGroup != null) {
            this.mFilterGroup.destroy();
            this.mFilterGroup = null;
        }

        if (this.mFilterGroup == null) {
            this.mFilterGroup = new GPUImageFilterGroup();
            if (this.redMax == null) {
                this.redMax = BitmapUtils.loadBitmap(context, "adjust/adjust_high_red_max.png");
            }

            if (this.redMin == null) {
                this.redMin = BitmapUtils.loadBitmap(context, "adjust/adjust_high_red_min.png");
            }

            if (this.greenMax == null) {
                this.greenMax = BitmapUtils.loadBitmap(context, "adjust/adjust_high_green_max.png");
            }

            if (this.greenMin == null) {
                this.greenMin = BitmapUtils.loadBitmap(context, "adjust/adjust_high_green_min.png");
            }

            if (this.blueMax == null) {
                this.blueMax = BitmapUtils.loadBitmap(context, "adjust/adjust_high_blue_max.png");
            }

            if (this.blueMin == null) {
                this.blueMin = BitmapUtils.loadBitmap(context, "adjust/adjust_high_blue_min.png");
            }

            // Each filter starts on the same side of 50 as its amount, using the intensity
            // formulas that applyChannel uses.
            GPUImageLookupFilter redBlendFilter = new GPUImageLookupFilter();
            if (this.mRedAmount < 50) {
                redBlendFilter.setBitmap(this.redMin.copy(this.redMin.getConfig(), false));
                redBlendFilter.setIntensity((100 - this.mRedAmount * 2) / 100.0F);
            } else {
                redBlendFilter.setBitmap(this.redMax.copy(this.redMax.getConfig(), false));
                redBlendFilter.setIntensity((this.mRedAmount - 50) * 2.0F / 100.0F);
            }

            // The order of these addFilter calls fixes the positions that applyChannel reads: red
            // 0, green 1, blue 2.
            this.mFilterGroup.addFilter(redBlendFilter);
            GPUImageLookupFilter greenBlendFilter = new GPUImageLookupFilter();
            if (this.mGreenAmount < 50) {
                greenBlendFilter.setBitmap(this.greenMin.copy(this.greenMin.getConfig(), false));
                greenBlendFilter.setIntensity((100 - this.mGreenAmount * 2) / 100.0F);
            } else {
                greenBlendFilter.setBitmap(this.greenMax.copy(this.greenMax.getConfig(), false));
                greenBlendFilter.setIntensity((this.mGreenAmount - 50) * 2.0F / 100.0F);
            }

            this.mFilterGroup.addFilter(greenBlendFilter);
            GPUImageLookupFilter blueBlendFilter = new GPUImageLookupFilter();
            if (this.mBlueAmount < 50) {
                blueBlendFilter.setBitmap(this.blueMin.copy(this.blueMin.getConfig(), false));
                blueBlendFilter.setIntensity((100 - this.mBlueAmount * 2) / 100.0F);
            } else {
                blueBlendFilter.setBitmap(this.blueMax.copy(this.blueMax.getConfig(), false));
                blueBlendFilter.setIntensity((this.mBlueAmount - 50) * 2.0F / 100.0F);
            }

            this.mFilterGroup.addFilter(blueBlendFilter);
            // The new filters show the amounts, so applyChannel measures the next change from here.
            this.mLastRed = this.mRedAmount;
            this.mLastGreen = this.mGreenAmount;
            this.mLastBlue = this.mBlueAmount;
        }

        return this.mFilterGroup;
    }

    @Override
    public void setChannelValue(ColorChannel channel, int progress) {
        switch (channel.getIndex()) {
            case 1:
                this.mRedAmount = progress;
                break;
            case 2:
                this.mGreenAmount = progress;
                break;
            case 3:
                this.mBlueAmount = progress;
                break;
        }

        // An index outside 1 to 3 stores nothing, and applyChannel then finds no filter to change.
        this.applyChannel(channel);
    }

    @Override
    public void attach(BaseActivity activity, Document imageModel) {
        this.mTask = new ColorController(activity, activity, this);
        this.mTask.show(imageModel);
    }

    @Override
    public void loadFromJson(JSONObject json) throws JSONException {
        // Throws JSONException if a key is missing or not an int, so a failure on green leaves red
        // already updated. Only the amounts change here, and the filters show them after the next
        // createGpuFilter.
        mRedAmount = json.getInt("red");
        mGreenAmount = json.getInt("green");
        mBlueAmount = json.getInt("blue");
    }

    @Override
    public void release() {
        // Expects attach and createGpuFilter to have run first, because the controller and all six
        // bitmaps are used without null checks.
        this.mTask.dismiss();
        this.mTask = null;
        this.redMax.recycle();
        this.redMax = null;
        this.redMin.recycle();
        this.redMin = null;
        this.greenMax.recycle();
        this.greenMax = null;
        this.greenMin.recycle();
        this.greenMin = null;
        this.blueMax.recycle();
        this.blueMax = null;
        this.blueMin.recycle();
        this.blueMin = null;
    }

    @Override
    public String getProgressText() {
        return "";
    }

    @Override
    public String getLabel() {
        return "TOOL: " + this.label;
    }

    @Override
    public Object clone() {
        return this.copyHighColor();
    }

    public HighColorItem copyHighColor() {
        return new HighColorItem(this);
    }

    @Override
    public boolean isAdjustable() {
        return true;
    }
}
