package zenrivan.live.moving.motion.photo;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's part (media store, permission) and made-up pictures.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Gives background work real time and runs what it posts to the main thread.
     */
    public static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The phone's media store over the pictures of folder, with the storage permission granted.
     */
    public static void phoneWith(File folder) {
        MediaStoreProvider.folder = folder;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A picture of one colour with a red band down its left edge.
     */
    public static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, Math.max(1, width / 10), height, paint);
        return bitmap;
    }

    public static File picture(File dir, String name, int width, int height, int color) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(width, height, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
