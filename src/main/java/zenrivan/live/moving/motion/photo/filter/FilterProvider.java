package zenrivan.live.moving.motion.photo.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Builds one GPU filter of an effect; FilterEffect asks for a new one on every render.
 */
public interface FilterProvider {
    GPUImageFilter createFilter(Context context);
}
