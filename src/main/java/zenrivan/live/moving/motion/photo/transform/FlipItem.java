/*
 * Implements a Duplicable step whose only own state is the mode fixed at construction; copies keep
 * mode, view and listener. It adds no GPU filter, so FilterPipeline draws it instead. MIRROR
 * scales x by -1, and any other mode flips top to bottom. attach shows a PlainController, and
 * release dismisses it and clears the reference.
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
 * MIRROR (mode 1, left-right) and FLIP (mode 2, top-bottom); FilterPipeline draws it.
 */
public class FlipItem extends Duplicable {

    /**
     * FilterPipeline tests only for MIRROR, so any other mode value, not just FLIP, gives a
     * top-bottom flip.
     */
    public static final int MIRROR = 1;
    public static final int FLIP = 2;

    private final int mode;
    private Presenter task;

    public FlipItem(int index, String title, String identifier, String subtitle, int mode) {
        this.index = index;
        this.label = title;
        this.identifier = identifier;
        this.subtitle = subtitle;
        this.mode = mode;
    }

    /**
     * mode is the only state besides view and listener, so a copy renders exactly like this item.
     */
    @Override
    public Duplicable copy() {
        FlipItem cp = new FlipItem(index, label, identifier, subtitle, mode);
        cp.view = this.view;
        cp.listener = this.listener;
        return cp;
    }

    public int getMode() {
        return mode;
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

    /**
     * Reports true, as RotateItem and ZoomRotateItem do; CropItem and ToggleItem do not override
     * it.
     */
    @Override
    public boolean isAdjustable() {
        return true;
    }
}
