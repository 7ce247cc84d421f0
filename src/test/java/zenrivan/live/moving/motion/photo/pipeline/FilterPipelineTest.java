package zenrivan.live.moving.motion.photo.pipeline;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenrivan.live.moving.motion.photo.TestSupport;
import zenrivan.live.moving.motion.photo.activity.EditActivity;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.adjust.TransformCatalog;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.view.GPUImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FilterPipelineTest {

    private static EffectItem find(EffectItem[] items, String label) {
        for (EffectItem item : items) {
            if (label.equals(item.label)) {
                return item.copy();
            }
        }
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
        assertEquals(200, image.getWidth());
        assertEquals(300, image.getHeight());
    }
}
