/*
 * A serializable holder of a title and an array of effect items, with a click handler that does
 * nothing.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.view.View;

import java.io.Serializable;

public class EffectGroup implements View.OnClickListener, Serializable {
    public String title;
    private EffectItem[] items;

    public EffectItem[] getItems() {
        return items;
    }

    @Override
    public void onClick(View view) {

    }
}
