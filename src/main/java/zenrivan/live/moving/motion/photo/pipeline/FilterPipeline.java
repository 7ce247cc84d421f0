package zenrivan.live.moving.motion.photo.pipeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import zenrivan.live.moving.motion.photo.App;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.adjust.FilterEffect;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.transform.CropItem;
import zenrivan.live.moving.motion.photo.transform.FlipItem;
import zenrivan.live.moving.motion.photo.transform.RotateItem;
import zenrivan.live.moving.motion.photo.transform.ToggleItem;
import zenrivan.live.moving.motion.photo.transform.ZoomRotateItem;
import zenrivan.live.moving.motion.photo.view.GPUImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Renders a bitmap with a list of items. The colour items' GPU groups are combined and run through
 * GPUImage; a FilterEffect below 100 is blended over the image before it at its value, as the
 * overlay preview shows it. The transform items are drawn on the bitmap, in list order. Square fit
 * follows the last ToggleItem only and is drawn at its place in the list.
 */
public class FilterPipeline {

    private final Bitmap source;
    private final List<EffectItem> items = new ArrayList<>();
    private boolean skipLocked;

    private FilterPipeline(Bitmap source) {
        this.source = source;
    }

    /**
     * The loaded image with every item of the session's history, in order.
     */
    public static FilterPipeline forSession(Document document) {
        FilterPipeline pipeline = new FilterPipeline(document.getBitmap());
        pipeline.items.addAll(document.getState().getUndoStack());
        return pipeline;
    }

    /**
     * The given bitmap, scaled down so its longer side is at most maxSide, with no items yet.
     */
    public static FilterPipeline forSessionWithSize(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide > 0 && longer > maxSide) {
            float scale = (float) maxSide / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return new FilterPipeline(bitmap);
    }

    public FilterPipeline withExtraItem(EffectItem item) {
        items.add(item);
        return this;
    }

    public FilterPipeline withExtraItems(Collection<? extends EffectItem> extra) {
        items.addAll(extra);
        return this;
    }

    /**
     * Leaves out locked items, i.e. the one being edited live.
     */
    public FilterPipeline withSkipLocked() {
        skipLocked = true;
        return this;
    }

    /**
     * Colour first, then the transforms, so the white bands of square fit stay white. The result
     * is always a new bitmap.
     */
    public Bitmap toBitmap() {
        List<EffectItem> rest = new ArrayList<>();
        Bitmap bitmap = applyTransforms(filter(blendPartialEffects(rest), rest));
        if (bitmap == source) {
            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    /**
     * The transforms are drawn into the image, the colour filter is left to the view.
     */
    public void renderInto(GPUImageView view) {
        List<EffectItem> rest = new ArrayList<>();
        Bitmap bitmap = blendPartialEffects(rest);
        GPUImageFilterGroup group = createGroup(rest);
        view.setImage(applyTransforms(bitmap));
        view.setFilter(group != null ? group : new GPUImageFilter());
    }

    private List<EffectItem> activeItems() {
        List<EffectItem> active = new ArrayList<>();
        for (EffectItem item : items) {
            if (!(skipLocked && item.isLocked())) {
                active.add(item);
            }
        }
        return active;
    }

    /**
     * Runs the colour items up to the last FilterEffect below 100 into the source, each such
     * effect drawn over the image before it with alpha value * 255 / 100. The items after it are
     * left in rest.
     */
    private Bitmap blendPartialEffects(List<EffectItem> rest) {
        Bitmap bitmap = source;
        for (EffectItem item : activeItems()) {
            int value = item instanceof FilterEffect ? ((FilterEffect) item).getValue() : 100;
            if (value < 100) {
                bitmap = filter(bitmap, rest).copy(Bitmap.Config.ARGB_8888, true);
                rest.clear();
                Paint paint = new Paint();
                paint.setAlpha(value * 255 / 100);
                new Canvas(bitmap).drawBitmap(filter(bitmap, Collections.singletonList(item)), 0, 0, paint);
            } else {
                rest.add(item);
            }
        }
        return bitmap;
    }

    /**
     * The bitmap itself when no item brings a GPU filter.
     */
    private static Bitmap filter(Bitmap bitmap, List<EffectItem> items) {
        GPUImageFilterGroup group = createGroup(items);
        if (group == null) {
            return bitmap;
        }
        GPUImage gpuImage = new GPUImage(App.getContext());
        gpuImage.setFilter(group);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }

    /**
     * Null when no item brings a GPU filter.
     */
    private static GPUImageFilterGroup createGroup(List<EffectItem> items) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        for (EffectItem item : items) {
            GPUImageFilterGroup itemGroup = item.createGpuFilter(App.getContext());
            if (itemGroup != null) {
                group.addFilter(itemGroup);
            }
        }
        // Nested groups are flattened into the merged list; empty ones leave nothing there, and
        // the list stays null until a filter is added.
        List<GPUImageFilter> merged = group.getMergedFilters();
        return merged == null || merged.isEmpty() ? null : group;
    }

    private Bitmap applyTransforms(Bitmap bitmap) {
        List<EffectItem> active = activeItems();
        ToggleItem lastToggle = null;
        for (EffectItem item : active) {
            if (item instanceof ToggleItem) {
                lastToggle = (ToggleItem) item;
            }
        }
        for (EffectItem item : active) {
            if (item instanceof CropItem) {
                bitmap = crop(bitmap, ((CropItem) item).getCropRect());
            } else if (item instanceof RotateItem) {
                bitmap = rotate90(bitmap);
            } else if (item instanceof FlipItem) {
                bitmap = flip(bitmap, ((FlipItem) item).getMode());
            } else if (item instanceof ZoomRotateItem) {
                bitmap = tilt(bitmap, ((ZoomRotateItem) item).getAngle());
            } else if (item == lastToggle && lastToggle.isToggled()) {
                bitmap = squareFit(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * insets holds the left, bottom, right and top insets as fractions of the image; CropController
     * counts the vertical ones from the flipped side, so top comes from insets.bottom.
     */
    private static Bitmap crop(Bitmap bitmap, RectF insets) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int left = clamp(Math.round(insets.left * w), 0, w - 1);
        int top = clamp(Math.round(insets.bottom * h), 0, h - 1);
        int right = clamp(Math.round(w - insets.right * w), left + 1, w);
        int bottom = clamp(Math.round(h - insets.top * h), top + 1, h);
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A quarter turn clockwise.
     */
    private static Bitmap rotate90(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        matrix.postTranslate(bitmap.getHeight(), 0);
        return draw(bitmap, matrix, bitmap.getHeight(), bitmap.getWidth());
    }

    private static Bitmap flip(Bitmap bitmap, int mode) {
        Matrix matrix = new Matrix();
        if (mode == FlipItem.MIRROR) {
            matrix.postScale(-1, 1);
            matrix.postTranslate(bitmap.getWidth(), 0);
        } else {
            matrix.postScale(1, -1);
            matrix.postTranslate(0, bitmap.getHeight());
        }
        return draw(bitmap, matrix, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Turns the image about its centre and scales it up just enough that the turned image covers
     * the whole frame, which keeps its size.
     */
    private static Bitmap tilt(Bitmap bitmap, float degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        double radians = Math.toRadians(Math.abs(degrees));
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float scale = Math.max(cos + sin * h / w, cos + sin * w / h);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees, w / 2f, h / 2f);
        matrix.postScale(scale, scale, w / 2f, h / 2f);
        return draw(bitmap, matrix, w, h);
    }

    /**
     * Centres the image on a white square as wide as its longer side.
     */
    private static Bitmap squareFit(Bitmap bitmap) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f, null);
        return square;
    }

    private static Bitmap draw(Bitmap bitmap, Matrix matrix, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
