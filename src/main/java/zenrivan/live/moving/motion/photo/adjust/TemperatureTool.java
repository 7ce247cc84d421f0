/*
 * Adjusts color temperature from a single slider value where 50 is neutral: below it lowLut is
 * applied and from 50 up highLut, with intensity growing toward either end. createGpuFilter builds
 * a one-filter group from the current value, and setValue afterwards retunes that filter in place
 * through applyLut, which uses lastValue to know what the filter shows. release dismisses the
 * SeekBarController made by attach and recycles both cached tables.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;
import android.graphics.Bitmap;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.controller.SeekBarController;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.json.JSONObject;

public class TemperatureTool extends SliderTool {
  private SeekBarController loader = null;
  private GPUImageFilterGroup gpuFilterGroup = null;
  private Bitmap lowLut = null;
  private Bitmap highLut = null;
  /**
   * Value the live filter was last set to; equal to progress means there is nothing to update.
   */
  private int lastValue;

  public TemperatureTool(int index, String identifier) {
    this.index = index;
    this.label = "TEMP";
    this.identifier = identifier;
    this.progress = 50;
    this.lastValue = progress;
    this.layoutRes = R.layout.view_transformation_item;
  }

  public TemperatureTool(int index, String identifier, String category) {
    this(index, identifier);
    this.subtitle = category;
  }

  /**
   * lastValue stays at the 50 set by the delegated constructor, but the copy has no filter group,
   * so createGpuFilter resets it before applyLut can act.
   */
  private TemperatureTool(TemperatureTool tool) {
    this(tool.index, tool.identifier);
    this.view = tool.view;
    this.listener = tool.listener;
    this.progress = tool.progress;
    this.subtitle = tool.subtitle;
  }

  public TemperatureTool copyTemperature() {
    return new TemperatureTool(this);
  }

  @Override
  public Duplicable copy() {
    return copyTemperature();
  }

  @Override
  public Object clone() {
    return copyTemperature();
  }

  @Override
  public boolean isAdjustable() {
    return true;
  }

  @Override
  public void setValue(int value) {
    this.progress = value;
    applyLut();
  }

  @Override
  public void attach(BaseActivity activity, Document document) {
    loader = new SeekBarController(activity,activity, this);
    loader.show(document);
  }

  @Override
  public GPUImageFilterGroup createGpuFilter(Context ctx) {

    // When isLocked() is false any existing group is destroyed and rebuilt from progress; when
    // true the existing one is returned.
    if (!isLocked() && gpuFilterGroup != null) {
      gpuFilterGroup.destroy();
      gpuFilterGroup = null;
    }

    if (gpuFilterGroup == null) {
      gpuFilterGroup = new GPUImageFilterGroup();

      if (lowLut == null) {
        lowLut = BitmapUtils.loadBitmap(ctx, "adjust/adjust_temp_cold_lookup.png");
      }
      if (highLut == null) {
        highLut = BitmapUtils.loadBitmap(ctx, "adjust/adjust_temp_warm_lookup.png");
      }

      GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
      // Example: progress 10 gives lowLut at (100 - 20) / 100 = 0.8; progress 90 gives highLut at
      // 40 * 2 / 100 = 0.8 as well.
      if (progress < 50) {
        lookupFilter.setBitmap(lowLut.copy(lowLut.getConfig(), false));
        lookupFilter.setIntensity((100 - progress * 2) / 100f);
      } else {
        lookupFilter.setBitmap(highLut.copy(highLut.getConfig(), false));
        lookupFilter.setIntensity((progress - 50) * 2 / 100f);
      }
      gpuFilterGroup.addFilter(lookupFilter);
      // The new filter shows progress, so applyLut measures the next change from here.
      lastValue = progress;
    }

    return gpuFilterGroup;
  }

  /**
   * Does nothing: progress keeps its current value.
   */
  @Override
  public void loadFromJson(JSONObject savedFilter) {
  }

  @Override
  public void release() {
    loader.dismiss();
    loader = null;
    lowLut.recycle();
    lowLut = null;
    highLut.recycle();
    highLut = null;
  }

  @Override
  public String getLabel() {
    return "ENHANCE: " + label;
  }

  @Override
  public int getValue() {
    return progress;
  }

  private void applyLut() {
    // The lookup image only changes when the value crosses the midpoint of 50
    if (gpuFilterGroup != null && lastValue != progress) {
      GPUImageLookupFilter lookupFilter = (GPUImageLookupFilter) gpuFilterGroup.getFilters().get(0);
      // Example: moving from 55 to 45 swaps in lowLut at 0.1; moving from 45 to 30 only sets 0.4.
      if (progress >= 50) {
        if (lastValue < 50) {
          lookupFilter.setBitmap(highLut.copy(highLut.getConfig(), false));
        }
        lookupFilter.setIntensity((progress - 50) * 2 / 100f);
      } else {
        if (lastValue >= 50) {
          lookupFilter.setBitmap(lowLut.copy(lowLut.getConfig(), false));
        }
        lookupFilter.setIntensity((100 - progress * 2) / 100f);
      }
      lastValue = progress;
    }
  }
}
