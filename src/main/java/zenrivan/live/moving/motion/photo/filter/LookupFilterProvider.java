/*
 * Builds a GPUImage lookup filter whose lookup bitmap is read from a fixed path each time a filter
 * is requested.
 */
package zenrivan.live.moving.motion.photo.filter;

import android.content.Context;

import zenrivan.live.moving.motion.photo.media.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * A lookup filter over the lookup image at assetPath ("///android_asset/..." or a file path).
 */
public class LookupFilterProvider implements FilterProvider {
    private final String assetPath;

    public LookupFilterProvider(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public GPUImageFilter createFilter(Context context) {
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        // The bitmap is loaded again on every call, so two filters never share one, and the path
        // goes to BitmapUtils unchanged.
        filter.setBitmap(BitmapUtils.loadBitmap(context, assetPath));
        return filter;
    }
}
