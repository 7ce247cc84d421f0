/*
 * Adjusts shadow color with three lookup-table filters, one per channel, whose values default to
 * 50 as the neutral midpoint. createGpuFilter builds a group of red, green and blue filters in
 * that order, each using the channel's min table below 50 and its max table otherwise, at an
 * intensity that grows with the distance from 50. setChannelValue stores a value and, once a group
 * exists, retunes only that channel's filter in place through applyChannel, which compares against
 * the prev fields to know what the filter currently shows. release dismisses the controller from
 * attach and recycles the six cached tables, so it expects attach and createGpuFilter to have run.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;
import android.graphics.Bitmap;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.controller.ColorController;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class ShadowTool extends ColorTool {
  private ColorController loader = null;
  private GPUImageFilterGroup gpuFilterGroup = null;
  private Bitmap redMaxBitmap;
  private Bitmap redMinBitmap;
  private Bitmap greenMaxBitmap;
  private Bitmap greenMinBitmap;
  private Bitmap blueMaxBitmap;
  private Bitmap blueMinBitmap;
  /**
   * 50 is the neutral point: it selects the max table at intensity 0.
   */
  private int redValue = 50;
  private int greenValue = 50;
  private int blueValue = 50;
  /**
   * Values the live filters were last set to; applyChannel skips a channel whose value matches.
   */
  private int prevRedValue;
  private int prevGreenValue;
  private int prevBlueValue;

  public ShadowTool(int index, String identifier) {
    this.index = index;
    this.label = "SHADOW COLOR";
    this.identifier = identifier;
    prevRedValue = redValue;
    prevGreenValue = greenValue;
    prevBlueValue = blueValue;
    this.layoutRes = R.layout.view_transformation_item;
  }

  public ShadowTool(int index, String identifier, String category) {
    this(index, identifier);
    this.subtitle = category;
  }

  /**
   * Delegating to the two-argument constructor resets the prev values to 50, but the copy has no
   * filter group, so createGpuFilter sets them before applyChannel can use them.
   */
  private ShadowTool(ShadowTool other) {
    this(other.index, other.identifier);
    this.view = other.view;
    this.listener = other.listener;
    redValue = other.redValue;
    greenValue = other.greenValue;
    blueValue = other.blueValue;
    this.subtitle = other.subtitle;
  }

  public ShadowTool copyShadow() {
    return new ShadowTool(this);
  }

  @Override
  public Duplicable copy() {
    return copyShadow();
  }

  @Override
  public Object clone() {
    return copyShadow();
  }

  @Override
  public boolean isAdjustable() {
    return true;
  }

  @Override
  public void attach(BaseActivity activity, Document document) {
    loader = new ColorController(activity, activity, this);
    loader.show(document);
  }

  @Override
  public GPUImageFilterGroup createGpuFilter(Context ctx) {

    // When isLocked() is false an existing group is destroyed and rebuilt from the current values;
    // when true it is returned as is.
    if (!isLocked() && gpuFilterGroup != null) {
      gpuFilterGroup.destroy();
      gpuFilterGroup = null;
    }

    if (gpuFilterGroup == null) {
      gpuFilterGroup = new GPUImageFilterGroup();

      // The source tables are loaded once and kept across rebuilds until release.
      if (redMaxBitmap == null) {
        redMaxBitmap = BitmapUtils.loadBitmap(ctx, "adjust/adjust_shad_red_max.png");
      }
      if (redMinBitmap == null) {
        redMinBitmap = BitmapUtils.loadBitmap(ctx, "adjust/adjust_shad_red_min.png");
      }
      if (greenMaxBitmap == null) {
        greenMaxBitmap = BitmapUtils.loadBitmap(ctx, "adjust/adjust_shad_green_max.png");
      }
      if (greenMinBitmap == null) {
        greenMinBitmap = BitmapUtils.loadBitmap(ctx, "adjust/adjust_shad_green_min.png");
      }
      if (blueMaxBitmap == null) {
        blueMaxBitmap = BitmapUtils.loadBitmap(ctx, "adjust/adjust_shad_blue_max.png");
      }
      if (blueMinBitmap == null) {
        blueMinBitmap = BitmapUtils.loadBitmap(ctx, "adjust/adjust_shad_blue_min.png");
      }

      // Example: red 20 takes the min table at (100 - 40) / 100 = 0.6; red 75 takes the max table
      // at 25 * 2 / 100 = 0.5; red 50 takes the max table at 0.
      GPUImageLookupFilter redLookupFilter = new GPUImageLookupFilter();
      if (redValue < 50) {
        // The filter gets its own immutable copy, so the cached table stays separate from it.
        redLookupFilter.setBitmap(redMinBitmap.copy(redMinBitmap.getConfig(), false));
        redLookupFilter.setIntensity((100 - redValue * 2) / 100f);
      } else {
        redLookupFilter.setBitmap(redMaxBitmap.copy(redMaxBitmap.getConfig(), false));
        redLookupFilter.setIntensity((redValue - 50) * 2 / 100f);
      }
      // Adding order fixes the positions 0, 1 and 2 that applyChannel looks up by channel.
      gpuFilterGroup.addFilter(redLookupFilter);

      GPUImageLookupFilter greenLookupFilter = new GPUImageLookupFilter();
      if (greenValue < 50) {
        greenLookupFilter.setBitmap(greenMinBitmap.copy(greenMinBitmap.getConfig(), false));
        greenLookupFilter.setIntensity((100 - greenValue * 2) / 100f);
      } else {
        greenLookupFilter.setBitmap(greenMaxBitmap.copy(greenMaxBitmap.getConfig(), false));
        greenLookupFilter.setIntensity((greenValue - 50) * 2 / 100f);
      }
      gpuFilterGroup.addFilter(greenLookupFilter);

      GPUImageLookupFilter blueLookupFilter = new GPUImageLookupFilter();
      if (blueValue < 50) {
        blueLookupFilter.setBitmap(blueMinBitmap.copy(blueMinBitmap.getConfig(), false));
        blueLookupFilter.setIntensity((100 - blueValue * 2) / 100f);
      } else {
        blueLookupFilter.setBitmap(blueMaxBitmap.copy(blueMaxBitmap.getConfig(), false));
        blueLookupFilter.setIntensity((blueValue - 50) * 2 / 100f);
      }
      gpuFilterGroup.addFilter(blueLookupFilter);
      // The new filters show the values, so applyChannel measures the next change from here.
      prevRedValue = redValue;
      prevGreenValue = greenValue;
      prevBlueValue = blueValue;
    }

    return gpuFilterGroup;
  }

  @Override
  public void loadFromJson(JSONObject savedFilter) throws JSONException {
    // getInt throws JSONException when a key is missing; an existing group is not retuned here, so
    // the values show on the next createGpuFilter.
    redValue = savedFilter.getInt("red");
    greenValue = savedFilter.getInt("green");
    blueValue = savedFilter.getInt("blue");
  }

  @Override
  public void release() {
    // Dismisses the controller made by attach and recycles the originals; the filters hold their
    // own copies.
    loader.dismiss();
    loader = null;
    redMaxBitmap.recycle();
    redMaxBitmap = null;
    redMinBitmap.recycle();
    redMinBitmap = null;
    greenMaxBitmap.recycle();
    greenMaxBitmap = null;
    greenMinBitmap.recycle();
    greenMinBitmap = null;
    blueMaxBitmap.recycle();
    blueMaxBitmap = null;
    blueMinBitmap.recycle();
    blueMinBitmap = null;
  }

  @Override
  public String getLabel() {
    return "TOOL: " + label;
  }

  @Override
  public String getProgressText() {
    return "";
  }

  @Override
  public int getChannelValue(ColorChannel channel) {
    int value = 0;
    switch (channel) {
      case RED:
        value = redValue;
        break;
      case GREEN:
        value = greenValue;
        break;
      case BLUE:
        value = blueValue;
        break;
    }
    return value;
  }

  @Override
  public void setChannelValue(ColorChannel channel, int value) {
    switch (channel) {
      case RED:
        redValue = value;
        break;
      case GREEN:
        greenValue = value;
        break;
      case BLUE:
        blueValue = value;
        break;
    }

    // If no group exists yet the value is only stored and takes effect when createGpuFilter builds
    // one.
    applyChannel(channel);
  }

  private void applyChannel(ColorChannel channel) {

    if (gpuFilterGroup != null) {
      GPUImageLookupFilter targetFilter = null;
      int value = 0;
      int oldValue = 0;
      Bitmap maxBitmap = null;
      Bitmap minBitmap = null;

      switch (channel) {
        case RED:
          // Marking the value as applied here means a repeated set of the same value does nothing.
          if (prevRedValue != redValue) {
            targetFilter = (GPUImageLookupFilter) gpuFilterGroup.getFilters().get(0);
            value = redValue;
            oldValue = prevRedValue;
            maxBitmap = redMaxBitmap;
            minBitmap = redMinBitmap;
            prevRedValue = redValue;
          }
          break;
        case GREEN:
          if (prevGreenValue != greenValue) {
            targetFilter = (GPUImageLookupFilter) gpuFilterGroup.getFilters().get(1);
            value = greenValue;
            oldValue = prevGreenValue;
            maxBitmap = greenMaxBitmap;
            minBitmap = greenMinBitmap;
            prevGreenValue = greenValue;
          }
          break;
        case BLUE:
          if (prevBlueValue != blueValue) {
            targetFilter = (GPUImageLookupFilter) gpuFilterGroup.getFilters().get(2);
            value = blueValue;
            oldValue = prevBlueValue;
            maxBitmap = blueMaxBitmap;
            minBitmap = blueMinBitmap;
            prevBlueValue = blueValue;
          }
          break;
      }

      // The lookup image only changes when the value crosses the midpoint of 50
      if (targetFilter != null) {
        // Example: going from 40 to 60 swaps in the max table and sets 0.2; going from 60 to 70
        // keeps the table and sets 0.4.
        if (value >= 50) {
          if (oldValue < 50) {
            targetFilter.setBitmap(maxBitmap.copy(maxBitmap.getConfig(), false));
          }
          targetFilter.setIntensity((value - 50) * 2 / 100f);
        } else {
          if (oldValue >= 50) {
            targetFilter.setBitmap(minBitmap.copy(minBitmap.getConfig(), false));
          }
          targetFilter.setIntensity((100 - value * 2) / 100f);
        }
      }
    }
  }

}
