/*
 * Implements a slider tool whose value is progress, starting at 50 so a fresh item is level.
 * getAngle maps progress linearly to degrees, which FilterPipeline's tilt uses to turn and zoom
 * the bitmap. The item never adds a GPU filter. Copies carry progress along with view and
 * listener. attach shows a SeekBarController, and release dismisses it.
 */
package zenrivan.live.moving.motion.photo.transform;

import android.content.Context;

import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.adjust.Duplicable;
import zenrivan.live.moving.motion.photo.adjust.SliderTool;
import zenrivan.live.moving.motion.photo.controller.Presenter;
import zenrivan.live.moving.motion.photo.controller.SeekBarController;
import zenrivan.live.moving.motion.photo.editing.Document;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONObject;

/**
 * TILT: a slider from 0 to 100 where 50 is level. FilterPipeline turns the image by getAngle() and
 * zooms in so no corner shows.
 */
public class ZoomRotateItem extends SliderTool {

    /**
     * Degrees at either end of the slider.
     */
    private static final float MAX_ANGLE = 45f;

    private Presenter task;

    public ZoomRotateItem(int index, String title, String identifier, String subtitle) {
        this.index = index;
        this.label = title;
        this.identifier = identifier;
        this.subtitle = subtitle;
        // With 50, getAngle is 0, and FilterPipeline's tilt then returns the bitmap unchanged.
        this.progress = 50;
    }

    @Override
    public Duplicable copy() {
        ZoomRotateItem cp = new ZoomRotateItem(index, label, identifier, subtitle);
        cp.view = this.view;
        cp.listener = this.listener;
        cp.progress = this.progress;
        return cp;
    }

    /**
     * getValue and setValue read and write progress directly, with no clamping, so a value outside
     * 0 to 100 gives an angle beyond ±45.
     */
    @Override
    public int getValue() {
        return progress;
    }

    @Override
    public void setValue(int value) {
        this.progress = value;
    }

    /**
     * Clockwise degrees: 0 at 50, -45 at 0 and 45 at 100.
     */
    public float getAngle() {
        // Progress 75 gives (75 - 50) * 45 / 50 = 22.5 degrees, and progress 0 gives -45.
        return (progress - 50) * MAX_ANGLE / 50f;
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
        task = new SeekBarController(activity, activity, this);
        task.show(document);
    }

    @Override
    public void release() {
        // Without an earlier attach, task is null and this throws NullPointerException.
        task.dismiss();
        task = null;
    }

    @Override
    public boolean isAdjustable() {
        return true;
    }
}
