/*
 * Checks under Robolectric, with GPUImage replaced by a shadow whose filter pass inverts the
 * picture, how FilterPipeline renders a Document. It checks which filters reach a GPUImageView,
 * what size the transformed image comes out, and how an effect below full strength is mixed with
 * the unfiltered picture. The inversion gives each pass a result the tests can compute per pixel.
 */
package zenrivan.live.moving.motion.photo.pipeline;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import zenrivan.live.moving.motion.photo.TestSupport;
import zenrivan.live.moving.motion.photo.activity.EditActivity;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.adjust.FilterEffect;
import zenrivan.live.moving.motion.photo.adjust.TransformCatalog;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.view.GPUImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import stubs.ShadowGPUImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilterPipelineTest.InvertingGPUImage.class)
public class FilterPipelineTest {

    /** The GPU stand-in with a visible effect: every filter pass inverts the colours. */
    @Implements(GPUImage.class)
    public static class InvertingGPUImage extends ShadowGPUImage {
        /**
         * Runs the stub's pass first, then flips each colour channel of its result in place, so a
         * test can predict one pass exactly from its input.
         */
        @Implementation
        @Override
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
            Bitmap result = super.getBitmapWithFilterApplied(bitmap, recycle);
            for (int x = 0; x < result.getWidth(); x++) {
                for (int y = 0; y < result.getHeight(); y++) {
                    // The complement of the packed int turns each channel c into 255 - c, and OR
                    // with BLACK sets alpha back to 0xFF; for example rgb(200, 120, 40) becomes
                    // rgb(55, 135, 215).
                    result.setPixel(x, y, ~result.getPixel(x, y) | Color.BLACK);
                }
            }
            return result;
        }
    }

    private static EffectItem find(EffectItem[] items, String label) {
        for (EffectItem item : items) {
            if (label.equals(item.label)) {
                return item.copy();
            }
        }
        // An unknown label fails the test at once, with the label as the message.
        throw new AssertionError(label);
    }

    @Test
    public void renderHandsTheColourFiltersToTheViewAndDrawsTheTransforms() {
        // NoFilterTool brings no filter group and GRAIN an empty one: both are left out beside
        // BUFFET's two filters.
        Document document = new Document();
        document.setBitmap(TestSupport.bitmap(300, 200, Color.BLUE));
        document.getState().push(EditActivity.EFFECT_FILTERS[0].copy());
        document.getState().push(find(EditActivity.ADJUST_FILTERS, "GRAIN"));
        document.getState().push(find(EditActivity.EFFECT_FILTERS, "BUFFET"));
        document.getState().push(TransformCatalog.whiteItems[3].copy());
        GPUImageView view = new GPUImageView(RuntimeEnvironment.getApplication(), null);
        FilterPipeline.forSession(document).renderInto(view);
        assertEquals(2, ((GPUImageFilterGroup) view.getFilter()).getMergedFilters().size());
        Bitmap image = view.getGPUImage().getBitmapWithFilterApplied();
        // Width and height come back swapped from the 300x200 input, so the pushed transform turns
        // the picture sideways.
        assertEquals(200, image.getWidth());
        assertEquals(300, image.getHeight());
    }

    @Test
    public void effectBelowFullStrengthIsBlendedOverTheImageBeforeItAtItsValue() {
        Bitmap picture = TestSupport.bitmap(40, 30, Color.rgb(200, 120, 40));
        Document document = new Document();
        document.setBitmap(picture);
        FilterEffect buffet = (FilterEffect) find(EditActivity.EFFECT_FILTERS, "BUFFET");
        document.getState().push(buffet);
        // Rendered at BUFFET's value as found in the catalog, which the loop below expects to give
        // exactly one inversion.
        Bitmap full = FilterPipeline.forSession(document).toBitmap();
        buffet.setValue(30);
        Bitmap partial = FilterPipeline.forSession(document).toBitmap();
        // Samples every third pixel in each direction, a 14 by 10 grid.
        for (int x = 0; x < 40; x += 3) {
            for (int y = 0; y < 30; y += 3) {
                int before = picture.getPixel(x, y), after = full.getPixel(x, y), blend = partial.getPixel(x, y);
                assertEquals(~before | Color.BLACK, after);
                // Shifts 0, 8 and 16 read blue, green and red; alpha is not compared. At value 30
                // the expected red is 200 + (55 - 200) * 0.3 = 156.5, so the blended red must lie
                // between 155 and 158.
                for (int shift = 0; shift < 24; shift += 8) {
                    int from = before >> shift & 0xff, to = after >> shift & 0xff;
                    assertTrue(Math.abs(from + (to - from) * 0.3 - (blend >> shift & 0xff)) <= 2);
                }
            }
        }
    }
}
