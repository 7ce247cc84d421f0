package zenrivan.live.moving.motion.photo.persistance;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import zenrivan.live.moving.motion.photo.activity.EditActivity;
import zenrivan.live.moving.motion.photo.adjust.Duplicable;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;

import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

/**
 * A saved story: a name, a thumbnail and the steps of an edit, each kept as the index of its
 * EFFECT_FILTERS/ADJUST_FILTERS entry and its progress ("index:progress", comma separated).
 */
@Table(name = "Stories")
public class ModelWlObj extends Model {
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

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public void setFilterStack(List<EffectItem> items) {
        StringBuilder builder = new StringBuilder();
        for (EffectItem item : items) {
            if (builder.length() > 0) builder.append(',');
            builder.append(item.index).append(':').append(item.progress);
        }
        steps = builder.toString();
    }

    /**
     * Steps whose index names no entry, or whose entry copies to no Duplicable, are left out.
     */
    public Stack<Duplicable> getFilterStack() {
        Stack<Duplicable> stack = new Stack<>();
        if (steps == null || steps.isEmpty()) return stack;
        for (String step : steps.split(",")) {
            String[] parts = step.split(":");
            EffectItem copy = copyEntry(Integer.parseInt(parts[0]));
            if (copy instanceof Duplicable) {
                copy.progress = Integer.parseInt(parts[1]);
                stack.push((Duplicable) copy);
            }
        }
        return stack;
    }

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
