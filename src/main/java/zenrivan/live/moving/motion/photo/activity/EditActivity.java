/*
 * Runs the photo editor screen: a photo gets filters and adjustments from the EFFECT and ADJUST
 * menus and motion points from the MOTION menu, which PreviewRenderer draws and animates and
 * VideoExporter writes to an MP4. Each motion edit is applied in three places that must stay in
 * step: the Session persisted through DatabaseHelper, the renderer's layer list, and EditHistory
 * for undo and redo. Touches on mZoomImageView are mapped into image coordinates and handled
 * according to toolMode, and sliders turn their positions into the preview speed, export speed,
 * export resolution and serialize length. onCreate binds the views, builds the menus and sets
 * sourceBitmap, projectStore and history before resetProject opens the first session, and most
 * other methods depend on that session. The effect side goes through the base class's photoSession
 * and currentFilter, re-rendering with FilterPipeline after undo, redo and history changes.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import zenrivan.live.moving.motion.photo.App;
import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.adapter.EffectAdapter;
import zenrivan.live.moving.motion.photo.adapter.ToolAdapter;
import zenrivan.live.moving.motion.photo.adjust.BrightnessItem;
import zenrivan.live.moving.motion.photo.adjust.CropEffect;
import zenrivan.live.moving.motion.photo.adjust.CurveEffect;
import zenrivan.live.moving.motion.photo.adjust.Duplicable;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.adjust.FilterEffect;
import zenrivan.live.moving.motion.photo.adjust.HighColorItem;
import zenrivan.live.moving.motion.photo.adjust.MidtoneColorItem;
import zenrivan.live.moving.motion.photo.adjust.NoFilterTool;
import zenrivan.live.moving.motion.photo.adjust.PresetItem;
import zenrivan.live.moving.motion.photo.adjust.ShadowTool;
import zenrivan.live.moving.motion.photo.adjust.StoryTool;
import zenrivan.live.moving.motion.photo.adjust.TemperatureTool;
import zenrivan.live.moving.motion.photo.adjust.TintTool;
import zenrivan.live.moving.motion.photo.cache.ResourceKey;
import zenrivan.live.moving.motion.photo.filter.DefaultFilterProvider;
import zenrivan.live.moving.motion.photo.filter.FilterProvider;
import zenrivan.live.moving.motion.photo.filter.LookupFilterProvider;
import zenrivan.live.moving.motion.photo.filter.ParamFilterProvider;
import zenrivan.live.moving.motion.photo.config.Config;
import zenrivan.live.moving.motion.photo.config.PromoPrefs;
import zenrivan.live.moving.motion.photo.editing.Point2;
import zenrivan.live.moving.motion.photo.editing.Session;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;
import zenrivan.live.moving.motion.photo.media.VideoExporter;
import zenrivan.live.moving.motion.photo.persistance.Story;
import zenrivan.live.moving.motion.photo.render.PreviewRenderer;
import zenrivan.live.moving.motion.photo.pipeline.FilterPipeline;
import zenrivan.live.moving.motion.photo.store.DatabaseHelper;
import zenrivan.live.moving.motion.photo.tutorial.TutorialFinishListener;
import zenrivan.live.moving.motion.photo.tutorial.TutorialPagerAdapter;
import zenrivan.live.moving.motion.photo.undo.EditHistory;
import zenrivan.live.moving.motion.photo.view.ButtonDialog;
import zenrivan.live.moving.motion.photo.view.CancelDialog;
import zenrivan.live.moving.motion.photo.view.MagnifierView;
import zenrivan.live.moving.motion.photo.view.ZoomImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import com.activeandroid.query.Select;

/**
 * Editor screen for creating cinemagraphs from a photo.
 */
public class EditActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TutorialFinishListener, com.kennyc.bottomsheet.b, DiscreteSeekBar.d {
    /**
     * Values for menuState; onCreate sets it to SHOW_NONE when it finishes.
     */
    public static int SHOW_NONE = 0;
    public static int SHOW_ONE = 1;
    public static int SHOW_TWO = 2;
    public static int SHOW_THREE = 3;

    /**
     * Values for toolMode, which decides what a touch on the image does and which motion button is
     * highlighted. onMotionControl switches between them, and a second tap on the active tool's
     * button goes back to TOOL_NONE.
     */
    public static int TOOL_NONE = 0;
    public static int TOOL_MOTION = 1;
    public static int TOOL_SERIALIZE = 2;
    public static int TOOL_ZONING = 3;
    public static int TOOL_ZOOM = 4;
    public static int TOOL_SELECT = 5;

    /**
     * The open Session. Each motion edit is written to it through projectStore, and openProject
     * replaces it whenever resetProject builds a new one.
     */
    private Session project;
    private DatabaseHelper projectStore;
    /**
     * Undo and redo log for motion edits. Drawn points are recorded flagged (true) and deleted
     * points unflagged (false); onBtnUndo and onBtnRedo read that flag to decide whether to delete
     * or reinsert a point.
     */
    private EditHistory history;
    /**
     * Renderer bound to project by openProject. Its layer list has to mirror the points stored in
     * the session, so every insert or delete goes to both.
     */
    private PreviewRenderer previewRenderer;

    private Uri videoUri;
    /**
     * Photo taken from photoSession in onCreate; resetProject builds each new session from it and
     * onBtnExport hands it to VideoExporter.
     */
    private Bitmap sourceBitmap;
    /**
     * Last frame shown by refreshPreview, after the tint; showLengthPreview sizes its overlay from
     * it, so refreshPreview must have run first.
     */
    private Bitmap renderedBitmap;

    /**
     * Set once openProject succeeds and cleared at the start of resetProject. While it is false,
     * touch handling, refreshPreview and the renderer callback do nothing.
     */
    private boolean projectLoaded;

    /**
     * Point tied to the current gesture. In MOTION it is the point whose end follows the drag, in
     * SERIALIZE the newest point of the chain, and in SELECT one corner of the rectangle.
     */
    private Point2 startPoint;
    /**
     * Other corner of the selection rectangle, set by selectRange.
     */
    private Point2 endPoint;
    /**
     * Points created by one SERIALIZE drag; on release they are recorded together as history
     * entries.
     */
    private List<Point2> pathPoints;
    private Paint strokePaint;
    /**
     * Whether drawSelectionRect draws the dashed rectangle. selectRange sets it and the end of a
     * SELECT gesture clears it, leaving the highlights in place.
     */
    private boolean selectionActive;
    private float touchDownX;
    private float touchDownY;
    private boolean touchActive;
    /**
     * Preview frame duration in milliseconds. Slider progress p gives 10000 - p, so with the
     * slider's max of 8000 the range runs from 10000 down to 2000.
     */
    private int previewSpeed;
    /**
     * Export duration on the same scale. Without the speed unlock it is held at 5000 or more.
     */
    private int exportSpeed;
    /**
     * Longer side of the crop, clamped between Config.maxWidth and Config.maxHeight and rounded up
     * to an even number in onCreate.
     */
    private float exportResolution;
    private PromoPrefs purchase;

    private TutorialPagerAdapter tutorialAdapter;
    private EffectAdapter effectAdapter;
    private ToolAdapter adjustAdapter;
    private Typeface typeface;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int menuState;
    private int toolMode;
    /**
     * True while the renderer animates. Touches on the image are ignored then, and a second press
     * of play stops playback.
     */
    private boolean previewPlaying;
    /**
     * Drag distance after which a SERIALIZE drag starts a new point; the touch handler divides it
     * by the zoom scale. It equals round(Config.frameRate) plus the length slider value, so
     * progress 20 gives round(frameRate) + 20.
     */
    private int serializeLength;
    /**
     * Built once by showExportView around mRlViewExport and reused afterwards; openStore dismisses
     * it when it exists.
     */
    private com.kennyc.bottomsheet.a_2 bottomSheet;
    private com.kennyc.bottomsheet.a_2.a bottomSheetBuilder;
    /**
     * Unlock dialog, kept so that showUnlockDialog does not open a second one while it is still
     * showing.
     */
    private AlertDialog exportDialog;
    /**
     * Checkbox state stored under remove_watermark_pref. It can only be toggled while the
     * remove_wm unlock is active.
     */
    private boolean removeWatermark;


    /**
     * Menu entry that is open, or null while the large main menu shows. selectMenuItem compares
     * its name with the tapped item to decide whether to drop the current filter.
     */
    private MenuItemData selectedMenu;
    /**
     * MOTION, EFFECT and ADJUST at indexes 0 to 2, plus STORE at index 3 when not everything is
     * active.
     */
    private MenuItemData[] menuItems;
    /**
     * Mean of Config.maxHeight and Config.maxWidth using integer division; if they were 1280 and
     * 640 it would be 960.
     */
    public static int DEFAULT_LENGTH = (Config.maxHeight + Config.maxWidth) / 2;
    /**
     * Effect list for the EFFECT menu, extended by effectList with saved stories. Entry 0, the
     * NoFilterTool, is what selectMenuItem picks when EFFECT opens; each FilterEffect gets an id,
     * a label, a thumbnail asset and its filter providers.
     */
    public static final Duplicable[] EFFECT_FILTERS = new Duplicable[]{
            new NoFilterTool(),

            new FilterEffect(10101, "BUFFET", "///android_asset/filter/ic_warm_buffet_lookup.jpg", new FilterProvider[]{new ParamFilterProvider(3.6F, 1.32F), new LookupFilterProvider("///android_asset/filter/warm_buffet_lookup.png")}),
            new FilterEffect(10102, "SUNNY", "///android_asset/filter/ic_warm_sunny_lookup.jpg", new FilterProvider[]{new LookupFilterProvider("///android_asset/filter/warm_sunny_lookup.png")}),
            new FilterEffect(10103, "FILM", "///android_asset/filter/ic_warm_film_lookup.jpg", new FilterProvider[]{new ParamFilterProvider(3.6F, 1.32F), new LookupFilterProvider("///android_asset/filter/warm_film_lookup.png")}),
            new FilterEffect(10104, "HOT", "///android_asset/filter/ic_warm_hot_lookup.jpg", new FilterProvider[]{new ParamFilterProvider(3.6F, 1.32F), new LookupFilterProvider("///android_asset/filter/warm_hot_lookup.png")}),
            new FilterEffect(10105, "B&W", "///android_asset/filter/ic_warm_black_lookup.jpg", new FilterProvider[]{new LookupFilterProvider("///android_asset/filter/warm_black_lookup.png")}),
            new FilterEffect(10106, "PALY", "///android_asset/filter/ic_warm_paly_lookup.jpg", new FilterProvider[]{new LookupFilterProvider("///android_asset/filter/warm_paly_lookup.png")}),
            new FilterEffect(10107, "FROSTY", "///android_asset/filter/ic_warm_frosty_lookup.jpg", new FilterProvider[]{new ParamFilterProvider(3.6F, 1.32F), new LookupFilterProvider("///android_asset/filter/warm_frosty_lookup.png")}),
            new FilterEffect(10108, "NOISE", "///android_asset/filter/ic_warm_noise_lookup.jpg", new FilterProvider[]{new ParamFilterProvider(3.6F, 1.32F), new LookupFilterProvider("///android_asset/filter/warm_noise_lookup.png")}),
            new FilterEffect(10109, "MELODY", "///android_asset/filter/ic_warm_melody_lookup.jpg", new FilterProvider[]{new ParamFilterProvider(3.6F, 1.32F), new LookupFilterProvider("///android_asset/filter/warm_melody_lookup.png")}),
            new FilterEffect(10110, "LOTUS", "///android_asset/filter/ic_warm_lotus_lookup.jpg", new FilterProvider[]{new LookupFilterProvider("///android_asset/filter/warm_lotus_lookup.png")})
    };

    /**
     * Adjustment tools for the ADJUST menu, each built with an id and an idle and an active icon
     * asset. The PresetItem entries differ only in their last argument.
     */
    public static final EffectItem[] ADJUST_FILTERS = new EffectItem[]{
            new CurveEffect(31001, "CURVES", "///android_asset/adjust/curves.png", "///android_asset/adjust/curves_active.png"),
            new PresetItem(30103, "///android_asset/adjust/contrast.png", "///android_asset/adjust/contrast_active.png", 0),
            new BrightnessItem(30104, "///android_asset/adjust/brightness.png", "///android_asset/adjust/brightness_active.png"),
            new PresetItem(30202, "///android_asset/adjust/saturation.png", "///android_asset/adjust/saturation_active.png", 4),
            new TemperatureTool(30204, "///android_asset/adjust/temperature.png", "///android_asset/adjust/temperature_active.png"),
            new TintTool(30203, "///android_asset/adjust/tint.png", "///android_asset/adjust/tint_active.png"),
            new PresetItem(30205, "///android_asset/adjust/color_shift.png", "///android_asset/adjust/color_shift_active.png", 5),
            new HighColorItem(30206, "///android_asset/adjust/highlight_color.png", "///android_asset/adjust/highlight_color_active.png"),
            new MidtoneColorItem(30207, "///android_asset/adjust/midtone_color.png", "///android_asset/adjust/midtone_color_active.png"),
            new ShadowTool(30208, "///android_asset/adjust/shadow_color.png", "///android_asset/adjust/shadow_color_active.png"),
            new PresetItem(30105, "///android_asset/adjust/exposure.png", "///android_asset/adjust/exposure_active.png", 2),
            new PresetItem(30107, "///android_asset/adjust/sharpen.png", "///android_asset/adjust/sharpen_active.png", 1),
            new PresetItem(30108, "///android_asset/adjust/blur.png", "///android_asset/adjust/blur_active.png", 3),
            new CropEffect(30110, "GRAIN", "///android_asset/adjust/grain.png", "///android_asset/adjust/grain_active.png", false, new ResourceKey[]{new ResourceKey("///android_asset/adjust/adjust_grain_50.png", 1)}),
            new FilterEffect(30109, 0, "VIGNETTE", "///android_asset/adjust/vignette_darken.png", "///android_asset/adjust/vignette_darken_active.png", new FilterProvider[]{new DefaultFilterProvider()})
    };

    @BindView(R.id.btn_close_preview)
    Button mBtnClosePreview;

    @BindView(R.id.btn_export)
    Button mBtnExport;

    @BindView(R.id.btn_export_preview)
    Button mBtnExportPreview;

    /**
     * Magnifier shown while drawing. refreshPreview gives it the frame, and updateCirclePosition
     * moves it to the side away from the finger.
     */
    @BindView(R.id.circle_view)
    MagnifierView mCircleView;

    @BindView(R.id.imgv_effect_history)
    ImageView mImgvEffectHistory;

    @BindView(R.id.imgv_effect_redo)
    ImageView mImgvEffectRedo;

    @BindView(R.id.imgv_effect_undo)
    ImageView mImgvEffectUndo;

    /**
     * Overlay that shows the serialize length bar while the length slider moves; the slider
     * handler b hides it again.
     */
    @BindView(R.id.imgv_length_preview)
    ImageView mImgvLengthPreview;

    @BindView(R.id.imgv_motion_motion)
    ImageView mImgvMotionMotion;

    @BindView(R.id.imgv_motion_redo)
    ImageView mImgvMotionRedo;

    @BindView(R.id.imgv_motion_select)
    ImageView mImgvMotionSelect;

    @BindView(R.id.imgv_motion_serialize)
    ImageView mImgvMotionSerialize;

    @BindView(R.id.imgv_motion_undo)
    ImageView mImgvMotionUndo;

    @BindView(R.id.imgv_motion_zoning)
    ImageView mImgvMotionZoning;

    @BindView(R.id.imgv_motion_zoom)
    ImageView mImgvMotionZoom;

    @BindView(R.id.imgv_play)
    ImageView mImgvPlay;

    @BindView(R.id.imgv_remove_watermark)
    ImageView mImgvRemoveWatermark;

    @BindView(R.id.ll_main_menu)
    LinearLayout mLlMainMenu;

    @BindView(R.id.ll_main_menu_small)
    LinearLayout mLlMainMenuSmall;

    /**
     * Delete option for highlighted points. It shows in SELECT mode and is hidden after a delete
     * or a tool change.
     */
    @BindView(R.id.ll_motion_option_select_delete)
    LinearLayout mLlMotionOptionSelectDelete;

    @BindView(R.id.ll_motion_redo)
    LinearLayout mLlMotionRedo;

    @BindView(R.id.ll_motion_undo)
    LinearLayout mLlMotionUndo;

    @BindView(R.id.rcv_adjust_list)
    RecyclerView mRcvAdjustList;

    @BindView(R.id.rcv_effect_list)
    RecyclerView mRcvEffectList;

    @BindView(R.id.rl_bottom_bar)
    RelativeLayout mRlBottomBar;

    @BindView(R.id.rl_content)
    RelativeLayout mRlContent;

    @BindView(R.id.rl_effect)
    RelativeLayout mRlEffect;

    @BindView(R.id.rl_effect_history_container)
    RelativeLayout mRlEffectHistoryContainer;

    @BindView(R.id.rl_main_menu)
    RelativeLayout mRlMainMenu;

    @BindView(R.id.rl_motion)
    RelativeLayout mRlMotion;

    @BindView(R.id.rl_motion_list)
    RelativeLayout mRlMotionList;

    @BindView(R.id.rl_motion_option)
    RelativeLayout mRlMotionOption;

    @BindView(R.id.rl_motion_option_extend)
    RelativeLayout mRlMotionOptionExtend;

    @BindView(R.id.rl_motion_option_serialize_extend)
    RelativeLayout mRlMotionOptionSerializeExtend;

    @BindView(R.id.rl_nav)
    RelativeLayout mRlNavigation;

    @BindView(R.id.rl_option)
    RelativeLayout mRlOption;

    @BindView(R.id.rl_preview)
    RelativeLayout mRlPreview;

    @BindView(R.id.rl_watermark_option)
    RelativeLayout mRlRemoveWatermark;

    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;

    @BindView(R.id.rl_setting)
    RelativeLayout mRlSetting;

    @BindView(R.id.rl_view_export)
    RelativeLayout mRlViewExport;

    /**
     * Its max is set to maxHeight - maxWidth, so progress plus Config.maxWidth is the export
     * resolution before even rounding and the unlock cap.
     */
    @BindView(R.id.sb_export_resolution)
    DiscreteSeekBar mSbExportResolution;

    @BindView(R.id.sb_export_speed)
    DiscreteSeekBar mSbExportSpeed;

    @BindView(R.id.sb_preview_speed)
    DiscreteSeekBar mSbPreviewSpeed;

    /**
     * Progress is serializeLength minus Config.frameRate.
     */
    @BindView(R.id.sb_length)
    DiscreteSeekBar mSbSerializeLength;

    @BindView(R.id.tutorial_pager)
    ViewPager mTutorialPager;

    @BindView(R.id.tutorial_view)
    View mTutorialView;

    @BindView(R.id.tv_done)
    TextView mTvDone;

    @BindView(R.id.tv_history)
    TextView mTvEffectHistory;

    @BindView(R.id.tv_effect_redo)
    TextView mTvEffectRedo;

    @BindView(R.id.tv_effect_undo)
    TextView mTvEffectUndo;

    @BindView(R.id.tv_export_back)
    TextView mTvExportBack;

    @BindView(R.id.tv_export_resolution)
    TextView mTvExportResolution;

    @BindView(R.id.tv_export_resolution_high)
    TextView mTvExportResolutionHigh;

    @BindView(R.id.tv_export_resolution_low)
    TextView mTvExportResolutionLow;

    @BindView(R.id.tv_export_speed)
    TextView mTvExportSpeed;

    @BindView(R.id.tv_export_speed_fast)
    TextView mTvExportSpeedFast;

    @BindView(R.id.tv_export_speed_slow)
    TextView mTvExportSpeedSlow;

    @BindView(R.id.tv_guide)
    TextView mTvGuide;

    @BindView(R.id.tv_motion_motion)
    TextView mTvMotionMotion;

    @BindView(R.id.tv_motion_redo)
    TextView mTvMotionRedo;

    @BindView(R.id.tv_motion_select)
    TextView mTvMotionSelect;

    @BindView(R.id.tv_motion_serialize)
    TextView mTvMotionSerialize;

    @BindView(R.id.tv_motion_undo)
    TextView mTvMotionUndo;

    @BindView(R.id.tv_motion_zoning)
    TextView mTvMotionZoning;

    @BindView(R.id.tv_motion_zoom)
    TextView mTvMotionZoom;

    @BindView(R.id.tv_nav_preview)
    TextView mTvNavPreview;

    @BindView(R.id.tv_preview)
    TextView mTvPreview;

    @BindView(R.id.tv_preview_speed_fast)
    TextView mTvPreviewFast;

    @BindView(R.id.tv_preview_speed_slow)
    TextView mTvPreviewSlow;

    @BindView(R.id.tv_preview_speed)
    TextView mTvPreviewSpeed;

    @BindView(R.id.tv_remove_watermark)
    TextView mTvRemoveWatermark;

    @BindView(R.id.tv_reset)
    TextView mTvReset;

    @BindView(R.id.tv_motion_option_select_delete)
    TextView mTvSelectDelete;

    @BindView(R.id.tv_motion_option_serialize_extend)
    TextView mTvSerializeLength;

    @BindView(R.id.tv_start_over)
    TextView mTvStartOver;

    @BindView(R.id.tv_tutorial_index)
    TextView mTvTutorialIndex;

    @BindView(R.id.tv_tutorial_next)
    TextView mTvTutorialNext;

    @BindView(R.id.tv_tutorial_skip)
    TextView mTvTutorialSkip;

    @BindView(R.id.tv_tutorial_video)
    TextView mTvTutorialVideo;

    /**
     * Main canvas: it shows the frames from refreshPreview, receives the drawing touches and
     * supplies the zoom scale used to render frames and to size strokes and thresholds.
     */
    @BindView(R.id.imgv_zoom)
    ZoomImageView mZoomImageView;

    /**
     * Apply mask, scale to session, then update it asynchronously
     */
    private void applyScaledBitmap(final Bitmap mask) {
        // A null mask changes nothing. Otherwise the mask is resized by the session scale before
        // it is stored; a 1000x800 mask at scale 0.5 becomes 500x400.
        if (mask != null) {
            project.setMask(Bitmap.createScaledBitmap(mask, Math.round(mask.getWidth() * project.getScale()), Math.round(mask.getHeight() * project.getScale()), true));

            // the session is saved in the background
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    project.update(projectStore);
                    return null;
                }

            }.execute();
        }
    }

    private void openProject(final Session proj) {
        // Continues only if the session has a bitmap or can reload one. A session whose image is
        // gone is deleted and nothing else changes, so project and projectLoaded keep their
        // previous values.
        if (!(proj.getBitmap() != null || proj.reloadImage(EditActivity.this, projectStore))) {
            proj.delete(projectStore);
        } else {
            // Remembers the open session under current_prj_id_pref; commit writes synchronously.
            prefsEditor.putLong("current_prj_id_pref", proj.getSessionId());
            prefsEditor.commit();

            project = proj;
            // Set before the callback is installed, because the callback drops frames while this
            // is false.
            projectLoaded = true;
            previewRenderer = PreviewRenderer.obtain(project);
            previewRenderer.setListener(new PreviewRenderer.RenderCallback() {

                @Override
                public void onFrame(Bitmap bitmap) {
                    // resetProject clears projectLoaded first, so frames that arrive while a new
                    // session is being built are not shown.
                    if (projectLoaded) {
                        mZoomImageView.setImageBitmap(bitmap);
                    }
                }
            });
            // Draws the still frame of the new session right away.
            refreshPreview();
        }
    }


    private void updateCirclePosition(float x, float y) {
        RelativeLayout.LayoutParams layoutParam;
        // A touch in the right half of mRlContent pins the magnifier to the start edge, otherwise
        // to the end edge, so it stays clear of x; with a content width of 1080, x = 700 pins it
        // to the start. The opposite rule is removed first so only one edge rule is active.
        if (x >= (mRlContent.getWidth() / 2)) {
            layoutParam = (RelativeLayout.LayoutParams) mCircleView.getLayoutParams();
            layoutParam.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_START);
            mCircleView.setLayoutParams(layoutParam);
        } else {
            layoutParam = (RelativeLayout.LayoutParams) mCircleView.getLayoutParams();
            layoutParam.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            mCircleView.setLayoutParams(layoutParam);
        }
    }

    private void showLengthPreview(Bitmap bitmap) {
        // With a bar bitmap, builds a frame-sized overlay: a black fill at alpha 150, a dark grey
        // circle of radius 200 at the centre, and the bar centred horizontally from the vertical
        // middle. For a 1080-wide frame and a 54-wide bar, the bar starts at x = 513.
        if (bitmap != null) {
            Bitmap result = Bitmap.createBitmap(renderedBitmap.getWidth(), renderedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap mutableBitmap = result.copy(result.getConfig(), true);
            Canvas backCanvas = new Canvas(mutableBitmap);
            backCanvas.drawColor(Color.argb(150, 0, 0, 0));

            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.DKGRAY);
            backCanvas.drawCircle(renderedBitmap.getWidth() / 2, renderedBitmap.getHeight() / 2, 200, circlePaint);
            backCanvas.drawBitmap(bitmap, (mutableBitmap.getWidth() / 2) - (bitmap.getWidth() / 2), mutableBitmap.getHeight() / 2, circlePaint);

            mImgvLengthPreview.setImageBitmap(mutableBitmap);
            mImgvLengthPreview.setVisibility(View.VISIBLE);
        } else {
            // A null bar ends the length preview: zoom is switched off and the normal frame is
            // redrawn.
            mZoomImageView.setActiveZoom(false);
            refreshPreview();
        }
    }

    public static Bitmap placeholderBitmap() {
        return null;
    }

    /**
     * Both colour getters return red.
     */
    public static int highlightColor() {
        return Color.RED;
    }

    public static int accentColor() {
        return Color.RED;
    }

    private void refreshPreview() {
        // Order matters: the frame is rendered at the current zoom, the selection rectangle is
        // drawn onto it, the magnifier takes that untinted frame for the MOTION, SERIALIZE and
        // ZONING tools, and only then is the tint applied for the main view. Nothing happens until
        // a session is open.
        if (projectLoaded) {
            renderedBitmap = previewRenderer.renderFrame(false, mZoomImageView.getZoomScale());
            drawSelectionRect(renderedBitmap, mZoomImageView.getZoomScale());

            if (toolMode == TOOL_MOTION || toolMode == TOOL_SERIALIZE || toolMode == TOOL_ZONING) {
                mCircleView.setSource(renderedBitmap, mZoomImageView.getZoomScale());
            }

            renderedBitmap = previewRenderer.tint(Color.parseColor("#bb000000"), renderedBitmap);
            mZoomImageView.setImageBitmap(renderedBitmap);
            mZoomImageView.invalidate();
        }
    }

    /**
     * Asks before leaving the editor. OK goes back to MainActivity through openMainActivity and
     * CANCEL only closes the dialog; both the back key and the home button come here.
     */
    private void confirmClose() {
        final CancelDialog cancelDialog = new CancelDialog(this);
        cancelDialog.setTitle("CLOSE EDITOR?");
        cancelDialog.setMessage("The photo is being edited now.\nAre you sure you want to cancel?");
        cancelDialog.setCancelButton("CANCEL", new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, int which, View clickedView) {
                dialog.dismiss();
            }
        });

        cancelDialog.setOkButton("OK", new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, int which, View clickedView) {
                dialog.dismiss();
                openMainActivity();
            }
        });
        cancelDialog.show();
    }

    private Bitmap buildLengthBar() {
        // Draws the serialize length as a horizontal point from x = 5 to serializeLength + 5 at y
        // = 5, on a bitmap 10 pixels wider than the length and 10 high, which leaves a 5 pixel
        // margin at each end. A length of 44 gives a 54 x 10 bitmap.
        Bitmap output = Bitmap.createBitmap(serializeLength + 10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Point2 point = new Point2(5f, 5f, serializeLength + 5f, 5f);
        point.drawStroke(canvas, 255, 1f);
        point.drawFill(canvas, 255, 1f);
        return output;
    }

    private void updateTutorialButtons() {
        // The index text is 1-based, so page 0 of 6 reads "1/6". Page 5 is treated as the last
        // page: its button reads DONE and loses the arrow.
        boolean isFinished = mTutorialPager.getCurrentItem() == 5;
        mTvTutorialIndex.setText(String.format("%d/%d", mTutorialPager.getCurrentItem() + 1, tutorialAdapter.getCount()));
        mTvTutorialNext.setText(isFinished ? "DONE " : "NEXT ");
        mTvTutorialNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, isFinished ? 0 : R.drawable.walkthrough_next_arrow, 0);
    }

    public Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap bitmap = null;
        // Paths with the ///android_asset/ prefix lose it and are read from the app assets, so
        // ///android_asset/menu/ic_motion.png opens menu/ic_motion.png. Other paths starting with
        // / are decoded from the file system. The result is null when the asset cannot be opened
        // or its data does not decode.
        if (path.startsWith("///android_asset/")) path = path.substring("///android_asset/".length());
        if (path.startsWith("/")) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            try {
                InputStream in = context.getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {

            }
        }
        return bitmap;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the index and the NEXT/DONE label in step with swipes as well as with button
        // presses.
        updateTutorialButtons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Entry of the main menu.
     */
    public class MenuItemData {
        /**
         * Row inflated into the large main menu by addMainMenuItem.
         */
        public View mainView;
        /**
         * Row in the compact menu from addSubMenuItem. selectMenuItem and clearMenuSelection
         * restyle it, so it must be set before either of them runs.
         */
        public View subView;
        /**
         * The name also serves as the key: selectMenuItem and the filter callbacks compare it with
         * MOTION, EFFECT, ADJUST, SETTING and STORE.
         */
        public String name;
        public int color;
        public String iconPath;

        public String getName() {
            return name;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getColor() {
            return color;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        public String getIconPath() {
            return iconPath;
        }
    }

    public void showUnlockDialog(Activity context, final int unlockPort, String title, String mess) {
        // Builds a dialog only when none is showing. The positive button just closes it and the
        // neutral one opens the store at unlockPort.
        if (exportDialog == null || !exportDialog.isShowing()) {
            exportDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(mess).setCancelable(true).setPositiveButton("Continue with FREE version", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNeutralButton("Go To STORE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openStore(unlockPort);
                }
            }).show();
            try {
                // Stacks the buttons vertically by changing the orientation of their parent
                // layout. If that parent is not a LinearLayout the cast throws, and the default
                // layout stays.
                LinearLayout buttonLayout = (LinearLayout) exportDialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
            } catch (Exception e) {
            }
        }
    }

    public void drawSelectionRect(Bitmap src, float zoomScale) {
        // Draws straight onto src, so the caller's bitmap changes. Stroke width and dash lengths
        // are divided by zoomScale so they look the same on screen: at zoom 2 the stroke is 1.5
        // with dashes 4 on and 8 off. The width never drops below 1.5.
        Canvas canvas = new Canvas(src);
        float strokeWidth = Math.max(3f / zoomScale, 1.5f);

        if (startPoint != null && endPoint != null && selectionActive) {
            float[] intervals = new float[]{8.0f / zoomScale, 16.0f / zoomScale};
            strokePaint.setPathEffect(new DashPathEffect(intervals, 0));
            strokePaint.setStrokeWidth(strokeWidth);
            // The corners are the start positions of the two points, in either order; drawRect
            // handles reversed coordinates.
            canvas.drawRect(startPoint.getStartX(), startPoint.getStartY(), endPoint.getStartX(), endPoint.getStartY(), strokePaint);
        }
    }

    public void addMainMenuItem(LinearLayout layout, final MenuItemData item) {
        // Inflating with a root attaches the row and returns the root, so the new row is read back
        // as the layout's last child.
        getLayoutInflater().inflate(R.layout.main_menu_item, layout);
        View view = layout.getChildAt(layout.getChildCount() - 1);
        item.mainView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMenuSelection();
                selectMenuItem(item);
            }

        });

        ImageView imgView = view.findViewById(R.id.filter_img);
        imgView.setImageBitmap(loadAssetBitmap(App.getContext(), item.getIconPath()));

        TextView textView = view.findViewById(R.id.filter_text);
        textView.setText(item.getName());
        textView.setTypeface(typeface);

        View bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.setBackgroundColor(item.getColor());
    }

    public void selectMenuItem(MenuItemData item) {
        // For every item except STORE, the large menu is swapped for the compact row and the
        // item's subView is styled as selected, with weight 1.
        if (!item.getName().equals("STORE")) {
            mRlMainMenu.setVisibility(View.VISIBLE);
            mLlMainMenu.setVisibility(View.GONE);

            item.subView.findViewById(R.id.filter_img).setAlpha(1.0f);
            item.subView.findViewById(R.id.filter_text).setVisibility(View.VISIBLE);
            item.subView.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
            item.subView.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Switching to another item clears the current filter through deselectFilter(null);
        // tapping the same item again keeps it.
        if (selectedMenu != null) {
            if (!selectedMenu.getName().equals(item.getName())) {
                selectedMenu = item;
                deselectFilter(null);
            }

        } else {
            selectedMenu = item;
            deselectFilter(null);
        }
        if (item.getName().equals("MOTION")) {
            // MOTION needs a session, so one is created if none is open.
            if (!projectLoaded) resetProject();
            mRlNavigation.setVisibility(View.VISIBLE);

            mVGInlineControls.setVisibility(View.GONE);
            mRlOption.setVisibility(View.VISIBLE);
            mRlEffectHistoryContainer.setVisibility(View.GONE);
            mRlMotionOption.setVisibility(View.VISIBLE);
            mRlMotion.setVisibility(View.VISIBLE);

            mRlEffect.setVisibility(View.GONE);
            mRlMotionList.setVisibility(View.VISIBLE);
            mRcvEffectList.setVisibility(View.GONE);
            mRcvAdjustList.setVisibility(View.GONE);
            mRlSetting.setVisibility(View.GONE);
            // The session takes photoSession's preview bitmap, which the effect undo, redo and
            // history paths replace after re-rendering, so motion is drawn over the edited photo.
            project.setBitmap(photoSession.getPreviewBitmap());

            mZoomImageView.setImageBitmap(photoSession.getPreviewBitmap());
            // A renderer without a scene graph is given the session; otherwise it rescales to the
            // new bitmap.
            if (previewRenderer.getSceneGraph() == null)
                previewRenderer.setProject(project);
            else
                previewRenderer.rescaleBitmap();
            // Touches map into the rendered frame, so it (with the points) is what is shown.
            refreshPreview();
        } else if (item.getName().equals("EFFECT")) {
            mVGInlineControls.setVisibility(View.VISIBLE);

            mRlOption.setVisibility(View.VISIBLE);
            mRlEffectHistoryContainer.setVisibility(View.VISIBLE);
            mRlMotionOption.setVisibility(View.GONE);
            mRlMotion.setVisibility(View.GONE);

            mRlEffect.setVisibility(View.VISIBLE);
            mRlMotionList.setVisibility(View.GONE);
            mRcvEffectList.setVisibility(View.VISIBLE);
            mRcvAdjustList.setVisibility(View.GONE);
            mRlSetting.setVisibility(View.GONE);
            // Opening EFFECT picks entry 0, the no-filter item, and redraws the list so its
            // highlight follows.
            currentFilter = EFFECT_FILTERS[0];
            effectAdapter.notifyDataSetChanged();
        } else if (item.getName().equals("ADJUST")) {
            mVGInlineControls.setVisibility(View.VISIBLE);

            mRlOption.setVisibility(View.VISIBLE);
            mRlEffectHistoryContainer.setVisibility(View.VISIBLE);
            mRlMotionOption.setVisibility(View.GONE);
            mRlMotion.setVisibility(View.GONE);

            mRlEffect.setVisibility(View.VISIBLE);
            mRlMotionList.setVisibility(View.GONE);
            mRcvEffectList.setVisibility(View.GONE);
            mRcvAdjustList.setVisibility(View.VISIBLE);
            mRlSetting.setVisibility(View.GONE);
            // ADJUST opens with no tool chosen.
            currentFilter = null;
            adjustAdapter.notifyDataSetChanged();
        } else if (item.getName().equals("SETTING")) {
            mRlNavigation.setVisibility(View.VISIBLE);

            mVGInlineControls.setVisibility(View.GONE);
            mRlOption.setVisibility(View.VISIBLE);

            mRlEffectHistoryContainer.setVisibility(View.GONE);
            mRlMotionOption.setVisibility(View.GONE);
            mRlMotion.setVisibility(View.VISIBLE);

            mRlEffect.setVisibility(View.GONE);
            mRlMotionList.setVisibility(View.GONE);
            mRcvEffectList.setVisibility(View.GONE);
            mRcvAdjustList.setVisibility(View.GONE);
            mRlSetting.setVisibility(View.VISIBLE);

        } else if (item.getName().equals("STORE")) {
            // STORE shows no panel; it opens the store at item 0.
            openStore(0);
        }
    }

    public void selectRange(final Point2 start, final Point2 end, final float zoomScale) {
        startPoint = start;
        endPoint = end;
        // The bounds are normalised from the two corners, so dragging up or to the left works:
        // start (300, 200) and end (100, 400) give Rect(100, 200, 300, 400).
        final Rect bounds = new Rect(
                Math.round((endPoint.getStartX() < startPoint.getStartX()) ? endPoint.getStartX() : startPoint.getStartX()),
                Math.round((endPoint.getStartY() < startPoint.getStartY()) ? endPoint.getStartY() : startPoint.getStartY()),
                Math.round((endPoint.getStartX() > startPoint.getStartX()) ? endPoint.getStartX() : startPoint.getStartX()),
                Math.round((endPoint.getStartY() > startPoint.getStartY()) ? endPoint.getStartY() : startPoint.getStartY()));
        selectionActive = true;
        // Callers pass 1 / view zoom as zoomScale, so the short-drag threshold is 20 at zoom 1 and
        // 10 at zoom 2.
        final double startThreshold = 20.0 * zoomScale;

        // Each layer is highlighted exactly when its start position falls inside the rectangle,
        // which also clears points left behind by an earlier drag.
        previewRenderer.forEachLayer(new PreviewRenderer.PointVisitor() {
            @Override
            public void visit(Point2 point2) {
                point2.setHighlighted(bounds.contains(Math.round(point2.getStartX()), Math.round(point2.getStartY())));
            }
        });
        // a short drag selects the points near the start point
        if (startPoint.distanceTo(endPoint) <= startThreshold) {
            previewRenderer.forEachLayer(new PreviewRenderer.PointVisitor() {
                @Override
                public void visit(Point2 point2) {
                    if (point2.isCloseTo(startPoint, startThreshold)) {
                        point2.setHighlighted(true);
                        // The delete option appears as soon as any nearby point is found.
                        mLlMotionOptionSelectDelete.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void addSubMenuItem(LinearLayout layout, final MenuItemData item) {
        // Same inflation as addMainMenuItem, for the compact row. A tap on STORE skips
        // clearMenuSelection, so the open panel stays highlighted.
        getLayoutInflater().inflate(R.layout.sub_menu_item, layout);
        View view = layout.getChildAt(layout.getChildCount() - 1);
        item.subView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.getName().equals("STORE"))
                    clearMenuSelection();
                selectMenuItem(item);
            }
        });

        ImageView imgView = view.findViewById(R.id.filter_img);
        imgView.setImageBitmap(loadAssetBitmap(App.getContext(), item.getIconPath()));
        TextView textView = view.findViewById(R.id.filter_text);
        textView.setText(item.getName());
        textView.setTypeface(typeface);

        View bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.setBackgroundColor(item.getColor());
        // Both bottom bars take the item's colour.
        bottomBar = view.findViewById(R.id.bottom_bar_sub);
        bottomBar.setBackgroundColor(item.getColor());
    }

    /**
     * A second press stops playback. The renderer takes its duration from the session, which
     * takes the preview speed; the session keeps the export resolution the slider set.
     */
    public void onBtnPlayPreview(View view) {
        if (previewPlaying) {
            onBtnStopPreview(view);
        } else {
            previewPlaying = true;
            // Playback starts from the unzoomed view.
            mZoomImageView.resetZoom();
            // Progress 10000 - previewSpeed puts the slider back on the current speed.
            mSbPreviewSpeed.setProgress(10000 - previewSpeed);
            project.setTime(previewSpeed);
            previewRenderer.setDuration(project.getTime());
            previewRenderer.startAnimation();
            mImgvPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));
        }
    }

    public void onBtnStopPreview(View view) {
        // Does nothing unless playing. After stopping, refreshPreview redraws the still frame with
        // its points, and the play icon returns.
        if (previewPlaying) {
            previewPlaying = false;
            previewRenderer.stop(this);
            refreshPreview();
            mImgvPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
    }

    public void onBtnDelete(View view) {
        // Stops the animation, then deletes the renderer's visible layers from both the store and
        // the renderer. They are recorded unflagged so that undo reinserts them; a null or empty
        // list records nothing.
        previewRenderer.stop(this);
        List<Point2> marks = previewRenderer.getVisibleLayers();
        if (marks != null && !marks.isEmpty()) {
            project.deletePoints(projectStore, marks);
            previewRenderer.refreshLayers();
            history.recordAll(marks, false);
        }
        // Whether or not anything was deleted, the delete option is hidden and zoom ends.
        mLlMotionOptionSelectDelete.setVisibility(View.GONE);
        mZoomImageView.setActiveZoom(false);
        refreshPreview();
    }

    @Override
    public void onBackPressed() {
        confirmClose();
    }

    public void onBackToMainMenu(View view) {
        // Returns to the large menu with nothing selected. clearMenuSelection runs first so the
        // old item's style is reset.
        clearMenuSelection();
        selectedMenu = null;
        mRlMainMenu.setVisibility(View.GONE);
        mLlMainMenu.setVisibility(View.VISIBLE);
    }

    public void onBtnClosePreview(View view) {
        // Reverses what the preview entry in onNavMenu hides, stopping playback first if it is
        // running. showExportView calls it with null.
        if (previewPlaying) {
            previewPlaying = false;
            previewRenderer.stop(this);
            refreshPreview();
        }
        mRlNavigation.setVisibility(View.VISIBLE);
        mRlPreview.setVisibility(View.GONE);
        mRlBottomBar.setVisibility(View.VISIBLE);
        mRlOption.setVisibility(View.VISIBLE);
    }

    public void onBtnExport(View view) {
        String name;

        // Exports project over sourceBitmap, using the session's time as the duration and its
        // resolution as the maximum size.
        VideoExporter vex = new VideoExporter(this, project, sourceBitmap);
        vex.setDuration(project.getTime());
        vex.setMaxSize(project.getResolution());
        // Whether the overlay is drawn depends only on the remove_wm unlock.
        if (purchase.isUnlocked("sku_remove_wm")) {
            vex.setDrawOverlay(false);
        } else {
            vex.setDrawOverlay(true);
        }

        File dstDir = App.getStorageDir();
        // The file is named <app_name>_<milliseconds>.mp4 inside App.getStorageDir();
        // ExportCallback opens the share screen once it is written.
        name = getResources().getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".mp4";

        File exportPath = new File(dstDir, name);

        ExportCallback exportCallback = new ExportCallback(true);
        vex.setListener(exportCallback);
        Bitmap overlay_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark, null);

        vex.execute(exportPath.getPath(), overlay_bitmap);
    }

    public void onBtnHistory(View view) {
        switch (view.getId()) {
            case R.id.ll_effect_history:
                // The history screen opens with request code 1 for the photo's source URI unless
                // the chosen filter is locked; onActivityResult handles the return.
                boolean isValid = (currentFilter != null && currentFilter.isLocked()) ? false : true;
                if (isValid) {
                    Intent intent = new Intent(EditActivity.this, HistoryActivity.class);
                    intent.setData(photoSession.getSourceUri());
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.ll_motion_redo:
                if (history.canRedo()) {
                    history.redo();
                }
                updateMotionUndoRedo();
                break;
        }
    }

    @Override
    public void setAlpha(float alpha) {
    }

    @Override
    public void setTranslation(float dx, float dy) {
    }

    public void onBtnUndo(View view) {
        switch (view.getId()) {
            case R.id.ll_effect_undo:
                // Effect undo steps photoSession's state back, refreshes the buttons, re-renders
                // the whole pipeline and stores the result as the new preview bitmap. It is
                // skipped while a locked filter is chosen.
                boolean isValid = (currentFilter != null && currentFilter.isLocked()) ? false : true;
                if (isValid) {
                    photoSession.getState().undo();
                    onFilterApplied();
                    Bitmap bitmap = FilterPipeline.forSession(photoSession).toBitmap();
                    mImgvProcess.setImageBitmap(bitmap);
                    photoSession.setPreviewBitmap(bitmap);
                }
                break;
            case R.id.ll_motion_undo:
                if (history.canUndo()) {
                    // Mask steps restore the mask. Drawn (flagged) steps are gathered and deleted in
                    // one call each to the store and the renderer; deleted points are put back.
                    List<Point2> markedPoints = new CopyOnWriteArrayList<>();

                    for (EditHistory.Step step : history.undo()) {
                        if (step.hasBitmap()) {
                            applyScaledBitmap(step.getBitmap());
                            continue;
                        }

                        Point2 point = step.getPoint();
                        if (step.isFlagged()) {
                            markedPoints.add(point);
                        } else {
                            // The containment check keeps a point from being inserted twice.
                            if (!previewRenderer.containsLayer(point)) {
                                project.insertPoint(projectStore, point);
                                previewRenderer.appendLayer(point);
                            }
                        }
                    }
                    // Batch delete: one store call and one renderer call for all the drawn points
                    // of the step.
                    if (!markedPoints.isEmpty()) {
                        project.deletePoints(projectStore, markedPoints);
                        previewRenderer.removePoints(markedPoints);
                    }
                }

                // These run even when there was nothing to undo, so the view and the buttons stay
                // current.
                refreshPreview();
                updateMotionUndoRedo();
                break;
        }
    }

    public void onBtnRedo(View view) {
        switch (view.getId()) {
            case R.id.ll_effect_redo:
                boolean isValid = (currentFilter != null && currentFilter.isLocked()) ? false : true;
                if (isValid) {
                    // Same re-render as effect undo, stepping forward instead.
                    photoSession.getState().redo();
                    onFilterApplied();
                    Bitmap bitmap = FilterPipeline.forSession(photoSession).toBitmap();
                    mImgvProcess.setImageBitmap(bitmap);
                    photoSession.setPreviewBitmap(bitmap);
                }
                break;
            case R.id.ll_motion_redo:
                if (history.canRedo()) {
                    List<EditHistory.Step> steps = history.redo();
                    Point2 point;
                    for (EditHistory.Step step : steps) {
                        if (step.hasBitmap()) {
                            applyScaledBitmap(step.getBitmap());
                            continue;
                        }

                        // Drawn (flagged) steps are re-added only if the renderer lacks the point;
                        // deleted points are deleted again.
                        if (step.isFlagged()) {
                            point = step.getPoint();
                            if (!previewRenderer.containsLayer(point)) {
                                project.insertPoint(projectStore, point);
                                previewRenderer.appendLayer(point);
                            }
                        } else {
                            point = step.getPoint();
                            // Deleted points are removed one at a time here, unlike the batch in
                            // undo.
                            project.deletePoint(projectStore, point);
                            previewRenderer.removePoint(point);
                        }
                    }
                }

                refreshPreview();
                updateMotionUndoRedo();
                break;
        }
    }

    @Override
    public void onFinish() {
        // Hides the tutorial and stores tutorial_pref, so onCreate keeps it hidden from then on.
        mTutorialView.setVisibility(View.GONE);
        prefsEditor.putBoolean("tutorial_pref", true);
        prefsEditor.commit();
    }

    @Override
    public void a(com.kennyc.bottomsheet.a_2 sheet) {

    }

    @Override
    public void a(com.kennyc.bottomsheet.a_2 sheet, int which) {

    }

    @Override
    public void a(com.kennyc.bottomsheet.a_2 sheet, MenuItem menuItem) {

    }

    /**
     * Receives VideoExporter events; only completion does anything.
     */
    class ExportCallback implements VideoExporter.ExportListener {
        final boolean shareAfterExport;

        ExportCallback(boolean shareAfterExport) {
            this.shareAfterExport = shareAfterExport;
        }

        @Override
        public void onProgress(int nframe) {

        }

        @Override
        public void onExported(File dst) {

            // The share screen receives the exported file path.
            Intent intent = new Intent(EditActivity.this, ShareActivity.class);
            // ShareActivity receives the file path under share_path and "0" under parent_activity.
            intent.putExtra("share_path", dst.getPath());
            intent.putExtra("parent_activity", "0");

            EditActivity.this.startActivity(intent);
        }

        @Override
        public void onFrameCount(int nframe) {

        }
    }

    public void showExportView(View view) {
        // A view can have only one parent, so mRlViewExport is detached from the root before the
        // bottom sheet takes it.
        mRlRoot.removeView(mRlViewExport);
        mSbExportSpeed.setProgress(10000 - exportSpeed);
        // Preview and export share project.setTime, so the session is switched to exportSpeed
        // here; any running preview is then closed.
        project.setTime(exportSpeed);
        onBtnClosePreview(null);

        // The sheet is built once; later calls reuse it.
        if (bottomSheetBuilder == null) {
            bottomSheetBuilder = new com.kennyc.bottomsheet.a_2.a(this).a(mRlViewExport).a(this);
            bottomSheet = bottomSheetBuilder.create();
        }
        mRlViewExport.setVisibility(View.VISIBLE);
        bottomSheet.show();
    }

    public void closeExportView(View view) {
        // Hides the panel and closes the sheet; the panel stays with the sheet for the next
        // showExportView.
        mRlViewExport.setVisibility(View.INVISIBLE);
        bottomSheet.dismiss();
    }

    public void tutorialSkip(View view) {
        // Marks the tutorial as done and rewinds to page 0 for the next time the guide opens.
        onFinish();
        mTutorialPager.setCurrentItem(0);
    }

    public void tutorialNext(View view) {
        // Before the last page it advances; on the last page it fades the tutorial out over one
        // second and stores tutorial_pref.
        int currentItem = mTutorialPager.getCurrentItem();
        if (currentItem < tutorialAdapter.getCount() - 1) {
            mTutorialPager.setCurrentItem(++currentItem);
            updateTutorialButtons();
        } else {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(1000);
            fadeOut.setRepeatCount(0);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTutorialView.setVisibility(View.GONE);
                }
            });
            mTutorialView.startAnimation(fadeOut);
            mTutorialView.setVisibility(View.GONE);

            prefsEditor.putBoolean("tutorial_pref", true);
            prefsEditor.commit();
        }
    }

    public void tutorialVideo(View view) {
        String videoId = "HO0l8x3AE2w";

        Intent ytIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));

        // Tries the video app's own URI scheme first and falls back to the web page when no
        // activity handles it.
        try {
            startActivity(ytIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    @Override
    public void b(DiscreteSeekBar seekBar) {
        // Commits a slider's value. Preview speed goes to the renderer and the session and is
        // saved; the length slider hides its overlay; the export sliders only save the session,
        // whose time and resolution the value handler has already set.
        if (seekBar.getId() == R.id.sb_preview_speed) {
            previewRenderer.setDuration(previewSpeed);
            project.setTime(previewSpeed);
            project.update(projectStore);
        } else if (seekBar.getId() == R.id.sb_length) {
            mImgvLengthPreview.setVisibility(View.GONE);
        } else if (seekBar.getId() == R.id.sb_export_speed) {
            project.update(projectStore);
        } else if (seekBar.getId() == R.id.sb_export_resolution) {
            project.update(projectStore);
        }
    }

    @Override
    public void a(DiscreteSeekBar seekBar) {
    }

    @Override
    public void a(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Turns slider values into settings: the speeds, the serialize length, and the export
        // resolution with its unlock cap.
        if (seekBar.getId() == R.id.sb_preview_speed) {

            // With max 8000 the value maps straight across: value 3000 gives 10000 - 3000 = 7000
            // ms.
            previewSpeed = 10000 - Math.round((float) value / seekBar.getMax() * 8000.0F);
            // Only a user drag changes the renderer's duration; programmatic changes just update
            // the field.
            if (fromUser) previewRenderer.setDuration(previewSpeed);

        } else if (seekBar.getId() == R.id.sb_length) {
            // Outside SERIALIZE the length slider has no effect.
            if (toolMode == TOOL_SERIALIZE) {
                serializeLength = Math.round(Config.frameRate) + value;
                showLengthPreview(buildLengthBar());
            }
        } else if (seekBar.getId() == R.id.sb_export_speed) {

            exportSpeed = 10000 - Math.round((float) value / seekBar.getMax() * 8000.0F);

            // With the speed unlock, any value from 2000 to 10000 ms is accepted. Otherwise values
            // under 5000 ms are raised to 5000, the slider moves back to progress 5000 and the
            // unlock dialog opens for store item 1.
            if (purchase.isUnlocked("sku_unlock_speed_limitation")) {
                project.setTime(exportSpeed);
                mTvExportSpeed.setText(String.format("Speed: %.2fs", (float) exportSpeed / 1000f));
            } else {
                if (exportSpeed < 5000) {
                    exportSpeed = 5000;
                    mSbExportSpeed.setProgress(10000 - exportSpeed);
                    showUnlockDialog(this, 1, "Unlock Speed limitation", "Unlock Speed limitation & remove advertisement!");
                } else {
                    project.setTime(exportSpeed);
                    mTvExportSpeed.setText(String.format("Speed: %.2fs", (float) exportSpeed / 1000f));
                }
            }
        } else if (seekBar.getId() == R.id.sb_export_resolution) {

            // Because the max is maxHeight - maxWidth, this equals maxWidth + value. An odd result
            // is raised by one, so the resolution is always even.
            int res = Config.maxWidth + Math.round((float) value / mSbExportResolution.getMax() * (Config.maxHeight - Config.maxWidth));

            if (res % 2 != 0) res++;

            boolean alerting = false;
            // Without the resolution unlock, anything past the midpoint maxWidth + (maxHeight -
            // maxWidth) / 2 is cut back to it. With 640 and 1280 the cap is 960, so a full slider
            // stores 960.
            if (res > Config.maxWidth + (int) ((Config.maxHeight - Config.maxWidth) / 2.0) && !purchase.isUnlocked("sku_unlock_resolution_limitation")) {
                res = Config.maxWidth + (int) ((Config.maxHeight - Config.maxWidth) / 2.0F);
                alerting = true;
            }
            String text;
            // The resolution is the crop's longer side, and the other side follows the crop ratio,
            // rounded up to even. A 1600x900 crop at res 960 reads 960x540; at res 962 the height
            // 541 becomes 542.
            if (project.getCropRect().width() > project.getCropRect().height()) {
                final float ratio = (float) project.getCropRect().height() / (float) project.getCropRect().width();
                final int height = (int) (res * ratio) % 2 == 0 ? (int) (res * ratio) : (int) (res * ratio) + 1;
                text = res + "x" + height;
            } else {
                final float ratio = (float) project.getCropRect().width() / (float) project.getCropRect().height();
                final int width = (int) (res * ratio) % 2 == 0 ? (int) (res * ratio) : (int) (res * ratio) + 1;
                text = width + " x " + res;
            }
            mTvExportResolution.setText("Resolution: " + text);

            project.setResolution(res);
            // A cut shows the dialog and resets the slider. Progress (maxHeight - maxWidth) / 2
            // maps back to the capped midpoint.
            if (!purchase.isUnlocked("sku_unlock_resolution_limitation") && alerting) {
                showUnlockDialog(this, 2, "Unlock Resolution limitation", "Unlock Resolution limitation & remove advertisement!");
                mSbExportResolution.setProgress((int) ((Config.maxHeight - Config.maxWidth) / 2.0));
            }
        }
    }

    public int getSelectedEffectId() {
        // Index of the chosen effect, or -1 when none is chosen.
        return currentFilter != null ? currentFilter.index : -1;
    }

    public void updateMotionToolbar() {
        // Restyles the five tool buttons for toolMode: the active one gets white 12 sp text, its
        // active icon and the activated border, and the rest grey 8 sp text, gray icons and the
        // plain border. TOOL_NONE only hides the extend panel and leaves the last styling.
        if (toolMode == TOOL_NONE) {
            mRlMotionOptionExtend.setVisibility(View.GONE);
        } else if (toolMode == TOOL_MOTION) {

            mTvMotionMotion.setTextColor(Color.WHITE);
            mTvMotionSerialize.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionZoning.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionZoom.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionSelect.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionMotion.setTextSize(12f);
            mTvMotionSerialize.setTextSize(8f);
            mTvMotionZoning.setTextSize(8f);
            mTvMotionZoom.setTextSize(8f);
            mTvMotionSelect.setTextSize(8f);

            mImgvMotionMotion.setImageDrawable(getResources().getDrawable(R.drawable.ic_motion));
            mImgvMotionSerialize.setImageDrawable(getResources().getDrawable(R.drawable.ic_serialize_gray));
            mImgvMotionZoning.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoning_gray));
            mImgvMotionZoom.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoom_gray));
            mImgvMotionSelect.setImageDrawable(getResources().getDrawable(R.drawable.ic_selection_gray));

            mImgvMotionMotion.setBackground(getResources().getDrawable(R.drawable.circle_border_activated));
            mImgvMotionSerialize.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionZoning.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionZoom.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionSelect.setBackground(getResources().getDrawable(R.drawable.circle_border));

            mRlMotionOptionExtend.setVisibility(View.GONE);
        } else if (toolMode == TOOL_SERIALIZE) {

            mTvMotionMotion.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionSerialize.setTextColor(Color.WHITE);
            mTvMotionZoning.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionZoom.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionSelect.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionMotion.setTextSize(8f);
            mTvMotionSerialize.setTextSize(12f);
            mTvMotionZoning.setTextSize(8f);
            mTvMotionZoom.setTextSize(8f);
            mTvMotionSelect.setTextSize(8f);

            mImgvMotionMotion.setImageDrawable(getResources().getDrawable(R.drawable.ic_motion_gray));
            mImgvMotionSerialize.setImageDrawable(getResources().getDrawable(R.drawable.ic_serialize));
            mImgvMotionZoning.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoning_gray));
            mImgvMotionZoom.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoom_gray));
            mImgvMotionSelect.setImageDrawable(getResources().getDrawable(R.drawable.ic_selection_gray));

            mImgvMotionMotion.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionSerialize.setBackground(getResources().getDrawable(R.drawable.circle_border_activated));
            mImgvMotionZoning.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionZoom.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionSelect.setBackground(getResources().getDrawable(R.drawable.circle_border));

            // SERIALIZE opens the extend panel with the length slider and hides the delete option.
            mRlMotionOptionExtend.setVisibility(View.VISIBLE);
            mRlMotionOptionSerializeExtend.setVisibility(View.VISIBLE);
            mLlMotionOptionSelectDelete.setVisibility(View.GONE);
        } else if (toolMode == TOOL_ZONING) {

            mTvMotionMotion.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionSerialize.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionZoning.setTextColor(Color.WHITE);
            mTvMotionZoom.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionSelect.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionMotion.setTextSize(8f);
            mTvMotionSerialize.setTextSize(8f);
            mTvMotionZoning.setTextSize(12f);
            mTvMotionZoom.setTextSize(8f);
            mTvMotionSelect.setTextSize(8f);

            mImgvMotionMotion.setImageDrawable(getResources().getDrawable(R.drawable.ic_motion_gray));
            mImgvMotionSerialize.setImageDrawable(getResources().getDrawable(R.drawable.ic_serialize_gray));
            mImgvMotionZoning.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoning));
            mImgvMotionZoom.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoom_gray));
            mImgvMotionSelect.setImageDrawable(getResources().getDrawable(R.drawable.ic_selection_gray));

            mImgvMotionMotion.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionSerialize.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionZoning.setBackground(getResources().getDrawable(R.drawable.circle_border_activated));
            mImgvMotionZoom.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionSelect.setBackground(getResources().getDrawable(R.drawable.circle_border));

            mRlMotionOptionExtend.setVisibility(View.GONE);
        } else if (toolMode == TOOL_ZOOM) {
            mTvMotionMotion.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionSerialize.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionZoning.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionZoom.setTextColor(Color.WHITE);
            mTvMotionSelect.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionMotion.setTextSize(8f);
            mTvMotionSerialize.setTextSize(8f);
            mTvMotionZoning.setTextSize(8f);
            mTvMotionZoom.setTextSize(12f);
            mTvMotionSelect.setTextSize(8f);

            mImgvMotionMotion.setImageDrawable(getResources().getDrawable(R.drawable.ic_motion_gray));
            mImgvMotionSerialize.setImageDrawable(getResources().getDrawable(R.drawable.ic_serialize_gray));
            mImgvMotionZoning.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoning_gray));
            mImgvMotionZoom.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoom));
            mImgvMotionSelect.setImageDrawable(getResources().getDrawable(R.drawable.ic_selection_gray));

            mImgvMotionMotion.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionSerialize.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionZoning.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionZoom.setBackground(getResources().getDrawable(R.drawable.circle_border_activated));
            mImgvMotionSelect.setBackground(getResources().getDrawable(R.drawable.circle_border));

            mRlMotionOptionExtend.setVisibility(View.GONE);
        } else if (toolMode == TOOL_SELECT) {
            mTvMotionMotion.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionSerialize.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionZoning.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionZoom.setTextColor(getResources().getColor(R.color.lighterGrey));
            mTvMotionSelect.setTextColor(Color.WHITE);
            mTvMotionMotion.setTextSize(8f);
            mTvMotionSerialize.setTextSize(8f);
            mTvMotionZoning.setTextSize(8f);
            mTvMotionZoom.setTextSize(8f);
            mTvMotionSelect.setTextSize(12f);

            mImgvMotionMotion.setImageDrawable(getResources().getDrawable(R.drawable.ic_motion_gray));
            mImgvMotionSerialize.setImageDrawable(getResources().getDrawable(R.drawable.ic_serialize_gray));
            mImgvMotionZoning.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoning_gray));
            mImgvMotionZoom.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoom_gray));
            mImgvMotionSelect.setImageDrawable(getResources().getDrawable(R.drawable.ic_selection));

            mImgvMotionMotion.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionSerialize.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionZoning.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionZoom.setBackground(getResources().getDrawable(R.drawable.circle_border));
            mImgvMotionSelect.setBackground(getResources().getDrawable(R.drawable.circle_border_activated));

            // SELECT opens the extend panel with the delete option instead of the length slider.
            mRlMotionOptionExtend.setVisibility(View.VISIBLE);
            mRlMotionOptionSerializeExtend.setVisibility(View.GONE);
            mLlMotionOptionSelectDelete.setVisibility(View.VISIBLE);
        }
    }

    public void updateMotionUndoRedo() {

        // Shows history.canUndo and canRedo in the motion icons; call it after every history
        // change.
        if (history.canUndo()) {
            mImgvMotionUndo.setImageDrawable(getResources().getDrawable(R.drawable.ic_undo_active));
            mTvMotionUndo.setTextColor(getResources().getColor(R.color.white));
        } else {
            mImgvMotionUndo.setImageDrawable(getResources().getDrawable(R.drawable.ic_undo));
            mTvMotionUndo.setTextColor(getResources().getColor(R.color.deactive));
        }

        if (history.canRedo()) {
            mImgvMotionRedo.setImageDrawable(getResources().getDrawable(R.drawable.ic_redo_active));
            mTvMotionRedo.setTextColor(getResources().getColor(R.color.white));
        } else {
            mImgvMotionRedo.setImageDrawable(getResources().getDrawable(R.drawable.ic_redo));
            mTvMotionRedo.setTextColor(getResources().getColor(R.color.deactive));
        }
    }

    public void updateWatermarkCheckbox() {
        // Shows the checkbox for removeWatermark and saves it under remove_watermark_pref, which
        // onCreate reads back.
        if (removeWatermark) {
            mImgvRemoveWatermark.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_active));
        } else {
            mImgvRemoveWatermark.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_empty));
        }
        prefsEditor.putBoolean("remove_watermark_pref", removeWatermark);
        prefsEditor.commit();
    }

    public void onRemoveWatermark(View view) {
        // Without the remove_wm unlock the tap opens the store at item 3, and the state does not
        // change.
        if (purchase.isUnlocked("sku_remove_wm")) {
            removeWatermark = !removeWatermark;
            updateWatermarkCheckbox();
        } else {
            openStore(3);
        }
    }

    public void onNavMenu(View view) {
        // Bottom navigation: done opens export, preview starts playback and hides the editing
        // panels until onBtnClosePreview, home asks before closing, guide toggles the tutorial
        // from page 0, and reset asks before starting a new session.
        switch (view.getId()) {
            case R.id.ll_done:
                showExportView(null);
                break;
            case R.id.ll_preview:
                onBtnPlayPreview(view);
                mRlNavigation.setVisibility(View.INVISIBLE);
                mRlPreview.setVisibility(View.VISIBLE);
                mRlBottomBar.setVisibility(View.INVISIBLE);
                mRlOption.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_home:
                confirmClose();
                break;
            case R.id.ll_guide:
                mTutorialPager.setCurrentItem(0);
                if (mTutorialView.getVisibility() == View.GONE)
                    mTutorialView.setVisibility(View.VISIBLE);
                else
                    mTutorialView.setVisibility(View.GONE);
                break;
            case R.id.ll_reset:
                final CancelDialog resetDialog = new CancelDialog(this);
                resetDialog.setTitle("RESET PHOTO");
                resetDialog.setMessage("Do you want to reset the photo?");
                resetDialog.setCancelButton("CANCEL", new ButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which, View clickedView) {
                        dialog.dismiss();
                    }
                });

                resetDialog.setOkButton("RESET", new ButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which, View clickedView) {
                        dialog.dismiss();
                        resetProject();
                    }
                });
                resetDialog.show();
                break;
        }
    }

    public void resetProject() {
        // projectLoaded goes false first, so renderer frames and touches are ignored while the new
        // session is built, and the motion history is cleared.
        projectLoaded = false;
        history.reset();
        int resolution = (Config.maxHeight);
        // A random suffix from 0 to 999999 names the session and the PNG copy of the source photo
        // saved for it.
        String name = getResources().getString(R.string.app_name) + "_" + (int) (Math.random() * 1000000);
        try {
            Session session = new Session(name, sourceBitmap, BitmapUtils.saveAsPng(this, sourceBitmap, name));
            session.setResolution(resolution);
            // The session is inserted before it is opened, so it has a stored record when
            // openProject saves its id.
            session.insert(projectStore);
            openProject(session);
            // The new session takes the resolution the export slider shows, limits included.
            a(mSbExportResolution, mSbExportResolution.getProgress(), false);
        } catch (Exception e) {
            // On any exception the stack trace is printed and projectLoaded stays false, so the
            // canvas ignores touches.
            e.printStackTrace();
        }
    }

    public void onMotionControl(View view) {
        // Hidden first; updateMotionToolbar shows it again for SELECT.
        mLlMotionOptionSelectDelete.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.rl_motion_motion: {
                // Tapping the active tool's button sets TOOL_NONE without a redraw; any other
                // button picks its tool, turns zoom off and redraws.
                if (toolMode == TOOL_MOTION) {
                    toolMode = TOOL_NONE;
                    break;
                }
                toolMode = TOOL_MOTION;
                mZoomImageView.setActiveZoom(false);
                refreshPreview();
                break;
            }
            case R.id.rl_motion_serialize: {
                if (toolMode == TOOL_SERIALIZE) {
                    toolMode = TOOL_NONE;
                    break;
                }
                toolMode = TOOL_SERIALIZE;
                // The length slider spans frameRate to slowMotionRate. If frameRate were 24 and
                // serializeLength 44, progress would be 20.
                mSbSerializeLength.setMax((int) (Config.slowMotionRate - Config.frameRate));
                mSbSerializeLength.setProgress((int) (serializeLength - Config.frameRate));
                mZoomImageView.setActiveZoom(false);
                refreshPreview();
                break;
            }
            case R.id.rl_motion_zoning: {
                if (toolMode == TOOL_ZONING) {
                    toolMode = TOOL_NONE;
                    break;
                }
                toolMode = TOOL_ZONING;
                mZoomImageView.setActiveZoom(false);
                refreshPreview();
                break;
            }
            case R.id.rl_motion_zoom: {
                if (toolMode == TOOL_ZOOM)
                    toolMode = TOOL_NONE;
                else {
                    toolMode = TOOL_ZOOM;
                    // Only ZOOM stops the renderer and turns zooming on.
                    previewRenderer.stop(EditActivity.this);
                    mZoomImageView.setActiveZoom(true);
                    refreshPreview();
                }
                break;
            }
            case R.id.rl_motion_select: {
                if (toolMode == TOOL_SELECT) {
                    toolMode = TOOL_NONE;
                    break;
                }
                toolMode = TOOL_SELECT;
                mZoomImageView.setActiveZoom(false);
                refreshPreview();
                break;
            }
        }
        updateMotionToolbar();
    }

    public void openStore(int port) {
        // Closes the export sheet if it was built, then opens StoreActivity with store_active_item
        // = port. The ports used here are 0 for the menu, 1 for speed, 2 for resolution and 3 for
        // the watermark.
        if (bottomSheet != null) bottomSheet.dismiss();
        Intent intent = new Intent(EditActivity.this, StoreActivity.class);
        intent.putExtra("store_active_item", port);
        startActivity(intent);
    }

    public void clearMenuSelection() {
        // With a selection, only that item's compact row is dimmed to alpha 0.3, loses its label,
        // bar and weight, and selectedMenu is cleared; a selection without a subView is left as it
        // is. With no selection, every item is dimmed.
        if (selectedMenu != null) {
            if (selectedMenu.subView != null) {

                selectedMenu.subView.findViewById(R.id.filter_img).setAlpha(0.3f);
                selectedMenu.subView.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
                selectedMenu.subView.findViewById(R.id.filter_text).setVisibility(View.GONE);
                selectedMenu.subView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                selectedMenu = null;
            }
        } else {
            for (int i = 0; i < menuItems.length; i++) {
                MenuItemData item = menuItems[i];
                item.subView.findViewById(R.id.filter_img).setAlpha(0.3f);
                item.subView.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
                item.subView.findViewById(R.id.filter_text).setVisibility(View.GONE);
                item.subView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        // All tool panels are hidden in both cases.
        mRlMotionList.setVisibility(View.GONE);
        mRcvEffectList.setVisibility(View.GONE);
        mRcvAdjustList.setVisibility(View.GONE);
        mRlSetting.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return, including from StoreActivity, so the remove-watermark row tracks
        // purchases; it shows only when neither all items nor remove_wm are active.
        if (!purchase.isActiveAll() && !purchase.isUnlocked("sku_remove_wm")) {
            mRlRemoveWatermark.setVisibility(View.VISIBLE);
        } else {
            mRlRemoveWatermark.setVisibility(View.GONE);
        }
    }

    @Override
    public void deselectFilter(View v) {
        // Brings back the navigation and option panels that selectFilter hides, lets the base
        // class clear the filter, then redraws the open menu's list so its highlight goes.
        mRlNavigation.setVisibility(View.VISIBLE);

        mRlOption.setVisibility(View.VISIBLE);
        super.deselectFilter(v);
        if (selectedMenu != null) {
            if (selectedMenu.getName().equals("EFFECT")) {
                effectAdapter.notifyDataSetChanged();
            } else if (selectedMenu.getName().equals("ADJUST")) {
                adjustAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Every @BindView field is null until this call.
        ButterKnife.bind(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/FunctionPro-Medium.otf");
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        prefsEditor = prefs.edit();
        purchase = PromoPrefs.getInstance();

        // With everything active, the STORE entry is left out and the array has three slots.
        if (purchase.isActiveAll()) {
            menuItems = new MenuItemData[3];
        } else {
            menuItems = new MenuItemData[4];
        }

        MenuItemData item = new MenuItemData();
        item.setName("MOTION");
        item.setColor(Color.parseColor("#ff81b8c4"));
        item.setIconPath("///android_asset/menu/ic_motion.png");
        menuItems[0] = item;

        item = new MenuItemData();
        item.setName("EFFECT");
        item.setColor(Color.parseColor("#CD5C5C"));
        item.setIconPath("///android_asset/menu/ic_effect.png");
        menuItems[1] = item;

        item = new MenuItemData();
        item.setName("ADJUST");
        item.setColor(Color.parseColor("#5f546f"));
        item.setIconPath("///android_asset/menu/ic_adjust.png");
        menuItems[2] = item;

        if (!purchase.isActiveAll()) {
            item = new MenuItemData();
            item.setName("STORE");
            item.setColor(Color.parseColor("#005a5a"));
            item.setIconPath("///android_asset/menu/ic_store.png");
            menuItems[3] = item;
        }

        // Each item gets a large and a compact row; selectMenuItem needs the compact one.
        for (int i = 0; i < menuItems.length; i++) {
            addMainMenuItem(mLlMainMenu, menuItems[i]);
            addSubMenuItem(mLlMainMenuSmall, menuItems[i]);
        }

        // The screen opens on the large menu.
        mRlMainMenu.setVisibility(View.GONE);
        mLlMainMenu.setVisibility(View.VISIBLE);

        mImgvProcess.setBackgroundColor(getResources().getColor(R.color.white));
        // holding a finger on the image shows the original photo
        mImgvProcess.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mImgvProcess.setImageBitmap(photoSession.getBitmap());
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    mImgvProcess.setImageBitmap(photoSession.getPreviewBitmap());
                }
                // Returning true keeps the gesture on this view, so ACTION_UP also arrives.
                return true;
            }
        });

        mGPUView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mGPUView.setBackgroundColor(0.96862745f, 0.96862745f, 0.96862745f);
        mGPUView.listener = EditActivity.this;
        mGPUView.setVisibility(View.INVISIBLE);

        // resetProject, called further down, builds each session from this bitmap, so it must be
        // set first.
        sourceBitmap = photoSession.getPreviewBitmap();
        if (sourceBitmap != null) {
            mGPUView.setImageSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            mImgvProcess.setImageBitmap(sourceBitmap);
        }

        mRcvEffectList.setHasFixedSize(true);
        mRcvEffectList.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        effectAdapter = new EffectAdapter(EditActivity.this, effectList());
        mRcvEffectList.setAdapter(effectAdapter);

        mRcvAdjustList.setHasFixedSize(true);
        mRcvAdjustList.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        adjustAdapter = new ToolAdapter(EditActivity.this, ADJUST_FILTERS);
        mRcvAdjustList.setAdapter(adjustAdapter);

        videoUri = getIntent().getData();
        // projectStore and history must exist before resetProject below.
        projectStore = DatabaseHelper.getInstance(this);
        history = EditHistory.getInstance();

        removeWatermark = prefs.getBoolean("remove_watermark_pref", false);

        updateWatermarkCheckbox();

        mTvStartOver.setTypeface(typeface);
        mTvReset.setTypeface(typeface);
        mTvGuide.setTypeface(typeface);
        mTvNavPreview.setTypeface(typeface);
        mTvDone.setTypeface(typeface);

        mTvEffectUndo.setTypeface(typeface);
        mTvEffectRedo.setTypeface(typeface);
        mTvEffectHistory.setTypeface(typeface);

        mTvMotionMotion.setTypeface(typeface);
        mTvMotionSerialize.setTypeface(typeface);
        mTvMotionZoning.setTypeface(typeface);
        mTvMotionZoom.setTypeface(typeface);
        mTvMotionSelect.setTypeface(typeface);
        mTvMotionUndo.setTypeface(typeface);
        mTvMotionRedo.setTypeface(typeface);

        mTvPreview.setTypeface(typeface);
        mTvPreviewSpeed.setTypeface(typeface);
        mTvPreviewSlow.setTypeface(typeface);
        mTvPreviewFast.setTypeface(typeface);
        mBtnClosePreview.setTypeface(typeface);
        mBtnExportPreview.setTypeface(typeface);

        mTvSerializeLength.setTypeface(typeface);

        mTvExportSpeedSlow.setTypeface(typeface);
        mTvExportSpeedFast.setTypeface(typeface);
        mTvExportSpeed.setTypeface(typeface);

        mTvExportResolutionLow.setTypeface(typeface);
        mTvExportResolutionHigh.setTypeface(typeface);
        mTvExportResolution.setTypeface(typeface);
        mTvExportBack.setTypeface(typeface);

        mTvRemoveWatermark.setTypeface(typeface);
        mBtnExport.setTypeface(typeface);

        mTvTutorialNext.setTypeface(typeface);
        mTvTutorialIndex.setTypeface(typeface);
        mTvTutorialSkip.setTypeface(typeface);
        mTvTutorialVideo.setTypeface(typeface);

        tutorialAdapter = new TutorialPagerAdapter(this, this, getSupportFragmentManager());
        mTutorialPager.setAdapter(tutorialAdapter);
        mTutorialPager.addOnPageChangeListener(this);
        // The tutorial shows until onFinish or tutorialNext stores tutorial_pref.
        if (prefs.getBoolean("tutorial_pref", false))
            mTutorialView.setVisibility(View.GONE);
        else
            mTutorialView.setVisibility(View.VISIBLE);
        mTvTutorialIndex.setText(String.format("%d/%d", mTutorialPager.getCurrentItem() + 1, tutorialAdapter.getCount()));

        // Opens a fresh session. The slider setup below reads project's crop rect, so it must come
        // after this.
        resetProject();
        previewPlaying = false;

        selectionActive = false;
        mRlPreview.setVisibility(View.GONE);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(3f);

        // seek bar progress p stands for a frame duration of 10000 - p ms
        mSbPreviewSpeed.setMax(8000);
        // Stored speeds default to 5000 ms, which is progress 5000.
        previewSpeed = prefs.getInt("preview_time_pref", 5000);
        mSbPreviewSpeed.setProgress(10000 - previewSpeed);
        mSbPreviewSpeed.setOnProgressChangeListener(this);
        mSbPreviewSpeed.setNumericTransformer(new DiscreteSeekBar.c() {
            @Override
            public int a(int value) {
                return value;
            }

            @Override
            public String b(int value) {
                // Formats a value as seconds: value 3000 shows 7.00s.
                return String.format("%.2fs", (10000 - Math.round((float) value / mSbPreviewSpeed.getMax() * 8000.0F)) / 1000f);
            }

            @Override
            public boolean a() {
                return true;
            }
        });

        mSbExportSpeed.setMax(8000);
        // Same mapping and default as the preview speed, read from output_time_pref.
        exportSpeed = prefs.getInt("output_time_pref", 5000);
        mTvExportSpeed.setText(String.format("Speed: %.2fs", (float) exportSpeed / 1000f));
        mSbExportSpeed.setProgress(10000 - exportSpeed);
        mSbExportSpeed.setOnProgressChangeListener(this);
        mSbExportSpeed.setNumericTransformer(new DiscreteSeekBar.c() {
            @Override
            public int a(int value) {
                return value;
            }

            @Override
            public String b(int value) {
                return String.format("%.2fs", (10000 - Math.round((float) value / mSbExportSpeed.getMax() * 8000.0F)) / 1000f);
            }

            @Override
            public boolean a() {
                return true;
            }
        });

        // With this max, progress equals resolution minus maxWidth.
        mSbExportResolution.setMax(Config.maxHeight - Config.maxWidth);
        mSbExportResolution.setOnProgressChangeListener(this);
        mSbExportResolution.setNumericTransformer(new DiscreteSeekBar.c() {
            @Override
            public int a(int value) {
                return value;
            }

            @Override
            public String b(int value) {
                // Same size text as the value handler, but without the unlock cap.
                int res = Config.maxWidth + Math.round((float) value / mSbExportResolution.getMax() * (Config.maxHeight - Config.maxWidth));
                if (res % 2 != 0) res++;
                String text;
                if (project.getCropRect().width() > project.getCropRect().height()) {
                    final float ratio = (float) project.getCropRect().height() / (float) project.getCropRect().width();
                    final int height = (int) (res * ratio) % 2 == 0 ? (int) (res * ratio) : (int) (res * ratio) + 1;
                    text = res + "x" + height;
                } else {
                    final float ratio = (float) project.getCropRect().width() / (float) project.getCropRect().height();
                    final int width = (int) (res * ratio) % 2 == 0 ? (int) (res * ratio) : (int) (res * ratio) + 1;
                    text = width + " x " + res;
                }
                return text;
            }

            @Override
            public boolean a() {
                return true;
            }
        });
        // The crop's longer side, clamped to maxWidth..maxHeight and rounded up to even. If the
        // limits were 640 and 1280, a 4000x3000 crop would give 1280, a 601x400 crop 640 and an
        // 801x500 crop 802.
        exportResolution = Math.min(Math.max(project.getCropRect().height(), project.getCropRect().width()), Config.maxHeight);
        exportResolution = Math.max(exportResolution, Config.maxWidth);
        exportResolution = exportResolution % 2 == 0 ? exportResolution : exportResolution + 1;
        project.getResolution();
        // Starts the slider a quarter of the way, at maxWidth + (maxHeight - maxWidth) / 4 before
        // even rounding.
        mSbExportResolution.setProgress((int) ((Config.maxHeight - Config.maxWidth) / 4.0));

        pathPoints = new CopyOnWriteArrayList<>();
        // Default length is round(frameRate) + 20, matching slider progress 20.
        serializeLength = Math.round(Config.frameRate) + 20;
        mSbSerializeLength.setProgress(20);
        mSbSerializeLength.setOnProgressChangeListener(this);

        mZoomImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mZoomImageView.setScaleListener(new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step redraws, so strokes and selection are sized for the new zoom.
                refreshPreview();
                return super.onScale(detector);
            }
        });

        mZoomImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are handled only with an open session and while the preview is not
                // playing; otherwise false is returned and the view handles them.
                if (projectLoaded) {
                    Rect bounds = mZoomImageView.getDrawable().getBounds();
                    int x0 = (mZoomImageView.getWidth() - bounds.right) / 2;
                    int y0 = (mZoomImageView.getHeight() - bounds.bottom) / 2;
                    if (!previewPlaying) {
                        int pointerIndex = event.getActionIndex();
                        float[] coords = new float[]{event.getX(pointerIndex), event.getY(pointerIndex)};

                        // map the touch position into image coordinates
                        Matrix m = new Matrix();
                        mZoomImageView.getImageMatrix().invert(m);
                        m.postTranslate(mZoomImageView.getScrollX(), mZoomImageView.getScrollY());

                        m.mapPoints(coords);

                        final float cx = coords[0];
                        final float cy = coords[1];
                        // A new point at the touch for each event; ZONING inserts it on release
                        // and SELECT uses it as the moving corner.
                        final Point2 touchPoint = new Point2(cx, cy, true);

                        Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        touchPaint.setStyle(Paint.Style.FILL);
                        touchPaint.setFilterBitmap(true);
                        touchPaint.setColor(Color.RED);

                        // A down event starts a gesture. MOTION and SERIALIZE insert a point at
                        // once unless the renderer already holds an equal one, and SERIALIZE then
                        // starts a new path list; ZONING shows the magnifier and an overlay point;
                        // SELECT clears every highlight.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            touchActive = true;
                            touchDownX = cx;
                            touchDownY = cy;

                            // Default start for SELECT and ZONING; MOTION and SERIALIZE replace it
                            // below.
                            startPoint = new Point2(touchDownX, touchDownY, true);
                            if (toolMode == TOOL_MOTION) {
                                startPoint = new Point2(touchDownX, touchDownY, false);
                                if (!previewRenderer.containsLayer(startPoint)) {
                                    project.insertPoint(projectStore, startPoint);
                                    previewRenderer.appendLayer(startPoint);
                                }
                                mCircleView.setVisibility(View.VISIBLE);
                            } else if (toolMode == TOOL_SERIALIZE) {
                                startPoint = new Point2(touchDownX, touchDownY, false);
                                if (!previewRenderer.containsLayer(startPoint)) {
                                    project.insertPoint(projectStore, startPoint);
                                    previewRenderer.appendLayer(startPoint);
                                    pathPoints = new CopyOnWriteArrayList<>();
                                    pathPoints.add(startPoint);
                                }
                                mCircleView.setVisibility(View.VISIBLE);
                            } else if (toolMode == TOOL_ZONING) {
                                updateCirclePosition(touchDownX, touchDownY);
                                refreshPreview();
                                mCircleView.centreOn(cx, cy);
                                mCircleView.setVisibility(View.VISIBLE);
                                previewRenderer.setOverlay(touchPoint);
                            } else if (toolMode == TOOL_SELECT) {
                                previewRenderer.forEachLayer(new PreviewRenderer.PointVisitor() {
                                    @Override
                                    public void visit(Point2 point2) {
                                        point2.setHighlighted(false);
                                    }
                                });
                                mLlMotionOptionSelectDelete.setVisibility(View.VISIBLE);
                            }
                            refreshPreview();
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {

                            // Moves count only between a handled down and up.
                            if (touchActive) {
                                if (toolMode == TOOL_MOTION) {
                                    updateCirclePosition(event.getX(), event.getY());
                                    // In MOTION the drag sets the end of the point created on
                                    // down.
                                    startPoint.setEnd(cx, cy);
                                    mCircleView.centreOn(cx, cy);
                                } else if (toolMode == TOOL_SERIALIZE) {
                                    startPoint.setEnd(cx, cy);
                                    // start a new point each time the drag covers the serialize length
                                    if (startPoint.distanceTo(touchPoint) >= (serializeLength / mZoomImageView.getZoomScale())) {

                                        // The finished segment is saved before a new point begins
                                        // at the touch, so the chain is stored piece by piece. At
                                        // zoom 2 with a length of 44, a new point comes every 22
                                        // units of drag.
                                        project.updatePoint(projectStore, startPoint);
                                        startPoint = new Point2(cx, cy, false);
                                        project.insertPoint(projectStore, startPoint);
                                        previewRenderer.appendLayer(startPoint);
                                        pathPoints.add(startPoint);
                                        updateCirclePosition(event.getX(), event.getY());
                                        mCircleView.centreOn(cx, cy);
                                    }
                                } else if (toolMode == TOOL_ZONING) {
                                    updateCirclePosition(event.getX(), event.getY());
                                    refreshPreview();
                                    mCircleView.centreOn(cx, cy);
                                } else if (toolMode == TOOL_SELECT) {
                                    // The zoom is passed inverted, so the selection threshold
                                    // shrinks as the view zooms in.
                                    selectRange(startPoint, touchPoint, 1f / mZoomImageView.getZoomScale());
                                    if (!previewRenderer.hasVisibleLayers()) {
                                        mLlMotionOptionSelectDelete.setVisibility(View.GONE);
                                    } else {
                                        mLlMotionOptionSelectDelete.setVisibility(View.VISIBLE);
                                    }
                                }

                                refreshPreview();
                            }
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            touchActive = false;
                            mCircleView.setVisibility(View.INVISIBLE);

                            // Release writes the final state and records history: MOTION as one
                            // flagged step, SERIALIZE as the whole chain flagged, ZONING as the
                            // touch point inserted now.
                            if (toolMode == TOOL_MOTION) {
                                startPoint.setEnd(cx, cy);
                                project.updatePoint(projectStore, startPoint);
                                //Record history step
                                history.record(startPoint, true);
                            } else if (toolMode == TOOL_SERIALIZE) {
                                startPoint.setEnd(cx, cy);
                                project.updatePoint(projectStore, startPoint);
                                //Record history step
                                history.recordAll(pathPoints, true);
                            } else if (toolMode == TOOL_ZONING) {
                                project.insertPoint(projectStore, touchPoint);
                                previewRenderer.appendLayer(touchPoint);
                                //Record history step
                                history.record(touchPoint, true);
                                previewRenderer.setOverlay(null);
                            } else if (toolMode == TOOL_SELECT) {
                                // SELECT keeps its highlights but turns the dashed rectangle off.
                                selectRange(startPoint, touchPoint, 1f / mZoomImageView.getZoomScale());
                                setSelectionActive(false);
                            }
                            refreshPreview();
                            // The buttons reflect the step just recorded.
                            updateMotionUndoRedo();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Zoom starts off; onMotionControl turns it on only for TOOL_ZOOM.
        mZoomImageView.setActiveZoom(false);
        menuState = SHOW_NONE;
    }

    /**
     * EFFECT_FILTERS followed by one StoryTool for each saved story.
     */
    private EffectItem[] effectList() {
        // Queries every saved Story on each call, so the list is current whenever it is rebuilt.
        List<EffectItem> effects = new ArrayList<>(Arrays.asList(EFFECT_FILTERS));
        for (Story model : new Select().from(Story.class).execute()) {
            effects.add(new StoryTool(model));
        }
        return effects.toArray(new EffectItem[0]);
    }

    /**
     * Back from HistoryActivity: the list picks up a story saved there, and RESULT_OK (items were
     * removed) re-renders the image from the session's history as undo does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The adapter is rebuilt whatever the result, so stories saved in HistoryActivity
            // appear.
            effectAdapter = new EffectAdapter(EditActivity.this, effectList());
            mRcvEffectList.setAdapter(effectAdapter);
            if (resultCode == RESULT_OK) {
                onFilterApplied();
                Bitmap bitmap = FilterPipeline.forSession(photoSession).toBitmap();
                mImgvProcess.setImageBitmap(bitmap);
                photoSession.setPreviewBitmap(bitmap);
            }
        }
    }

    public void setSelectionActive(boolean active) {
        this.selectionActive = active;
    }

    @Override
    public void selectFilter(EffectItem effectItem) {
        // After the base class chooses the item, shows its separator bar and the inline controls
        // when the item has a view, and hides the navigation and option panels until
        // deselectFilter. The open menu's list is redrawn so its highlight moves.
        super.selectFilter(effectItem);
        if (effectItem.view != null) {
            FrameLayout autoLayout = effectItem.view.findViewById(R.id.bottom_bar_sep);
            autoLayout.setVisibility(View.VISIBLE);
            mVGInlineControls.setVisibility(View.VISIBLE);
        }
        mRlNavigation.setVisibility(View.GONE);

        mRlOption.setVisibility(View.GONE);
        if (selectedMenu != null) {
            if (selectedMenu.getName().equals("EFFECT")) {
                effectAdapter.notifyDataSetChanged();
            } else if (selectedMenu.getName().equals("ADJUST")) {
                adjustAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void renderFilters() {
        mGPUView.requestRender();
    }

    @Override
    protected void onFilterApplied() {
        // Refreshes the effect undo, redo and history icons from photoSession's state; while a
        // locked filter is chosen, all three show as disabled.
        super.onFilterApplied();

        boolean isValid = (currentFilter != null && currentFilter.isLocked()) ? false : true;
        if (photoSession.getState().canRedo() && isValid) {
            mImgvEffectRedo.setImageDrawable(getResources().getDrawable(R.drawable.ic_redo_active));
            mTvEffectRedo.setTextColor(getResources().getColor(R.color.white));
        } else {
            mImgvEffectRedo.setImageDrawable(getResources().getDrawable(R.drawable.ic_redo));
            mTvEffectRedo.setTextColor(getResources().getColor(R.color.deactive));
        }

        if (photoSession.getState().canUndo() && isValid) {
            mImgvEffectUndo.setImageDrawable(getResources().getDrawable(R.drawable.ic_undo_active));
            mImgvEffectHistory.setImageDrawable(getResources().getDrawable(R.drawable.ic_history_active));

            mTvEffectUndo.setTextColor(getResources().getColor(R.color.white));
            mTvEffectHistory.setTextColor(getResources().getColor(R.color.white));
        } else {
            mImgvEffectUndo.setImageDrawable(getResources().getDrawable(R.drawable.ic_undo));
            mImgvEffectHistory.setImageDrawable(getResources().getDrawable(R.drawable.ic_history));

            mTvEffectUndo.setTextColor(getResources().getColor(R.color.deactive));
            mTvEffectHistory.setTextColor(getResources().getColor(R.color.deactive));
        }
    }

    public void openMainActivity() {
        Intent navigateIntent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it, this
        // editor included, instead of stacking a new copy.
        navigateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(navigateIntent);
    }
}
