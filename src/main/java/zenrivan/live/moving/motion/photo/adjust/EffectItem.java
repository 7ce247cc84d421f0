/*
 * Base for every editable effect. Subclasses supply the GPU filter group, JSON loading, copying
 * and release. This class turns clicks and seek-bar moves into selectFilter calls on a FilterPanel
 * listener. A click sends a copy of the item, while seek-bar changes send the item itself,
 * throttled by time and skipped when the progress equals the last one reported. setListener must
 * run before any click or seek event, or those calls throw NullPointerException.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.activity.FilterPanel;
import zenrivan.live.moving.motion.photo.editing.Document;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EffectItem implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public View view;
    public String label, subtitle = "";
    public int layoutRes, index = -1, progress = 0;
    /**
     * -1 means nothing has been reported yet, so any non-negative progress counts as a change.
     */
    private int lastReportedProgress = -1;
    public float startValue = 0, endValue = 0, scale = 0f;

    protected FilterPanel listener;

    protected boolean enabled = false, highlighted = false;
    /**
     * Minimum gap in milliseconds between throttled reports. A change that arrives sooner is
     * dropped, and onStopTrackingTouch catches it up later.
     */
    protected int throttleMs = 10;

    /**
     * -1 lets the first change pass the throttle, since the current time minus -1 is far above
     * throttleMs.
     */
    private long lastChangeTime = -1;
    private boolean locked = false;

    protected UnlockRequirement unlockRequirement = UnlockRequirement.CSUnlockRequirementNone;
    public String identifier;

    public abstract GPUImageFilterGroup createGpuFilter(final Context context);

    public abstract void loadFromJson(final JSONObject json) throws JSONException;

    public abstract EffectItem copy();

    public void attach(BaseActivity activity, Document document) {

    }

    public void setListener(FilterPanel listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean value) {
        resetProgress();
        this.enabled = value;
    }

    public abstract void release();

    public void setHighlighted(boolean value) {
        resetProgress();
        this.highlighted = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public String getProgressText() {
        return progress + "%";
    }

    /**
     * Clears only the report bookkeeping, not progress itself, so the next seek change passes both
     * the time check and the duplicate check.
     */
    public void resetProgress() {
        lastChangeTime = -1;
        lastReportedProgress = -1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isAdjustable() {
        return false;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void onClick(View view) {
        // Marks the current progress as reported, so a seek stop at the same value does not report
        // it again. The listener gets copy() rather than this item.
        lastReportedProgress = progress;
        lastChangeTime = System.currentTimeMillis();
        listener.selectFilter(copy());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        progress = i;
        long ms = System.currentTimeMillis();

        // Report changed progress at most once per throttle interval
        if (ms - lastChangeTime > throttleMs) {
            // Example with throttleMs 10: a change at 1000 ms is reported, one at 1005 ms is
            // skipped, and one at 1011 ms is reported if its value differs from the last report.
            if (lastReportedProgress != progress) {
                lastReportedProgress = progress;
                lastChangeTime = ms;
                listener.selectFilter(this);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the final value if the throttle skipped it, so the listener ends on the value
        // where the drag stopped.
        if (lastReportedProgress != progress) {
            lastReportedProgress = progress;
            lastChangeTime = System.currentTimeMillis();
            listener.selectFilter(this);
        }
    }

}
