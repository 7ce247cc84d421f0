/*
 * Dialog base class using the BaseDialog style whose window is stretched to full screen width
 * whenever content is set. Each setContentView overload first lets Dialog install the content,
 * then sets the window's width attribute to MATCH_PARENT and writes the attributes back.
 */
package zenrivan.live.moving.motion.photo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import zenrivan.live.moving.motion.photo.R;

public class FullWidthDialog extends Dialog {
  public FullWidthDialog(Context context) {
    super(context, R.style.BaseDialog);
  }

  private void applyFullWidth() {
    // Only the width is overwritten; height and the other window attributes are kept.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(params);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void setContentView(int view) {
    super.setContentView(view);
    applyFullWidth();
  }

  @Override public void setContentView(View view) {
    super.setContentView(view);
    applyFullWidth();
  }

  @Override public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
    super.setContentView(view, layoutParams);
    applyFullWidth();
  }
}
