/*
 * Entry screen that takes an image URI from the launching intent and creates the shared session.
 * It loads a scaled copy of the image after the GPU view's first layout and lists the transform
 * tools. When loading finishes, the bitmap is stored as both source and preview and the loading
 * panel is hidden. NEXT applies the current tool and opens EditActivity. renderFilters re-renders
 * an adjustable tool live as its value changes.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.adjust.Duplicable;
import zenrivan.live.moving.motion.photo.adjust.TransformCatalog;
import zenrivan.live.moving.motion.photo.config.Config;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;
import zenrivan.live.moving.motion.photo.persistance.ImageSaveListener;
import zenrivan.live.moving.motion.photo.persistance.ImageSaveTask;
import zenrivan.live.moving.motion.photo.pipeline.FilterPipeline;
import zenrivan.live.moving.motion.photo.transform.ToggleItem;

import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class CropActivity extends BaseActivity implements ImageSaveListener {
    @BindView(R.id.transformation_list)
    LinearLayout filterList;
    @BindView(R.id.loading_panel)
    ViewGroup loadingPanel;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.tv_back)
    TextView mTvBack;

    // Once the view is laid out, loads the image scaled to the view's larger side, capped by the configured maximum
    private static class CropLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final CropActivity activity;
        final Uri imageUri;

        CropLayoutListener(CropActivity activity, Uri imageUri) {
            this.activity = activity;
            this.imageUri = imageUri;
        }

        @Override
        public void onGlobalLayout() {
            // The target size is the view's larger side, capped by Config.maxHeight: a 1080x1920
            // view gives 1920, unless Config.maxHeight is smaller.
            int photoMax = Config.maxHeight;
            int width = this.activity.mGPUView.getWidth();
            int height = this.activity.mGPUView.getHeight();
            if (width <= height) {
                width = height;
            }
            if (width <= photoMax) {
                photoMax = width;
            }
            // The activity is passed twice, as context and as the ImageSaveListener.
            new ImageSaveTask(this.activity, this.imageUri, "current_image_transformed_temp.png", photoMax, this.activity).execute();
            // Layout passes repeat, so the listener removes itself after the first one and the
            // image is loaded only once.
            this.activity.mGPUView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void addFilterItem(LinearLayout layout, Duplicable filter) {
        // Inflating into the layout appends the item, so the last child is the view just added.
        getLayoutInflater().inflate(R.layout.transformation_item, layout);
        View itemView = layout.getChildAt(layout.getChildCount() - 1);
        filter.setListener(this);
        filter.view = itemView;
        // Each tool is its own click listener; its identifier is used as a file path for the
        // thumbnail, with ic_timer shown while loading or on error.
        itemView.setOnClickListener(filter);
        Picasso.with(getApplicationContext()).load("file:" + filter.identifier).placeholder(R.drawable.ic_timer).error(R.drawable.ic_timer).into((ImageView) itemView.findViewById(R.id.transformation_img));
    }

    /**
     * Left empty: this screen does nothing with alpha or translation callbacks.
     */
    @Override
    public void setAlpha(float alpha) {
    }

    @Override
    public void setTranslation(float dx, float dy) {
    }

    @Override
    public void onImageLoaded(Uri uri, Bitmap bitmap, Uri rawUri, int rotation) {
        mGPUView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mGPUView.setBackgroundColor(0.286F, 0.286F, 0.29F);
        mGPUView.listener = this;
        // The same bitmap is used as source and preview, so the first incremental render starts
        // from the loaded image.
        photoSession.setBitmap(bitmap);
        photoSession.setPreviewBitmap(bitmap);

        mImgvProcess.setImageBitmap(bitmap);

        // The GPU surface stays hidden until a tool is selected; until then the image view shows
        // the picture.
        mGPUView.setVisibility(View.INVISIBLE);
        loadingPanel.setVisibility(View.GONE);

        // The raw URI replaces the one stored in onCreate.
        photoSession.setSourceUri(rawUri);
        photoSession.setRotation(rotation);

    }

    public void goToFilters(View v) {
        // The editor needs the picture, so NEXT waits until it has loaded.
        if (photoSession.getBitmap() == null) return;
        // With no current tool, applyFilter does nothing, so NEXT just opens the editor.
        applyFilter(v);
        startActivity(new Intent(this, EditActivity.class));
    }

    @Override
    public void renderFilters() {
        // Transforms are drawn into the bitmap, so a changed value (the TILT slider) needs a new
        // render before the redraw.
        if (currentFilter != null && currentFilter.isAdjustable()) {
            ToggleItem toggleItem = photoSession.getState().getLastToggle();
            // Same choice as selectFilter, but the size comes from the session's getMaxDimension.
            FilterPipeline pipeline = toggleItem != null && toggleItem.isToggled()
                    ? FilterPipeline.forSession(photoSession)
                    : FilterPipeline.forSessionWithSize(photoSession.getPreviewBitmap(), photoSession.getMaxDimension());
            pipeline.withExtraItem(currentFilter).renderInto(mGPUView);
        }
        // Runs even with no adjustable tool, so the surface is always redrawn.
        mGPUView.requestRender();
    }

    public void onBackTransformation(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);
        Runtime.getRuntime().gc();
        Bundle extras = getIntent().getExtras();
        Uri imageUri = null;
        // Share intents carry EXTRA_STREAM, view intents carry the data URI. Without a stream
        // extra the data URI is used.
        if (extras != null) {
            imageUri = (Uri) extras.get("android.intent.extra.STREAM");
        }
        if (imageUri == null) {
            imageUri = getIntent().getData();
        }
        // With neither a stream extra nor a data URI there is nothing to edit, so the screen
        // closes.
        if (imageUri == null) {
            finish();
            return;
        }
        // Google Photos content is copied to a local file first
        if (imageUri.toString().startsWith("content://com.google.android.apps.photos")) {
            // If the stream cannot be opened, the original content URI is kept.
            try {
                BitmapUtils.writeStreamToFile(this, getContentResolver().openInputStream(imageUri), "original_image_temp.jpg");
                imageUri = Uri.fromFile(getFileStreamPath("original_image_temp.jpg"));
            } catch (FileNotFoundException e) {
            }
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/FunctionPro-Medium.otf");
        mBtnNext.setTypeface(typeface);
        mTvBack.setTypeface(typeface);
        // The listener fires after onCreate returns, by which time photoSession below has been
        // created.
        mGPUView.getViewTreeObserver().addOnGlobalLayoutListener(new CropLayoutListener(this, imageUri));
        photoSession = new Document();
        photoSession.setSourceUri(imageUri);
        // Each catalog transform gets a thumbnail entry in the horizontal list.
        for (Duplicable filter : TransformCatalog.whiteItems) {
            addFilterItem(filterList, filter);
        }
    }
}
