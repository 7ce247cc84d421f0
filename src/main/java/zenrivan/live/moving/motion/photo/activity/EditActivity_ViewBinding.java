/*
 * Fills the view fields of an EditActivity from an inflated layout so the activity can use them
 * without looking each one up itself. The constructor first runs the superclass binding with the
 * same target and root. It then assigns each field in turn through ButterKnife's Utils helpers,
 * which find a view by resource id beneath the given root and cast it to the stated class. Every
 * lookup is required: a missing id or a view of another class makes the helper throw
 * IllegalStateException naming the quoted field, and every field after that point stays
 * unassigned.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.view.MagnifierView;
import zenrivan.live.moving.motion.photo.view.ZoomImageView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Extends the base activity's binding, so one constructor call fills both the base fields and the
 * EditActivity fields.
 */
public class EditActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The activity whose fields are written; the reference is kept after the constructor returns.
   */
  private EditActivity target;

  /**
   * source must be an ancestor of every id looked up here, because the lookups search only beneath
   * it.
   */
  public EditActivity_ViewBinding(EditActivity target, View source) {
    // The superclass binding runs before any field here is touched, so if it throws, none of this
    // class's fields are set.
    super(target, source);

    this.target = target;

    // The quoted text after each id is used only in the exception message, so a renamed field
    // should have its text updated too, or errors will name the old field.
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'",
        RelativeLayout.class);
    // Unlike the other lookups, this one uses findRequiredView with no class, so the tutorial view
    // may be any View type and no cast check applies.
    target.mTutorialView = Utils.findRequiredView(source, R.id.tutorial_view, "field 'mTutorialView'");
    target.mTutorialPager = Utils.findRequiredViewAsType(source, R.id.tutorial_pager, "field 'mTutorialPager'",
        ViewPager.class);
    target.mTvTutorialNext = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_next, "field 'mTvTutorialNext'",
        TextView.class);
    target.mTvTutorialSkip = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_skip, "field 'mTvTutorialSkip'",
        TextView.class);
    target.mTvTutorialIndex = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_index, "field 'mTvTutorialIndex'",
        TextView.class);
    target.mTvTutorialVideo = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_video, "field 'mTvTutorialVideo'",
        TextView.class);
    // Field names and ids do not always match: mRlNavigation comes from rl_nav, mZoomImageView
    // from imgv_zoom, mTvEffectHistory from tv_history, mSbSerializeLength from sb_length and
    // mRlRemoveWatermark from rl_watermark_option, so search by id when changing the layout.
    target.mRlNavigation = Utils.findRequiredViewAsType(source, R.id.rl_nav, "field 'mRlNavigation'",
        RelativeLayout.class);

    // The five navigation-bar texts are all cast to TextView, so a layout that puts a widget of
    // another class under any of these ids makes this constructor throw.
    target.mTvStartOver = Utils.findRequiredViewAsType(source, R.id.tv_start_over, "field 'mTvStartOver'", TextView.class);
    target.mTvReset = Utils.findRequiredViewAsType(source, R.id.tv_reset, "field 'mTvReset'", TextView.class);
    target.mTvGuide = Utils.findRequiredViewAsType(source, R.id.tv_guide, "field 'mTvGuide'", TextView.class);
    target.mTvNavPreview = Utils.findRequiredViewAsType(source, R.id.tv_nav_preview, "field 'mTvNavPreview'", TextView.class);
    target.mTvDone = Utils.findRequiredViewAsType(source, R.id.tv_done, "field 'mTvDone'", TextView.class);

    target.mRlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'mRlContent'",
        RelativeLayout.class);

    target.mRlMotion = Utils.findRequiredViewAsType(source, R.id.rl_motion, "field 'mRlMotion'",
        RelativeLayout.class);
    // The view under imgv_zoom must be a ZoomImageView or a subclass of it; a plain ImageView
    // there fails the cast check.
    target.mZoomImageView = Utils.findRequiredViewAsType(source, R.id.imgv_zoom, "field 'mZoomImageView'",
        ZoomImageView.class);
    // The magnifier is a subclass of the hdodenhof circle image view, so the layout element must be
    // MagnifierView.
    target.mCircleView = Utils.findRequiredViewAsType(source, R.id.circle_view, "field 'mCircleView'",
        MagnifierView.class);

    target.mRlEffect = Utils.findRequiredViewAsType(source, R.id.rl_effect, "field 'mRlEffect'",
        RelativeLayout.class);

    // Two separate containers share the main-menu name: ll_main_menu as a LinearLayout and
    // rl_main_menu as a RelativeLayout, plus a small variant, and each needs its own id in the
    // layout.
    target.mLlMainMenu = Utils.findRequiredViewAsType(source, R.id.ll_main_menu, "field 'mLlMainMenu'",
        LinearLayout.class);
    target.mRlMainMenu = Utils.findRequiredViewAsType(source, R.id.rl_main_menu, "field 'mRlMainMenu'",
        RelativeLayout.class);
    target.mLlMainMenuSmall = Utils.findRequiredViewAsType(source, R.id.ll_main_menu_small, "field 'mLlMainMenuSmall'",
        LinearLayout.class);

    target.mRlBottomBar = Utils.findRequiredViewAsType(source, R.id.rl_bottom_bar, "field 'mRlBottomBar'",
        RelativeLayout.class);
    target.mRlMotionList = Utils.findRequiredViewAsType(source, R.id.rl_motion_list, "field 'mRlMotionList'",
        RelativeLayout.class);
    // Both lists are bound as the support-library RecyclerView from the android.support.v7 import,
    // so a layout that declares a different RecyclerView class fails the cast.
    target.mRcvEffectList = Utils.findRequiredViewAsType(source, R.id.rcv_effect_list, "field 'mRcvEffectList'",
        RecyclerView.class);
    target.mRcvAdjustList = Utils.findRequiredViewAsType(source, R.id.rcv_adjust_list, "field 'mRcvAdjustList'",
        RecyclerView.class);

    target.mRlSetting = Utils.findRequiredViewAsType(source, R.id.rl_setting, "field 'mRlSetting'",
        RelativeLayout.class);

    target.mRlOption = Utils.findRequiredViewAsType(source, R.id.rl_option, "field 'mRlOption'",
        RelativeLayout.class);
    target.mRlEffectHistoryContainer = Utils.findRequiredViewAsType(source, R.id.rl_effect_history_container, "field 'mRlEffectHistoryContainer'",
        RelativeLayout.class);

    target.mRlMotionOption = Utils.findRequiredViewAsType(source, R.id.rl_motion_option, "field 'mRlMotionOption'",
        RelativeLayout.class);
    // The effect history controls are bound as text and icon pairs for undo, redo and history. The
    // motion tools that follow use the same pattern, with five ImageView fields and five TextView
    // fields.
    target.mTvEffectUndo = Utils.findRequiredViewAsType(source, R.id.tv_effect_undo, "field 'mTvEffectUndo'",
        TextView.class);
    target.mTvEffectRedo = Utils.findRequiredViewAsType(source, R.id.tv_effect_redo, "field 'mTvEffectRedo'",
        TextView.class);
    target.mTvEffectHistory = Utils.findRequiredViewAsType(source, R.id.tv_history, "field 'mTvEffectHistory'",
        TextView.class);
    target.mImgvEffectUndo = Utils.findRequiredViewAsType(source, R.id.imgv_effect_undo, "field 'mImgvEffectUndo'",
        ImageView.class);
    target.mImgvEffectRedo = Utils.findRequiredViewAsType(source, R.id.imgv_effect_redo, "field 'mImgvEffectRedo'",
        ImageView.class);
    target.mImgvEffectHistory = Utils.findRequiredViewAsType(source, R.id.imgv_effect_history, "field 'mImgvEffectHistory'",
        ImageView.class);
    target.mImgvMotionMotion = Utils.findRequiredViewAsType(source, R.id.imgv_motion_motion, "field 'mImgvMotionMotion'",
        ImageView.class);
    target.mImgvMotionSerialize = Utils.findRequiredViewAsType(source, R.id.imgv_motion_serialize, "field 'mImgvMotionSerialize'",
        ImageView.class);
    target.mImgvMotionZoning = Utils.findRequiredViewAsType(source, R.id.imgv_motion_zoning, "field 'mImgvMotionZoning'",
        ImageView.class);
    target.mImgvMotionZoom = Utils.findRequiredViewAsType(source, R.id.imgv_motion_zoom, "field 'mImgvMotionZoom'",
        ImageView.class);
    target.mImgvMotionSelect = Utils.findRequiredViewAsType(source, R.id.imgv_motion_select, "field 'mImgvMotionSelect'",
        ImageView.class);
    target.mTvMotionMotion = Utils.findRequiredViewAsType(source, R.id.tv_motion_motion, "field 'mTvMotionMotion'",
        TextView.class);
    target.mTvMotionSerialize = Utils.findRequiredViewAsType(source, R.id.tv_motion_serialize, "field 'mTvMotionSerialize'",
        TextView.class);
    target.mTvMotionZoning = Utils.findRequiredViewAsType(source, R.id.tv_motion_zoning, "field 'mTvMotionZoning'",
        TextView.class);
    target.mTvMotionZoom = Utils.findRequiredViewAsType(source, R.id.tv_motion_zoom, "field 'mTvMotionZoom'",
        TextView.class);
    target.mTvMotionSelect = Utils.findRequiredViewAsType(source, R.id.tv_motion_select, "field 'mTvMotionSelect'",
        TextView.class);

    target.mRlMotionOptionExtend = Utils.findRequiredViewAsType(source, R.id.rl_motion_option_extend,
        "field 'mRlMotionOptionExtend'", RelativeLayout.class);
    target.mRlMotionOptionSerializeExtend = Utils.findRequiredViewAsType(source, R.id.rl_motion_option_serialize_extend,
        "field 'mRlMotionOptionSerializeExtend'", RelativeLayout.class);
    // This DiscreteSeekBar, and those for preview speed and export speed and resolution, come from
    // the org.adw discreteseekbar widget library, so the layout must declare that class.
    target.mSbSerializeLength = Utils.findRequiredViewAsType(source, R.id.sb_length, "field 'mSbSerializeLength'",
        DiscreteSeekBar.class);
    // mTvSerializeLength is looked up under tv_motion_option_serialize_extend, an id that differs
    // only by prefix from the container rl_motion_option_serialize_extend just above; they are
    // separate views.
    target.mTvSerializeLength = Utils.findRequiredViewAsType(source, R.id.tv_motion_option_serialize_extend,
        "field 'mTvSerializeLength'", TextView.class);

    target.mLlMotionOptionSelectDelete = Utils.findRequiredViewAsType(source, R.id.ll_motion_option_select_delete,
        "field 'mLlMotionOptionSelectDelete'", LinearLayout.class);
    target.mTvSelectDelete = Utils.findRequiredViewAsType(source, R.id.tv_motion_option_select_delete,
        "field 'mTvSelectDelete'", TextView.class);
    target.mImgvLengthPreview = Utils.findRequiredViewAsType(source, R.id.imgv_length_preview, "field 'mImgvLengthPreview'",
        ImageView.class);

    // The motion undo and redo rows are bound both as LinearLayout containers and as their inner
    // icon and text views, so each row needs all three ids.
    target.mLlMotionUndo = Utils.findRequiredViewAsType(source, R.id.ll_motion_undo, "field 'mLlMotionUndo'",
        LinearLayout.class);
    target.mLlMotionRedo = Utils.findRequiredViewAsType(source, R.id.ll_motion_redo, "field 'mLlMotionRedo'",
        LinearLayout.class);
    target.mImgvMotionUndo = Utils.findRequiredViewAsType(source, R.id.imgv_motion_undo, "field 'mImgvMotionUndo'",
        ImageView.class);
    target.mImgvMotionRedo = Utils.findRequiredViewAsType(source, R.id.imgv_motion_redo, "field 'mImgvMotionRedo'",
        ImageView.class);
    target.mTvMotionUndo = Utils.findRequiredViewAsType(source, R.id.tv_motion_undo, "field 'mTvMotionUndo'",
        TextView.class);
    target.mTvMotionRedo = Utils.findRequiredViewAsType(source, R.id.tv_motion_redo, "field 'mTvMotionRedo'",
        TextView.class);

    target.mTvPreview = Utils.findRequiredViewAsType(source, R.id.tv_preview, "field 'mTvPreview'",
        TextView.class);

    // Every preview control is required, whether or not the panel is on screen, because the lookup
    // is by id anywhere under source.
    target.mRlPreview = Utils.findRequiredViewAsType(source, R.id.rl_preview, "field 'mRlPreview'",
        RelativeLayout.class);
    target.mImgvPlay = Utils.findRequiredViewAsType(source, R.id.imgv_play, "field 'mImgvPlay'",
        ImageView.class);
    target.mSbPreviewSpeed = Utils.findRequiredViewAsType(source, R.id.sb_preview_speed, "field 'mSbPreviewSpeed'",
        DiscreteSeekBar.class);
    target.mTvPreviewSpeed = Utils.findRequiredViewAsType(source, R.id.tv_preview_speed, "field 'mTvPreviewSpeed'",
        TextView.class);
    target.mTvPreviewSlow = Utils.findRequiredViewAsType(source, R.id.tv_preview_speed_slow, "field 'mTvPreviewSlow'",
        TextView.class);
    target.mTvPreviewFast = Utils.findRequiredViewAsType(source, R.id.tv_preview_speed_fast, "field 'mTvPreviewFast'",
        TextView.class);

    // These two and mBtnExport at the end are the only fields cast to android.widget.Button.
    target.mBtnClosePreview = Utils.findRequiredViewAsType(source, R.id.btn_close_preview, "field 'mBtnClosePreview'",
        Button.class);
    target.mBtnExportPreview = Utils.findRequiredViewAsType(source, R.id.btn_export_preview, "field 'mBtnExportPreview'",
        Button.class);

    // The export panel repeats the preview pattern for both speed and resolution: a seek bar, its
    // value text and two end labels each.
    target.mRlViewExport = Utils.findRequiredViewAsType(source, R.id.rl_view_export, "field 'mRlViewExport'",
        RelativeLayout.class);
    target.mTvExportSpeedSlow = Utils.findRequiredViewAsType(source, R.id.tv_export_speed_slow, "field 'mTvExportSpeedSlow'",
        TextView.class);
    target.mTvExportSpeedFast = Utils.findRequiredViewAsType(source, R.id.tv_export_speed_fast, "field 'mTvExportSpeedFast'",
        TextView.class);
    target.mTvExportSpeed = Utils.findRequiredViewAsType(source, R.id.tv_export_speed, "field 'mTvExportSpeed'",
        TextView.class);
    target.mSbExportSpeed = Utils.findRequiredViewAsType(source, R.id.sb_export_speed, "field 'mSbExportSpeed'",
        DiscreteSeekBar.class);
    target.mTvExportResolutionLow = Utils.findRequiredViewAsType(source, R.id.tv_export_resolution_low, "field 'mTvExportResolutionLow'",
        TextView.class);
    target.mTvExportResolutionHigh = Utils.findRequiredViewAsType(source, R.id.tv_export_resolution_high, "field 'mTvExportResolutionHigh'",
        TextView.class);
    target.mTvExportResolution = Utils.findRequiredViewAsType(source, R.id.tv_export_resolution, "field 'mTvExportResolution'",
        TextView.class);
    target.mSbExportResolution = Utils.findRequiredViewAsType(source, R.id.sb_export_resolution, "field 'mSbExportResolution'",
        DiscreteSeekBar.class);
    target.mTvExportBack = Utils.findRequiredViewAsType(source, R.id.tv_export_back, "field 'mTvExportBack'",
        TextView.class);

    target.mRlRemoveWatermark = Utils.findRequiredViewAsType(source, R.id.rl_watermark_option, "field 'mRlRemoveWatermark'",
        RelativeLayout.class);
    target.mImgvRemoveWatermark = Utils.findRequiredViewAsType(source, R.id.imgv_remove_watermark, "field 'mImgvRemoveWatermark'",
        ImageView.class);
    target.mTvRemoveWatermark = Utils.findRequiredViewAsType(source, R.id.tv_remove_watermark, "field 'mTvRemoveWatermark'",
        TextView.class);

    // This is the last lookup. Reaching the end means every required view was found with the
    // expected class.
    target.mBtnExport = Utils.findRequiredViewAsType(source, R.id.btn_export, "field 'mBtnExport'",
        Button.class);
  }
}
