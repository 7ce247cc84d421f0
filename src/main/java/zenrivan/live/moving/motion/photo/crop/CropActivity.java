/*
 * Keeps a list of ActivityListener objects and calls each one, in the order they were added, after
 * the framework's own onPause, onResume and onDestroy work. The callbacks' default bodies do
 * nothing, so a listener overrides only the events it needs.
 */
package zenrivan.live.moving.motion.photo.crop;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Base of the editing screens: tells registered listeners of pause, resume and destroy.
 */
public class CropActivity extends FragmentActivity {
    private final ArrayList<ActivityListener> listeners = new ArrayList<>();

    public static class ActivityListener {
        public void onDestroy(CropActivity activity) {
        }

        public void onPause(CropActivity activity) {
        }

        public void onResume(CropActivity activity) {
        }
    }

    /**
     * A listener already present, judged by equals, is not added again, so it is called once per
     * event.
     */
    public void addListener(ActivityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Iterates over a copy so a listener can remove itself or others during the callback
        // without a ConcurrentModificationException.
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onResume(this);
        }
    }
}
