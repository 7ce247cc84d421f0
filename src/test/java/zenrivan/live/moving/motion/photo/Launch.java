package zenrivan.live.moving.motion.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import zenrivan.live.moving.motion.photo.activity.MainActivity;


/**
 * The start: launches the launcher activity on Robolectric, as a phone would, over the pictures of
 * -Dlaunch.photos=DIR. Prints the texts on screen and saves target/launch-MainActivity.png.
 * Run: mvn -q test -Dtest=Launch -Dlaunch.photos=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        String photos = System.getProperty("launch.photos", "");
        // The phone's media store over those pictures; the user grants the storage permission.
        File folder = new File(photos.isEmpty() ? "target/launch-photos" : photos);
        folder.mkdirs();
        TestSupport.phoneWith(folder);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Thumbnails load on background threads.
        TestSupport.idle(60);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(root);
        File out = new File("target/launch-" + activity.getClass().getSimpleName() + ".png");
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
