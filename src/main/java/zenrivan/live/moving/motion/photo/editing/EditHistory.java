/*
 * Keeps applied effect items on an undo stack and undone ones on a redo stack. push adds to the
 * undo stack and clears the redo stack, so pushing after an undo drops every redo item. undo and
 * redo move the top item from one stack to the other and do nothing when their source stack is
 * empty. The getLast lookups scan the whole undo stack from bottom to top and return the newest
 * CropItem or ToggleItem, or null if there is none.
 */
package zenrivan.live.moving.motion.photo.editing;

import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.transform.CropItem;
import zenrivan.live.moving.motion.photo.transform.ToggleItem;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Stack;

public class EditHistory implements Serializable {

    private Stack<EffectItem> undoStack = new Stack<EffectItem>();
    private Stack<EffectItem> redoStack = new Stack<EffectItem>();

    public CropItem getLastCrop() {

        CropItem l = null;
        Iterator<EffectItem> iterator = undoStack.iterator();

        while (iterator.hasNext()) {
            EffectItem item = iterator.next();
            if (item instanceof CropItem) {
                l = (CropItem) item;
            }
        }

        return l;

    }

    public void push(EffectItem item) {
        undoStack.push(item);
        redoStack.clear();
    }

    public ToggleItem getLastToggle() {

        ToggleItem l = null;
        Iterator<EffectItem> iterator = undoStack.iterator();

        while (iterator.hasNext()) {
            EffectItem item = iterator.next();
            if (item instanceof ToggleItem) {
                l = (ToggleItem) item;
            }
        }

        return l;

    }

    /**
     * Removes the first element equal to item, which may be an older equal entry rather than the
     * top one. The redo stack is not touched.
     */
    public void remove(EffectItem item) {
        if (undoStack.contains(item)) {
            undoStack.remove(item);
        }
    }

    /**
     * Returns the live stack, so changes made by the caller alter the history itself.
     */
    public Stack<EffectItem> getUndoStack() {
        return undoStack;
    }

    /**
     * A new stack in the same bottom-to-top order, holding only items whose isVisible is true;
     * EffectItem's default makes every item visible.
     */
    public Stack<EffectItem> getVisibleItems() {
        Stack<EffectItem> stack = new Stack<EffectItem>();

        for (EffectItem i : undoStack) {
            if (i.isVisible()) {
                stack.push(i);
            }
        }

        return stack;
    }

    public boolean canUndo() {
        return !undoStack.empty();
    }

    public boolean canRedo() {
        return !redoStack.empty();
    }

    public void undo() {
        if (canUndo()) {
            EffectItem lastItem = undoStack.lastElement();

            redoStack.push(lastItem);
            // pop takes the top item itself, not a lower equal one.
            undoStack.pop();
        }
    }

    public void redo() {
        if (canRedo()) {
            EffectItem lastItem = redoStack.lastElement();

            // add on a Stack puts the item on top, the same as push.
            undoStack.add(lastItem);
            redoStack.pop();
        }
    }
}
