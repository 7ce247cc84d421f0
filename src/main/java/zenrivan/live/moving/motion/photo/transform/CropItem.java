/*
 * Implements a Duplicable crop step that holds a crop rectangle and, while attached, a
 * CropController that edits it. It adds no GPU filter, so FilterPipeline applies the crop from
 * getCropRect when it draws the transforms. attach creates and shows the controller, and release
 * dismisses it, so each release must follow an attach.
 */
package zenrivan.live.moving.motion.photo.transform;

import android.content.Context;
import android.graphics.RectF;

import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.adjust.Duplicable;
import zenrivan.live.moving.motion.photo.controller.CropController;
import zenrivan.live.moving.motion.photo.editing.Document;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONObject;

/**
 * SQUARE CROP (reversed: fixed 1:1) and CUSTOM CROP. The crop is kept as CropController hands it
 * over: insets from the left, bottom, right and top edges as fractions of the image.
 */
public class CropItem extends Duplicable {

    private final boolean reversed;
    /**
     * setCropRect copies values in and getCropRect hands out a new RectF, so no caller holds a
     * reference that can change the stored crop.
     */
    private final RectF cropRect = new RectF();
    private CropController task;

    public CropItem(int index, String title, String identifier, String subtitle, boolean reversed) {
        this.index = index;
        this.label = title;
        this.identifier = identifier;
        this.subtitle = subtitle;
        this.reversed = reversed;
    }

    @Override
    public Duplicable copy() {
        CropItem cp = new CropItem(index, label, identifier, subtitle, reversed);
        cp.view = this.view;
        cp.listener = this.listener;
        // Values are copied, not shared, so adjusting the copy's crop leaves this item's crop
        // unchanged.
        cp.cropRect.set(this.cropRect);
        return cp;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setCropRect(RectF relative) {
        cropRect.set(relative);
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    @Override
    public GPUImageFilterGroup createGpuFilter(Context context) {
        return null;
    }

    @Override
    public void loadFromJson(JSONObject json) {
        // Transforms are never restored from saved state.
        throw new UnsupportedOperationException();
    }

    @Override
    public void attach(BaseActivity activity, Document document) {
        task = new CropController(activity, activity, this);
        task.show(document);
    }

    @Override
    public void release() {
        // Without an earlier attach, task is null and this throws NullPointerException.
        task.dismiss();
        task = null;
    }
}
