/*
 * Wraps a saved Story as a selectable entry labelled with its name, with a preview decoded from
 * its thumbnail bytes. It builds no GPU filter itself; clicking selects a copy through the
 * listener, attach opens a PlainController, and getHistory exposes the story's filter stack.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.controller.PlainController;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.persistance.Story;

import java.util.Stack;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONObject;

public class StoryTool extends Duplicable {

  private final String logTag = Story.class.getSimpleName();

  private Story model;
  private PlainController loader;

  private Bitmap preview;

  public StoryTool(Story model) {
    this.label = model.name;
    this.model = model;
    this.identifier = "";

    // A missing thumbnail leaves preview null, and an exception during decoding is logged and
    // leaves it null too.
    if (model.thumbnail != null) {
      try {
        preview = BitmapFactory.decodeByteArray(model.thumbnail, 0, model.thumbnail.length);
      } catch (Exception e) {
        Log.e(logTag, "Can't decode preview of story", e);
      }
    }
  }

  @Override
  public Duplicable copy() {
    // The copy wraps the same Story object and decodes the preview again; the unlock requirement
    // is carried over too.
    StoryTool cp = new StoryTool(model);
    cp.view = this.view;
    cp.listener = this.listener;
    cp.unlockRequirement = this.unlockRequirement;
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
    throw new UnsupportedOperationException();
  }

  @Override
  public void onClick(View v) {
    // Selects a fresh copy, not this listed instance.
    listener.selectFilter(copy());
  }

  @Override
  public void attach(BaseActivity baseActivity, Document document) {
    loader = new PlainController(baseActivity,baseActivity, this);
    loader.show(document);
  }

  @Override
  public void release() {
  }

  @Override
  public String getLabel() {
    return label;
  }

  public Stack<Duplicable> getHistory() {
    return this.model.getFilterStack();
  }
}
