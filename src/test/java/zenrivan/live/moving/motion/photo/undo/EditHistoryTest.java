/*
 * Checks that EditHistory keeps at most thirty undo steps, dropping the oldest, and that recording
 * a new edit after a redo clears what could still be redone.
 */
package zenrivan.live.moving.motion.photo.undo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import zenrivan.live.moving.motion.photo.editing.Point2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditHistoryTest {
    @Test
    public void keepsTheLastThirtyEditsAndANewEditDropsTheRedoSteps() {
        EditHistory history = EditHistory.getInstance();
        // Reset first, so edits left in the instance from earlier use are not counted.
        history.reset();
        for (int i = 0; i < 31; i++) {
            history.record(new Point2(i, i, false), true);
        }
        int undone = 0;
        List<EditHistory.Step> last = null;
        while (history.canUndo()) {
            last = history.undo();
            undone++;
        }
        // 31 edits were recorded and only 30 could be undone, so the oldest fell off.
        assertEquals(30, undone);
        // the first edit was dropped, the second is the oldest kept
        assertEquals(1f, last.get(0).getPoint().getStartX(), 0);

        // Redoing one of the 30 undone steps leaves 29 to redo, and the new record then drops
        // them.
        history.redo();
        assertTrue(history.canRedo());
        history.record(new Point2(50, 50, false), true);
        assertFalse(history.canRedo());
    }
}
