package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.controller.SeekBarController;
import zenrivan.live.moving.motion.photo.editing.Document;

import jp.co.cyberagent.android.gpuimage.b_2;
import jp.co.cyberagent.android.gpuimage.c;
import jp.co.cyberagent.android.gpuimage.e;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.k;
import jp.co.cyberagent.android.gpuimage.q;
import jp.co.cyberagent.android.gpuimage.r;

import org.json.JSONObject;

/**
 * One slider tool whose filter and value mapping are chosen by mode 0..5. For an unknown mode, no
 * label is set and no filter is ever added.
 */
public class PresetItem extends SliderTool {
    private SeekBarController mTask;
    private g mFilterGroup;
    private int mode;

    public PresetItem(int index, String identifier, int mode) {
        mTask = null;
        mFilterGroup = null;
        mIndex = index;
        mIdentifier = identifier;
        this.mode = mode;
        mLayoutId = R.layout.view_transformation_item;
        // The defaults are the neutral points of each mapping below: 50 maps to 1.0, 0.0 or 0
        // degrees, and 0 means no blur.
        switch (mode) {
            case 0:
                mLabel = "CONTRAST";
                mProgress = 50;
                break;
            case 1:
                mLabel = "SHARPEN";
                mProgress = 0;
                break;
            case 2:
                mLabel = "EXPOSURE";
                mProgress = 50;
                break;
            case 3:
                mLabel = "BLUR";
                mProgress = 0;
                break;
            case 4:
                mLabel = "SATURATION";
                mProgress = 50;
                break;
            case 5:
                mLabel = "HUE SHIFT";
                mProgress = 50;
                break;

        }
    }

    public PresetItem(int index, String identifier, String panelLabel, int mode) {
        this(index, identifier, mode);
        mPanelLabel = panelLabel;
    }

    /**
     * Reuses mode so the copy builds the same filter type. mFilterGroup is not shared with the
     * original.
     */
    private PresetItem(PresetItem item) {
        this(item.mIndex, item.mIdentifier, item.mode);
        mItemView = item.mItemView;
        mListener = item.mListener;
        mProgress = item.mProgress;
    }

    @Override
    public EffectItem copy() {
        return copy3();
    }

    @Override
    public g createGpuFilter(Context context) {
        // When locked, the existing group is kept. Otherwise it has e() called on it and is
        // rebuilt from mProgress.
        if (!isLocked() && mFilterGroup != null) {
            mFilterGroup.e();
            mFilterGroup = null;
        }

        if (mFilterGroup == null) {
            mFilterGroup = new g();
            switch (mode) {
                case 0:
                    // Gives 0.2..1.8, with 50 giving 1.0.
                    c filter = new c(1.6F * (float)this.mProgress / 100.0F + 0.2F);
                    mFilterGroup.a(filter);
                    break;
                case 1:
                    // Gives -2.0..2.0. The default of 0 gives -2.0, and 50 gives 0.0.
                    r filter_r = new r(4.0F * (float)mProgress / 100.0F - 2.0F);
                    mFilterGroup.a(filter_r);
                    break;
                case 2:
                    // Gives -0.5..0.5, with 50 giving 0.0.
                    e filter_e = new e((float)mProgress / 100.0F - 0.5F);
                    mFilterGroup.a(filter_e);
                    break;
                case 3:
                    // Gives 0.0..1.0 directly from the slider.
                    b_2 filter_b = new b_2((float)mProgress / 100.0F);
                    mFilterGroup.a(filter_b);
                    break;
                case 4:
                    // Gives 0.5..1.5, with 50 giving 1.0.
                    q filter_q = new q((float)mProgress / 100.0F + 0.5F);
                    mFilterGroup.a(filter_q);
                    break;
                case 5:
                    // Gives -90..90 degrees, with 50 giving 0 and 75 giving 45.
                    k filter_k = new k(180.0F * (float)mProgress / 100.0F - 90.0F);
                    mFilterGroup.a(filter_k);
                    break;
            }
        }

        return mFilterGroup;
    }

    @Override
    public void setValue(int progress) {
        mProgress = progress;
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
        // Requires a prior attach(), because mTask is dereferenced without a check.
        mTask.hide();
        mTask = null;
    }

    @Override
    public String getLabel() {
        return "ENHANCE: " + mLabel;
    }

    @Override
    public Object clone() {
        return copy3();
    }

    public PresetItem copy3() {
        return new PresetItem(this);
    }

    @Override
    public boolean isAdjustable() {
        return true;
    }

    @Override
    public int getValue() {
        return mProgress;
    }

    /**
     * createGpuFilter must have run first, since mFilterGroup is read without a null check. Each
     * cast must match the type that createGpuFilter added for the same mode, and both switches
     * must use the same formula, or live updates and rebuilds will disagree.
     */
    protected void applyAmount() {
        switch (mode) {
            case 0:
                ((c)mFilterGroup.a(0)).a(1.6F * (float)this.mProgress / 100.0F + 0.2F);
                break;
            case 1:
                ((r)mFilterGroup.a(0)).a(4.0F * (float)this.mProgress / 100.0F - 2.0F);
                break;
            case 2:
                ((e) mFilterGroup.a(0)).a((float)this.mProgress / 100.0F - 0.5F);
                break;
            case 3:
                ((b_2) mFilterGroup.a(0)).a((float)this.mProgress / 100.0F);
                break;
            case 4:
                ((q) mFilterGroup.a(0)).a((float)this.mProgress / 100.0F + 0.5F);
                break;
            case 5:
                ((k) mFilterGroup.a(0)).a(180.0F * (float)this.mProgress / 100.0F - 90.0F);
                break;
        }
    }
}
