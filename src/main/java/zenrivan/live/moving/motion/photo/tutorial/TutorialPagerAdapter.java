/*
 * Supplies the six tutorial pages to a pager and ends the tutorial when the last one is tapped.
 * Each page gets its help image, colour and description from a switch on position, and the adapter
 * itself is every page's click listener, passing only a tap on position 5 to the finish listener.
 */
package zenrivan.live.moving.motion.photo.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import zenrivan.live.moving.motion.photo.R;

public class TutorialPagerAdapter extends FragmentPagerAdapter implements PageClickListener {
    private TutorialFinishListener finishListener;
    private Context context;

    public TutorialPagerAdapter(TutorialFinishListener finishListener,
                                Context context,
                                FragmentManager fragmentManager) {
        super(fragmentManager);
        this.finishListener = finishListener;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Defaults cover positions outside 0 to 5: no image, colour 0 and empty texts. The title
        // stays empty for every page, and the logo and bottom images are passed as null.
        Bitmap helpBitmap = null;
        String title = "";
        String description = "";
        int backgroundColor = 0;
        // Each call decodes its help image afresh, including calls made when a recreated page
        // pulls its values back through getItem.
        switch (position) {
            case 0:
                helpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tutorial_s1);
                backgroundColor = 0xF5BD297D;
                description = "MAIN MENU";
                break;
            case 1:
                helpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tutorial_s2);
                backgroundColor = 0xF5BE79BB;
                description = "Steps to create motion photo";
                break;
            case 2:
                helpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tutorial_s3);
                backgroundColor = 0xF583B8C3;
                description = "Steps to create serialize motion photo";
                break;
            case 3:
                helpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tutorial_s4);
                backgroundColor = 0xF51DA592;
                description = "Steps to create limitation zoning area";
                break;
            case 4:
                helpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tutorial_s5);
                backgroundColor = 0xF51DA592;
                description = "Steps to remove motion directions";
                break;
            case 5:
                helpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tutorial_s6);
                backgroundColor = 0xF51DA592;
                description = "Step to export video to gallery";
                break;
        }
        return TutorialPageFragment.newInstance(this, null, null, helpBitmap, backgroundColor, title, description, position);
    }

    @Override
    public int getCount() {
        // Must match the switch cases and the last-page check in onPageClick; a count above 6
        // would add blank pages after the finishing one.
        return 6;
    }

    @Override
    public void onPageClick(int position) {
        // Taps on other pages do nothing; the finish listener may be null.
        if (position == 5) {
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }
}
