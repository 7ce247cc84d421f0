// Stand-in for GPUImage's GPU renderer (jp.co.cyberagent.android.gpuimage.GPUImage), which needs
// OpenGL ES 2.0 and EGL that Robolectric lacks: a shadow that lets `new GPUImage(ctx)` pass its
// device check and hands back the input pixels unfiltered instead of rendering them offscreen.
// The rest of GPUImage stays real (filters, setImage/setFilter only queue work for a GL thread).
package stubs;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    /** A copy of bitmap's pixels; the input is recycled when recycle is set, as the real renderer does. */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) bitmap.recycle();
        return result;
    }
}
