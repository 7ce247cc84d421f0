/*
 * Builds a dialog with a title, a message and two text buttons, all in one custom font, on top of
 * the button-routing dialog. The constructor inflates the layout and looks up all four views, so
 * the setters only work after construction. The cancel button is wired as the positive button and
 * the OK button as the neutral one, which decides the which code their listeners receive.
 */
package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import zenrivan.live.moving.motion.photo.R;

public class CancelDialog extends ButtonDialog {

  public CancelDialog(Context context) {
    super(context);
    setUpViews();
  }

  /**
   * The full width is applied by FullWidthDialog's setContentView.
   */
  private void setUpViews() {
    setContentView(R.layout.dialog_cancel);

    titleView = findViewById(R.id.tv_title);
    messageView = findViewById(R.id.tv_message);
    cancelButton = findViewById(R.id.button_cancel);
    okButton = findViewById(R.id.button_ok);

    // The font is loaded from assets each time a dialog is built, then applied to all four views.
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/FunctionPro-Medium.otf");

    titleView.setTypeface(font);
    messageView.setTypeface(font);
    cancelButton.setTypeface(font);
    okButton.setTypeface(font);
  }

  public void setMessage(String message) {
    messageView.setText(message);
  }

  public void setCancelButton(String title, ButtonDialog.OnButtonClickListener listener) {
    cancelButton.setText(title);
    setPositiveButton(cancelButton, listener);
  }

  public void setOkButton(String title, OnButtonClickListener listener) {
    okButton.setText(title);
    setNeutralButton(okButton, listener);
  }

  public void setTitle(int titleId) {
    setTitle(getContext().getResources().getString(titleId));
  }

  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  private TextView titleView;
  private TextView messageView;
  private Button cancelButton;
  private Button okButton;
}
