/*
 * Shows one tutorial page: a background colour, up to three images and two texts in the shared
 * page font, with taps on the page reported to a PageClickListener by position. The adapter
 * supplies everything through newInstance, which keeps it in fields rather than arguments; when
 * the system recreates the page, onCreateView asks the pager's adapter to build the same position
 * again and copies that fresh page's fields.
 */
package zenrivan.live.moving.motion.photo.tutorial;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenrivan.live.moving.motion.photo.App;
import zenrivan.live.moving.motion.photo.R;

public class TutorialPageFragment extends Fragment {
    /**
     * These fields hold the page content; after a system recreation they stay empty until
     * onCreateView copies them over.
     */
    private PageClickListener listener;
    private Bitmap logoBitmap;
    private Bitmap bottomBitmap;
    private Bitmap helpBitmap;
    private int backgroundColor;
    private String title;
    private String description;
    private int position;

    /**
     * Values go straight into fields, so everything the page shows must be passed here. A null
     * bitmap leaves its image view empty. Only the position goes into the arguments, so a page
     * the system recreates can take the rest from the pager's adapter again.
     */
    public static TutorialPageFragment newInstance(PageClickListener listener, Bitmap logoBitmap, Bitmap bottomBitmap, Bitmap helpBitmap, int backgroundColor, String title, String description, int position) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        fragment.listener = listener;
        fragment.logoBitmap = logoBitmap;
        fragment.bottomBitmap = bottomBitmap;
        fragment.helpBitmap = helpBitmap;
        fragment.backgroundColor = backgroundColor;
        fragment.title = title;
        fragment.description = description;
        fragment.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system through the empty constructor (a turn of the device, a restored
        // process): the adapter builds this page again and its fields are taken over.
        if (listener == null && container instanceof ViewPager) {
            // The container must be a ViewPager backed by a FragmentPagerAdapter whose getItem
            // returns a TutorialPageFragment, or these casts fail; the page it builds only
            // supplies values and is never attached.
            TutorialPageFragment page = (TutorialPageFragment) ((FragmentPagerAdapter) ((ViewPager) container).getAdapter()).getItem(getArguments().getInt("position"));
            listener = page.listener;
            logoBitmap = page.logoBitmap;
            bottomBitmap = page.bottomBitmap;
            helpBitmap = page.helpBitmap;
            backgroundColor = page.backgroundColor;
            title = page.title;
            description = page.description;
            position = page.position;
        }
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        RelativeLayout mainlayout = root.findViewById(R.id.tutorialMainLayout);
        if (mainlayout != null) {
            // The click reads position and listener when tapped, so it sees the values copied
            // above.
            mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageClick(position);
                    }
                }
            });
        }
        root.setBackgroundColor(backgroundColor);

        // These three views must exist in the layout; unlike the main layout, they are not
        // null-checked.
        ImageView logoView = root.findViewById(R.id.tutorial_logo);
        logoView.setImageBitmap(logoBitmap);
        ImageView bottomView = root.findViewById(R.id.tutorial_bottom);
        bottomView.setImageBitmap(bottomBitmap);

        ImageView imageHelp = root.findViewById(R.id.imgv_scr_help);
        imageHelp.setImageBitmap(helpBitmap);

        // The font is read from the assets through the app context each time a view is created,
        // and is used for both texts.
        Typeface typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/FunctionPro-Medium.otf");

        TextView textName = root.findViewById(R.id.tutorial_name);
        textName.setText(title);
        textName.setTypeface(typeface);

        TextView textDes = root.findViewById(R.id.tutorial_des);
        textDes.setText(description);
        textDes.setTypeface(typeface);
        return root;
    }
}
