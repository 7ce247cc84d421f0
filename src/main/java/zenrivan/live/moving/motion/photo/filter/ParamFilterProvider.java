/*
 * Builds a GPUImage highlight/shadow filter with two amounts that are fixed when the provider is
 * made.
 */
package zenrivan.live.moving.motion.photo.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/**
 * A shadows/highlights filter with the two given amounts.
 */
public class ParamFilterProvider implements FilterProvider {
    private final float shadows;
    private final float highlights;

    public ParamFilterProvider(float shadows, float highlights) {
        this.shadows = shadows;
        this.highlights = highlights;
    }

    @Override
    public GPUImageFilter createFilter(Context context) {
        // Every call returns a new filter; the constructor takes shadows first, then highlights.
        return new GPUImageHighlightShadowFilter(shadows, highlights);
    }
}
