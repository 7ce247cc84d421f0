package zenrivan.live.moving.motion.photo.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * A vignette with the library's default centre, colour, start and end.
 */
public class DefaultFilterProvider implements FilterProvider {

    @Override
    public GPUImageFilter createFilter(Context context) {
        return new GPUImageVignetteFilter();
    }
}
