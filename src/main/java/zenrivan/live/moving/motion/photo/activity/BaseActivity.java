/*
 * Keeps one editing tool active at a time over a shared static Document. Choosing a tool releases
 * any earlier one, attaches the new one to the session and previews it on the GPU surface.
 * Applying a tool pushes a copy onto the session state and renders a new bitmap into the progress
 * image view. It then deselects the tool, which hides the GPU surface and clears the inline
 * controls. Every method reads photoSession, so it must be set first; CropActivity.onCreate
 * creates it.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.adjust.Duplicable;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.adjust.EffectGroup;
import zenrivan.live.moving.motion.photo.adjust.StoryTool;
import zenrivan.live.moving.motion.photo.adjust.ToolLookup;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.pipeline.FilterPipeline;
import zenrivan.live.moving.motion.photo.transform.CropItem;
import zenrivan.live.moving.motion.photo.transform.ToggleItem;
import zenrivan.live.moving.motion.photo.view.GPUImageView;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends zenrivan.live.moving.motion.photo.crop.CropActivity implements FilterPanel, ScaleCallback {
    /**
     * Static, so every activity in the process works on the same session; CropActivity.onCreate
     * replaces it with a new Document.
     */
    public static Document photoSession;
    @BindView(R.id.gpuSurface)
    GPUImageView mGPUView;
    @BindView(R.id.overlayView)
    ViewGroup mOverlayView;
    @BindView(R.id.inline_controls_layout)
    ViewGroup mVGInlineControls;
    @BindView(R.id.progress_image_view)
    ImageView mImgvProcess;

    /**
     * The tool now attached and previewing. deselectFilter sets it to null.
     */
    protected Duplicable currentFilter;
    /**
     * The last tool chosen. Unlike currentFilter, deselecting does not clear it.
     */
    public Duplicable selectedFilter;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void selectFilter(EffectItem item) {
        // Tools work on the picture, so they wait until it has loaded.
        if (photoSession.getBitmap() == null) return;
        Duplicable duplicableAdjustment = (Duplicable) item;
        // The earlier tool is released and its controls removed before the new one attaches, so
        // only one tool is attached at any time.
        if (currentFilter != null) {
            deselectFilter(null);
        }

        selectedFilter = duplicableAdjustment;
        currentFilter = duplicableAdjustment;
        currentFilter.attach(this, photoSession);


        // A StoryTool previews its whole history on top of the preview bitmap, sized by the
        // source's larger side; a 3000x2000 source renders at 3000.
        if (currentFilter instanceof StoryTool) {
            mGPUView.setVisibility(View.VISIBLE);
            Bitmap bitmap = photoSession.getBitmap();
            FilterPipeline pipeline = FilterPipeline.forSessionWithSize(this.photoSession.getPreviewBitmap(), Math.max(bitmap.getWidth(), bitmap.getHeight()));
            pipeline.withExtraItems(((StoryTool) currentFilter).getHistory()).renderInto(mGPUView);
        } else if (currentFilter.isAdjustable()) {
            mGPUView.setVisibility(View.VISIBLE);
            currentFilter.setLocked(true);
            Bitmap bitmap = photoSession.getBitmap();
            int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());

            ToggleItem toggleItem = photoSession.getState().getLastToggle();
            // With the last toggle on, the whole session is rendered from scratch rather than
            // built on the preview bitmap, matching the choice made in applyFilter.
            if (toggleItem != null && toggleItem.isToggled()) {
                FilterPipeline
                        .forSession(photoSession)
                        .withExtraItem(currentFilter)
                        .renderInto(mGPUView);
            } else {
                FilterPipeline
                        .forSessionWithSize(photoSession.getPreviewBitmap(), maxSide)
                        .withExtraItem(currentFilter)
                        .renderInto(mGPUView);
            }
        }
    }

    @Override
    public void applyFilter(View view) {
        if (currentFilter != null) {
            // The copy is pushed, not currentFilter itself, because deselectFilter releases
            // currentFilter at the end of this method.
            final Duplicable item = (Duplicable) currentFilter.copy();
            // A new toggle flips the last one: if the last toggle is on, the copy is set off; if
            // there is none or it is off, the copy is set on.
            if (item instanceof ToggleItem) {
                ToggleItem toggle = photoSession.getState().getLastToggle();
                ToggleItem toggleItem = (ToggleItem) item;
                if (toggle != null && toggle.isToggled()) {
                    toggleItem.setToggled(false);
                } else {
                    toggleItem.setToggled(true);
                }
            }

            // A StoryTool adds each entry of its history to the state one by one; the tool itself
            // is never pushed.
            if (item instanceof StoryTool) {
                for (Duplicable copy : ((StoryTool) item).getHistory()) {
                    photoSession.getState().push(copy);
                }
            } else {
                photoSession.getState().push(item);
				if(null != item.label) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Product Name", item.label);
                    EffectGroup group = ToolLookup.findTool(item.index);
                    if(null != group) {
                        params.put("Product Pack", group.title);
                    }
                }
            }
            Bitmap bitmap;


            boolean enabled = false;
            // Read after the push, so the state's current toggle decides the render path below.
            ToggleItem toggleItem = photoSession.getState().getLastToggle();
            if (toggleItem != null) {
                enabled = toggleItem.isToggled();
            }

            // Whole-session render for these items; otherwise render only the new item at full size
            if (item instanceof ToggleItem
                    || item instanceof CropItem
                    || item instanceof StoryTool
                    || enabled) {
                bitmap = FilterPipeline
                        .forSession(photoSession)
                        .toBitmap();
            } else {
                // Incremental path: only the new item is drawn over the current preview bitmap, at
                // the source's larger side.
                Bitmap sourceBitmap = photoSession.getBitmap();
                bitmap = FilterPipeline
                        .forSessionWithSize(photoSession.getPreviewBitmap(), Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight()))
                        .withExtraItem(item)
                        .toBitmap();
            }
            // The result becomes the new preview bitmap, so the next incremental render builds on
            // it.
            photoSession.setPreviewBitmap(bitmap);
            mImgvProcess.setImageBitmap(bitmap);
            mGPUView.setVisibility(View.INVISIBLE);
            // The hidden GPU surface takes the new bitmap's size, ready for the next preview.
            mGPUView.setImageSize(bitmap.getWidth(), bitmap.getHeight());

            // Deselect runs before the hook, so onFilterApplied sees no current tool.
            deselectFilter(view);
            onFilterApplied();
        }
    }

    @Override
    public void deselectFilter(View view) {
        // With no tool selected, this still hides the GPU surface and empties the inline controls.
        if (currentFilter != null) {
            currentFilter.release();
            currentFilter = null;
        }
        mGPUView.setVisibility(View.INVISIBLE);
        mVGInlineControls.removeAllViews();
    }

    /**
     * Hook that runs after each apply; empty here.
     */
    protected void onFilterApplied() {
    }

    @Override
    public int getFilterContainerId() {
        // This id belongs to the overlay view, while getFilterContainer returns the inline
        // controls layout.
        return R.id.overlayView;
    }

    @Override
    public ViewGroup getFilterContainer() {
        return mVGInlineControls;
    }


    @Override
    public void refreshFilters() {
        // Delegates to the renderFilters supplied by the subclass.
        renderFilters();
    }
}
