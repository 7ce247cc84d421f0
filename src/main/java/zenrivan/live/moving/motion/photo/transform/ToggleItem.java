/*
 * Implements a Duplicable step whose only state is the inherited enabled flag, read and written
 * through isToggled and setToggled and carried into copies. FilterPipeline consults only the last
 * ToggleItem in its list, so earlier copies in the history do not affect the output. attach shows
 * a PlainController, and release dismisses it.
 */
package zenrivan.live.moving.motion.photo.transform;

import android.content.Context;

import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.adjust.Duplicable;
import zenrivan.live.moving.motion.photo.controller.PlainController;
import zenrivan.live.moving.motion.photo.controller.Presenter;
import zenrivan.live.moving.motion.photo.editing.Document;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONObject;

/**
 * SQUARE FIT. While the session's last toggle item is enabled, the image is fitted into a white
 * square (FilterPipeline draws it). BaseActivity.applyFilter flips the state on each apply.
 */
public class ToggleItem extends Duplicable {

    private Presenter task;

    public ToggleItem(int index, String title, String identifier, String subtitle) {
        this.index = index;
        this.label = title;
        this.identifier = identifier;
        this.subtitle = subtitle;
    }

    @Override
    public Duplicable copy() {
        ToggleItem cp = new ToggleItem(index, label, identifier, subtitle);
        cp.view = this.view;
        cp.listener = this.listener;
        // Carrying enabled keeps a history copy's on or off state; without it, the copy would
        // start from the base class's initial value.
        cp.enabled = this.enabled;
        return cp;
    }

    /**
     * The same flag FilterPipeline checks on the last toggle item to decide on square fit.
     */
    public boolean isToggled() {
        return enabled;
    }

    public void setToggled(boolean value) {
        this.enabled = value;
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
        task = new PlainController(activity, activity, this);
        task.show(document);
    }

    @Override
    public void release() {
        // Without an earlier attach, task is null and this throws NullPointerException.
        task.dismiss();
        task = null;
    }
}
