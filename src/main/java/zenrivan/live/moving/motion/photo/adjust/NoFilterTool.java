/*
 * A selectable entry that produces no GPU filter; clicking it asks the listener to clear the
 * current selection rather than select anything.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;
import android.view.View;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONObject;

public class NoFilterTool extends Duplicable {
  public NoFilterTool() {
    this.label = "NONE";
    this.identifier = "///android_asset/adjust/no_filter.png";
  }

  @Override
  public Duplicable copy() {
    // The copy carries only view and listener; label and identifier come from the constructor.
    NoFilterTool cp = new NoFilterTool();
    cp.view = this.view;
    cp.listener = this.listener;
    return cp;
  }

  @Override
  public Object clone() {
    return this.copy();
  }

  @Override
  public GPUImageFilterGroup createGpuFilter(Context ctx) {
    return null;
  }

  @Override
  public void loadFromJson(JSONObject savedFilter) {
    // Restoring this entry from JSON always throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public void onClick(View v) {
    listener.deselectFilter(null);
  }

  @Override
  public void release() {
  }
}
