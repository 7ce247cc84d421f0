/*
 * Stores a saved story as an ActiveAndroid row in the Stories table. setFilterStack turns the
 * effect items into the steps JSON string. getFilterStack reverses this by looking up each step's
 * index in EditActivity's two filter lists, copying the matching entry, and restoring its progress
 * and tool-specific data. An index found in both lists resolves to the EFFECT_FILTERS entry. JSON
 * errors surface as IllegalStateException in both directions.
 */
package zenrivan.live.moving.motion.photo.persistance;

import android.graphics.PointF;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import zenrivan.live.moving.motion.photo.activity.EditActivity;
import zenrivan.live.moving.motion.photo.adjust.ColorTool;
import zenrivan.live.moving.motion.photo.adjust.CurveEffect;
import zenrivan.live.moving.motion.photo.adjust.Duplicable;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.curve.Curve;

import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved story: a name, a thumbnail and the steps of an edit, kept as a JSON array with one object
 * a step: the index of its EFFECT_FILTERS/ADJUST_FILTERS entry, its progress and, for the curves
 * and colour tools, what their loadFromJson reads ("allCurves", or "red", "green" and "blue").
 */
@Table(name = "Stories")
public class Story extends Model {
    @Column(name = "name")
    public String name;
    @Column(name = "thumbnail")
    public byte[] thumbnail;
    @Column(name = "uid")
    public String uid;
    @Column(name = "created_at")
    public Date createdAt;
    @Column(name = "steps")
    public String steps;

    /**
     * A random (version 4) UUID in its 36-character text form.
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Steps keep the list order, so array position i becomes the i-th push when the stack is read
     * back.
     */
    public void setFilterStack(List<EffectItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (EffectItem item : items) {
                JSONObject step = new JSONObject().put("index", item.index).put("progress", item.progress);
                if (item instanceof CurveEffect) {
                    JSONArray curves = new JSONArray();
                    for (Curve curve : ((CurveEffect) item).getCurves()) {
                        JSONArray points = new JSONArray();
                        for (PointF point : curve.getPoints()) {
                            points.put(new JSONObject().put("x", point.x).put("y", point.y));
                        }
                        // The colour set is stored by enum ordinal, so reordering that enum's
                        // constants changes which channel saved curves restore to.
                        curves.put(new JSONObject().put("colorSet", curve.getColorSet().ordinal()).put("points", points));
                    }
                    step.put("allCurves", curves);
                } else if (item instanceof ColorTool) {
                    ColorTool tool = (ColorTool) item;
                    step.put("red", tool.getChannelValue(ColorTool.ColorChannel.RED))
                            .put("green", tool.getChannelValue(ColorTool.ColorChannel.GREEN))
                            .put("blue", tool.getChannelValue(ColorTool.ColorChannel.BLUE));
                }
                array.put(step);
            }
        } catch (JSONException e) {
            // JSONObject.put only throws here for a NaN or infinite number, such as a non-finite
            // point coordinate.
            throw new IllegalStateException(e);
        }
        // steps is replaced only after every item has serialized, so a failure leaves the previous
        // value untouched.
        steps = array.toString();
    }

    /**
     * Steps whose index names no entry, or whose entry copies to no Duplicable, are left out.
     */
    public Stack<Duplicable> getFilterStack() {
        Stack<Duplicable> stack = new Stack<>();
        // A null or empty steps value gives an empty stack rather than a parse error.
        if (steps == null || steps.isEmpty()) return stack;
        try {
            JSONArray array = new JSONArray(steps);
            for (int i = 0; i < array.length(); i++) {
                JSONObject step = array.getJSONObject(i);
                // A step without "index" makes getInt throw. An index with no matching entry
                // returns null and, like a non-Duplicable copy, is skipped.
                EffectItem copy = copyEntry(step.getInt("index"));
                if (copy instanceof Duplicable) {
                    copy.progress = step.getInt("progress");
                    // The transform items' loadFromJson throws UnsupportedOperationException,
                    // which is not a JSONException and so passes out of this method.
                    copy.loadFromJson(step);
                    stack.push((Duplicable) copy);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return stack;
    }

    /**
     * EFFECT_FILTERS is searched before ADJUST_FILTERS. The first match is copied, so the restored
     * progress and JSON data land on the copy rather than on the list entry.
     */
    private static EffectItem copyEntry(int index) {
        for (EffectItem item : EditActivity.EFFECT_FILTERS) {
            if (item.index == index) return item.copy();
        }
        for (EffectItem item : EditActivity.ADJUST_FILTERS) {
            if (item.index == index) return item.copy();
        }
        return null;
    }
}
