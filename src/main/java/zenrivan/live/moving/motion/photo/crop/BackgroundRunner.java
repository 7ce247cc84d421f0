/*
 * Runs a task on a new thread while an optional progress dialog stays up, then posts the cleanup
 * to the given Handler. RunnerTask registers itself as a listener on the CropActivity, so the
 * dialog hides on pause, shows again on resume and is dismissed on destroy. The cleanup removes
 * the listener and dismisses the dialog whether the work returns or throws.
 */
package zenrivan.live.moving.motion.photo.crop;

import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;

class BackgroundRunner {
	
    public static void runWithProgress(CropActivity activity, String title, String message,
    		Runnable task, Handler handler) {
        // A null or empty message means no dialog at all, which is why every later use of dialog
        // checks for null; otherwise the dialog is indeterminate and cannot be cancelled.
        ProgressDialog dialog = TextUtils.isEmpty(message) ? null
                : ProgressDialog.show(activity, title, message, true, false);
        Thread taskRunner = new Thread(new RunnerTask(activity, task, dialog, handler));
        taskRunner.start();
    }

    private static class RunnerTask extends CropActivity.ActivityListener implements Runnable {
        private final CropActivity activity;
        private final Runnable work;
        private final ProgressDialog dialog;
        private final Handler handler;
        
        /**
         * Shared by run and onDestroy; the getWindow check skips dismissing a dialog that has no
         * window.
         */
        private final Runnable finishAction = new Runnable() {
        	@Override
        	public void run() {
        		activity.removeListener(RunnerTask.this);
        		if (dialog != null && dialog.getWindow() != null) {
        			dialog.dismiss();
        		}
        	}
        };
        
        public RunnerTask(CropActivity activity, Runnable work, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.work = work;
            // Registered on the caller's thread before the worker starts, so lifecycle events
            // during the work reach this task.
            this.activity.addListener(this);
            this.handler = handler;
        }

        @Override
        public void onDestroy(CropActivity activity) {
        	// Cleans up at once, then drops any copy still queued on the handler so it does not
        	// run a second time.
        	finishAction.run();
        	handler.removeCallbacks(finishAction);
        }

        @Override
        public void onPause(CropActivity activity) {
        	if (dialog != null) {
        		dialog.hide();
        	}
        }

        @Override
        public void onResume(CropActivity activity) {
        	if (dialog != null) {
        		dialog.show();
        	}
        }

        @Override
        public void run() {
        	try {
        		work.run();
    		} finally {
    			// The finally block posts cleanup even when the work throws; the exception still
    			// ends the worker thread.
    			handler.post(finishAction);
    		}
        }
    }
}
