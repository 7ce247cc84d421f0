/*
 * Adjusts red, green and blue separately through three GPU lookup filters that use their own set
 * of six lookup images. Each channel has an amount from 0 to 100, and 50 gives intensity 0.0.
 * createGpuFilter loads the images, a min and a max per channel, and builds a group of three
 * filters at fixed positions. setChannelValue takes a ColorChannel constant, stores that channel's
 * amount and lets applyChannel retune only its filter in place. mLastRed, mLastGreen and mLastBlue
 * are shared by createGpuFilter and applyChannel and hold the values the filters last received.
 * release dismisses the controller that attach created and frees every bitmap.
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

public class MidtoneColorItem extends ColorTool {
    private ColorController mTask;
    private GPUImageFilterGroup mFilterGroup;
    private Bitmap redMax;
    private Bitmap greenMax;
    private Bitmap blueMax;
    private Bitmap redMin;
    private Bitmap greenMin;
    private Bitmap blueMin;
    /**
     * Per-channel amounts, read and written through the ColorChannel constants RED, GREEN and
     * BLUE.
     */
    private int mRedAmount;
    private int mGreenAmount;
    private int mBlueAmount;
    /**
     * What each filter currently shows. A difference from the amount triggers an update, and a
     * change of side around 50 triggers an image swap.
     */
    private int mLastRed;
    private int mLastGreen;
    private int mLastBlue;

    public MidtoneColorItem(int index, String identifier) {
        mTask = null;
        mFilterGroup = null;
        mRedAmount = 50;
        mGreenAmount = 50;
        mBlueAmount = 50;
        this.index = index;
        label = "MIDTONE COLOR";
        this.identifier = identifier;
        mLastRed = this.mRedAmount;
        mLastGreen = this.mGreenAmount;
        mLastBlue = this.mBlueAmount;
        layoutRes = R.layout.view_transformation_item;
    }

    public MidtoneColorItem(int index, String identifier, String panelLabel) {
        this(index, identifier);
        subtitle = panelLabel;
    }

    /**
     * Copies the three amounts and the panel label only. The lookups and filter group are built
     * fresh by the copy's own createGpuFilter.
     */
    private MidtoneColorItem(MidtoneColorItem item) {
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
        return copyMidtoneColor();
    }

    private void applyChannel(ColorChannel channel) {
        // Until createGpuFilter has built the group, amounts are only stored and take effect at
        // the next build.
        if (mFilterGroup != null) {
            GPUImageLookupFilter blendFilter = null;
            Bitmap minBlendImage = null;
            Bitmap maxBlendImage = null;
            int newBlendAmount = 0;
            int oldBlendAmount = 0;
            // Switching on an enum throws NullPointerException for a null channel. An unchanged
            // amount leaves blendFilter null, so nothing below runs.
            switch (channel) {
                case RED:
                    if (mLastRed != this.mRedAmount) {
                        blendFilter = (GPUImageLookupFilter)mFilterGroup.getFilters().get(0);
                        oldBlendAmount = this.mLastRed;
                        newBlendAmount = this.mRedAmount;
                        maxBlendImage = this.redMax;
                        minBlendImage = this.redMin;
                        // The old value has already been copied to oldBlendAmount, so the new one
                        // can be recorded before the filter is updated.
                        this.mLastRed = this.mRedAmount;
                    }
                    break;
                case GREEN:
                    if (this.mLastGreen != this.mGreenAmount) {
                        blendFilter = (GPUImageLookupFilter)mFilterGroup.getFilters().get(1);
                        oldBlendAmount = this.mLastGreen;
                        newBlendAmount = this.mGreenAmount;
                        maxBlendImage = this.greenMax;
                        minBlendImage = this.greenMin;
                        this.mLastGreen = this.mGreenAmount;
                    }
                    break;
                case BLUE:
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

                    // Amount 60 gives (60-50)*2.0/100 = 0.2, and amount 100 gives 1.0 on the max
                    // image.
                    blendFilter.setIntensity((newBlendAmount - 50) * 2.0F / 100.0F);
                } else {
                    if (oldBlendAmount >= 50) {
                        blendFilter.setBitmap(minBlendImage.copy(minBlendImage.getConfig(), false));
                    }

                    // Amount 40 gives (100-80)/100 = 0.2 on the min image, so strength grows
                    // toward 1.0 as the amount nears 0.
                    blendFilter.setIntensity((100 - newBlendAmount * 2) / 100.0F);
                }
            }

        }
    }

    @Override
    public int getChannelValue(ColorChannel channel) {
        // Any constant other than RED, GREEN or BLUE reports 0.
        switch (channel) {
            case RED:
                return this.mRedAmount;
            case GREEN:
                return this.mGreenAmount;
            case BLUE:
                return this.mBlueAmount;
            default:
                return 0;
        }
    }

    @Override
    public GPUImageFilterGroup createGpuFilter(Context context) {
        // Unless locked, the old group has destroy() called on it and a new one is built from the
        // current amounts.
        if (!this.isLocked() && this.mFilterGroup != null) {
            this.mFilterGroup.destroy();
            this.mFilterGroup = null;
        }

        if (this.mFilterGroup == null) {
            this.mFilterGroup = new GPUImageFilterGroup();
            // Each image loads only when its field is null, so rebuilds reuse it until release
            // clears it.
            if (this.redMax == null) {
                this.redMax = BitmapUtils.loadBitmap(context, "adjust/adjust_mid_red_max.png");
            }

            if (this.redMin == null) {
                this.redMin = BitmapUtils.loadBitmap(context, "adjust/adjust_mid_red_min.png");
            }

            if (this.greenMax == null) {
                this.greenMax = BitmapUtils.loadBitmap(context, "adjust/adjust_mid_green_max.png");
            }

            if (this.greenMin == null) {
                this.greenMin = BitmapUtils.loadBitmap(context, "adjust/adjust_mid_green_min.png");
            }

            if (this.blueMax == null) {
                this.blueMax = BitmapUtils.loadBitmap(context, "adjust/adjust_mid_blue_max.png");
            }

            if (this.blueMin == null) {
                this.blueMin = BitmapUtils.loadBitmap(context, "adjust/adjust_mid_blue_min.png");
            }

            // Each filter starts from its amount's side of 50, using the same formulas as
            // applyChannel.
            GPUImageLookupFilter redBlendFilter = new GPUImageLookupFilter();
            if (this.mRedAmount < 50) {
                redBlendFilter.setBitmap(this.redMin.copy(this.redMin.getConfig(), false));
                redBlendFilter.setIntensity((100 - this.mRedAmount * 2) / 100.0F);
            } else {
                redBlendFilter.setBitmap(this.redMax.copy(this.redMax.getConfig(), false));
                redBlendFilter.setIntensity((this.mRedAmount - 50) * 2.0F / 100.0F);
            }

            // Red, green and blue are added in that order because applyChannel reads them back at
            // positions 0, 1 and 2.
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
        // Any other constant stores nothing, and applyChannel then finds no filter to retune.
        switch (channel) {
            case RED:
                this.mRedAmount = progress;
                break;
            case GREEN:
                this.mGreenAmount = progress;
                break;
            case BLUE:
                this.mBlueAmount = progress;
                break;
        }

        this.applyChannel(channel);
    }

    @Override
    public void attach(BaseActivity activity, Document imageModel) {
        this.mTask = new ColorController(activity, activity, this);
        this.mTask.show(imageModel);
    }

    @Override
    public void loadFromJson(JSONObject json) throws JSONException {
        // Throws JSONException on a missing or non-int key, and keys read before the failing one
        // stay updated. The filters pick up the new amounts at the next createGpuFilter.
        mRedAmount = json.getInt("red");
        mGreenAmount = json.getInt("green");
        mBlueAmount = json.getInt("blue");
    }

    @Override
    public void release() {
        // Requires a prior attach and createGpuFilter, because the controller and all six bitmaps
        // are dereferenced directly.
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
        return this.copyMidtoneColor();
    }

    public MidtoneColorItem copyMidtoneColor() {
        return new MidtoneColorItem(this);
    }

    @Override
    public boolean isAdjustable() {
        return true;
    }
}
