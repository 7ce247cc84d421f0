// Stand-in for EasyVideoPlayer's callback (com.afollestad.easyvideoplayer), which no registry
// serves; keeps the names its callers use.
package com.afollestad.easyvideoplayer;

import android.net.Uri;

public interface EasyVideoCallback {
    /** Playback started. */
    void a(EasyVideoPlayer player);

    /** Playback paused. */
    void b(EasyVideoPlayer player);

    /** A source is being prepared. */
    void c(EasyVideoPlayer player);

    /** The source is ready to play. */
    void d(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    /** Playback reached the end. */
    void e(EasyVideoPlayer player);

    /** The retry button was pressed. */
    void a(EasyVideoPlayer player, Uri source);

    /** The submit button was pressed. */
    void b(EasyVideoPlayer player, Uri source);
}
