// Stand-in for the DiscreteSeekBar library (org.adw.library.widgets.discreteseekbar), which no
// registry serves: a plain android.widget.SeekBar that keeps the names its callers use
// (c = the numeric transformer, d = the progress listener). The value bubble is not drawn.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {
    private c numericTransformer;

    public DiscreteSeekBar(Context context) {
        super(context);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnProgressChangeListener(final d listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.a(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.a(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.b(DiscreteSeekBar.this);
            }
        });
    }

    public void setNumericTransformer(c transformer) {
        numericTransformer = transformer;
    }

    /** Turns a progress value into the value shown: a(int) as a number, or b(int) as text when a() is true. */
    public abstract static class c {
        public abstract int a(int value);

        public abstract String b(int value);

        public abstract boolean a();
    }

    /** Progress listener: a(bar, value, fromUser) on change, a(bar) on touch start, b(bar) on touch end. */
    public interface d {
        void a(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void a(DiscreteSeekBar seekBar);

        void b(DiscreteSeekBar seekBar);
    }
}
