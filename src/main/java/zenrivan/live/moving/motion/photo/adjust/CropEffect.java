/*
 * A slider effect whose own GPU filter group is empty and whose work is done by a controller
 * picked by crop mode. Construction sets progress to 100, zoom to 2.2 and both centers to (0.5,
 * 0.5). attach builds a ToggleController in crop mode or an AlphaOverflowController otherwise and
 * shows it on the document, and release dismisses it, so release must follow attach. loadFromJson
 * reads the four center coordinates only while centers are enabled, and the constructor ties that
 * flag to crop mode.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;
import android.graphics.PointF;

import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.cache.ResourceKey;
import zenrivan.live.moving.motion.photo.controller.AlphaOverflowController;
import zenrivan.live.moving.motion.photo.controller.Presenter;
import zenrivan.live.moving.motion.photo.controller.ToggleController;
import zenrivan.live.moving.motion.photo.editing.Document;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class CropEffect extends SliderTool {

    /**
     * Set by attach and set back to null by release, so calling release before attach, or twice,
     * throws NullPointerException.
     */
    protected Presenter task;
    protected ResourceKey[] settings;
    protected boolean cropMode, centersEnabled;
    protected float zoom;
    protected PointF fullCenter, croppedCenter;

    public CropEffect(int index, String title, String identifier, String subtitle, boolean cropMode, ResourceKey[] settings) {
        this(index, title, identifier, cropMode, settings);
        this.subtitle = subtitle;
    }

    public CropEffect(int index, String title, String identifier, boolean cropMode, ResourceKey[] settings) {
        this.index = index;
        this.label = title;
        this.identifier = identifier;
        // Cloning the array means later changes to the caller's array do not reach this effect,
        // but the ResourceKey objects inside are still shared.
        this.settings = settings.clone();
        this.cropMode = cropMode;
        // Centers are read from JSON only while this is true, so an effect built with cropMode
        // false ignores any center keys.
        this.centersEnabled = cropMode;
        this.progress = 100;
        this.zoom = 2.2f;
        this.croppedCenter = new PointF(0.5f, 0.5f);
        this.fullCenter = new PointF(0.5f, 0.5f);
    }

    public CropEffect(int index, String title, String identifier, ResourceKey[] settings) {
        this(index, title, identifier, true, settings);
    }

    /**
     * The four-argument constructor forces cropMode and centersEnabled to true, so both are
     * overwritten from the source below. Each center gets a new PointF, so moving the copy's
     * centers leaves the source unchanged, while view and listener are shared.
     */
    private CropEffect(CropEffect source) {
        this(source.index, source.label, source.identifier, source.settings);
        this.view = source.view;
        this.listener = source.listener;
        this.progress = source.progress;
        this.highlighted = source.highlighted;
        this.enabled = source.enabled;
        this.scale = source.scale;
        this.zoom = source.zoom;
        this.cropMode = source.cropMode;
        this.centersEnabled = source.centersEnabled;
        this.croppedCenter = new PointF(source.croppedCenter.x, source.croppedCenter.y);
        this.fullCenter = new PointF(source.fullCenter.x, source.fullCenter.y);
    }

    @Override
    public EffectItem copy() {
        return new CropEffect(this);
    }

    @Override
    public GPUImageFilterGroup createGpuFilter(Context context) {
        return new GPUImageFilterGroup();
    }

    @Override
    public void setValue(int value) {
        this.progress = value;
    }

    @Override
    public void attach(BaseActivity activity, Document document) {

        if (cropMode) {
            task = new ToggleController(activity, activity, this);
        } else {
            task = new AlphaOverflowController(activity, activity, this);
        }

        task.show(document);
    }

    @Override
    public void loadFromJson(final JSONObject json) throws JSONException {
        // With centers enabled, a missing key makes getDouble throw JSONException, and any
        // coordinates already written before that key stay changed.
        if (centersEnabled) {
            this.fullCenter.x = (float) json.getDouble("fullCenter.x");
            this.fullCenter.y = (float) json.getDouble("fullCenter.y");
            this.croppedCenter.x = (float) json.getDouble("croppedCenter.x");
            this.croppedCenter.y = (float) json.getDouble("croppedCenter.y");
        }
    }

    @Override
    public void release() {
        task.dismiss();
        task = null;
    }

    @Override
    public String getLabel() {
        return "EFFECT: " + label;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public boolean isAdjustable() {
        return true;
    }

    @Override
    public int getValue() {
        return progress;
    }
}
