/*
 * Shows a row of crop aspect buttons and reports the chosen width and height to a listener.
 * setListener inflates the layout, applies a custom font to the five buttons and registers this
 * view as their click listener. A click leaves only the tapped button selected and parses its tag
 * into two integers.
 */
package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenrivan.live.moving.motion.photo.R;

import java.util.ArrayList;
import java.util.List;

public class CropBarView extends RelativeLayout implements View.OnClickListener {

  private List<View> aspectButtons;
  private OnCropAspectListener listener;

  public CropBarView(Context context, OnCropAspectListener listener){
    super(context);
    setListener(listener);
  }

  public interface OnCropAspectListener {
    void onAspectSelected(int width, int height);
  }

  public void notifyCropSize(int width, int height) {
    if (listener != null) {
      listener.onAspectSelected(width, height);
    }
  }

  public void setListener(OnCropAspectListener newListener){
    listener = newListener;

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_crop_bar, this, true);
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    final Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/FunctionPro-Medium.otf");
    // The double-brace initializer adds the five views and then styles them by index, so the
    // typeface calls depend on the add order. Each view must be a TextView, or the cast throws
    // ClassCastException.
    aspectButtons = new ArrayList<View>() {{
      add(findViewById(R.id.cropAspectFree));
      add(findViewById(R.id.cropAspect4x3));
      add(findViewById(R.id.cropAspect3x4));
      add(findViewById(R.id.cropAspect9x16));
      add(findViewById(R.id.cropAspect16x9));

      ((TextView)get(0)).setTypeface(font);
      ((TextView)get(1)).setTypeface(font);
      ((TextView)get(2)).setTypeface(font);
      ((TextView)get(3)).setTypeface(font);
      ((TextView)get(4)).setTypeface(font);
    }};

    for (View button : aspectButtons) {
      button.setOnClickListener(this);
    }

    aspectButtons.get(0).setSelected(true);
  }

  @Override public void onClick(View v) {
    for (View button : aspectButtons) {
      button.setSelected(false);
    }
    v.setSelected(true);

    // Tags have the form WIDTHxHEIGHT; "16x9" splits into "16" and "9" and reports 16, 9. A tag
    // without "x" throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
    // NumberFormatException.
    String[] parts = ((String) v.getTag()).split("x");
    notifyCropSize(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]));
  }
}
