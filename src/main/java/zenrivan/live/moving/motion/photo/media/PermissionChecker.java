/*
 * Reports whether the activity currently holds storage-read or camera permission; it only checks
 * and never requests either.
 */
package zenrivan.live.moving.motion.photo.media;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    public Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only for PERMISSION_GRANTED; denied and never-requested both give false.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }
}
