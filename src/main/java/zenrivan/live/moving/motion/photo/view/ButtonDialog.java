/*
 * Routes clicks from views registered as neutral or positive buttons to per-button listeners,
 * passing the dialog, a which code and the clicked view. Subclasses hand in views after setting
 * their content; this class becomes each view's click listener, so onClick tells the buttons apart
 * by reference comparison.
 */
package zenrivan.live.moving.motion.photo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class ButtonDialog extends FullWidthDialog implements View.OnClickListener {
  public ButtonDialog(Context context) {
    super(context);
  }

  /**
   * Replaces any earlier neutral view and listener; the view must not be null because it is
   * registered at once.
   */
  protected void setNeutralButton(View button, OnButtonClickListener listener) {
    neutralButton = button;
    neutralListener = listener;
    neutralButton.setOnClickListener(this);
  }

  protected void setPositiveButton(View button, OnButtonClickListener listener) {
    positiveButton = button;
    positiveListener = listener;
    positiveButton.setOnClickListener(this);
  }

  public void onClick(View view) {
    if (view == neutralButton) {
      if (neutralListener != null) {
        neutralListener.onClick(this, 1, neutralButton);
      }
    } else if (view == negativeButton) {
      if (negativeListener != null) {
        negativeListener.onClick(this, 0, negativeButton);
      }
    } else {
      if (positiveListener != null) {
        positiveListener.onClick(this, Dialog.BUTTON_POSITIVE, positiveButton);
      }
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public interface OnButtonClickListener {
    void onClick(Dialog dialog, int which, View button);
  }

  private OnButtonClickListener positiveListener;
  private View positiveButton;
  private OnButtonClickListener neutralListener;
  private View neutralButton;
  private OnButtonClickListener negativeListener;
  private View negativeButton;
}
