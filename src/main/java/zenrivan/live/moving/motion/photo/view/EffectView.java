/*
 * Inflates a bar with mirror and flip buttons and forwards each tap to one method of an
 * EffectListener. setListener stores the listener and hands it to two small click objects, one per
 * button. They call onMirror or onFlip and ignore taps while the listener is null.
 */
package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import zenrivan.live.moving.motion.photo.R;

public class EffectView extends RelativeLayout {

  private EffectListener listener;

  public EffectView(Context context, EffectListener listener){
    super(context);
    setListener(listener);
  }

  public interface EffectListener {
    void onMirror();
    void onFlip();
  }

  class MirrorClickListener implements OnClickListener {

    /**
     * The listener is captured when the object is built, so a later setListener takes effect only
     * because it builds and attaches new click objects.
     */
    MirrorClickListener(EffectListener newListener){
      listener = newListener;
    }

    final EffectListener listener;
    @Override
    public void onClick(View v) {
      if(listener != null) {
        listener.onMirror();
      }
    }
  }

  class FlipClickListener implements OnClickListener {

    FlipClickListener(EffectListener newListener){
      listener = newListener;
    }

    final EffectListener listener;
    @Override
    public void onClick(View v) {
      if(listener != null) {
        listener.onFlip();
      }
    }
  }

  public void setListener(EffectListener newListener){
    listener = newListener;

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_effect, this, true);
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    findViewById(R.id.mirror_button).setOnClickListener(new MirrorClickListener(listener));
    findViewById(R.id.flip_button).setOnClickListener(new FlipClickListener(listener));

  }
}
