package zenrivan.live.moving.motion.photo.media;

import android.app.Activity;
import android.support.v4.content.a;

public class PermissionChecker {
    public Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean hasStoragePermission() {
        return a.b(this.activity, "android.permission.READ_EXTERNAL_STORAGE") == 0;
    }

    public boolean hasCameraPermission() {
        return a.b(this.activity, "android.permission.CAMERA") == 0;
    }
}
