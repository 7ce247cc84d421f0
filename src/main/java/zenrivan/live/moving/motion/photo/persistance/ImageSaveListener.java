package zenrivan.live.moving.motion.photo.persistance;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Told on the main thread once ImageSaveTask has loaded and saved the picture.
 */
public interface ImageSaveListener {
    /**
     * uri is the saved app-private PNG, rawUri the picture it was read from, rotation the EXIF turn
     * in degrees that was applied.
     */
    void onImageLoaded(Uri uri, Bitmap bitmap, Uri rawUri, int rotation);
}
