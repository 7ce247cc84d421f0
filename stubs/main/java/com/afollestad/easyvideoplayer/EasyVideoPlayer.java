// Stand-in for EasyVideoPlayer (com.afollestad.easyvideoplayer), which no registry serves: a plain
// FrameLayout that plays nothing. It keeps the source and reports to its callback as a player
// would: preparing and prepared on setSource, started on f(), paused on h() while started.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EasyVideoPlayer extends FrameLayout {
    private EasyVideoCallback callback;
    private Uri source;
    private boolean playing;

    public EasyVideoPlayer(Context context) {
        super(context);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        this.source = source;
        callback.c(this);
        callback.d(this);
    }

    /** Start. */
    public void f() {
        playing = true;
        callback.a(this);
    }

    /** Pause. */
    public void h() {
        if (!playing) return;
        playing = false;
        callback.b(this);
    }
}
