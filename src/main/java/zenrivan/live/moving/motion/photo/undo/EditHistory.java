package zenrivan.live.moving.motion.photo.undo;

import android.graphics.Bitmap;

import zenrivan.live.moving.motion.photo.editing.Point2;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This singleton class handles recording of points tapped, for
 * undo and redo processing. Call the "record" method of this class
 * every time a point is tapped, dragged or moved in any way.
 * 
 * To undo the last operation, call "undo".
 *
 */
public class EditHistory {

	private static EditHistory instance;
	/**
	 * Steps that share an index form one edit and are undone or redone together.
	 */
	private Stack<Step> undoStack = new Stack<Step>();
	private Stack<Step> redoStack = new Stack<Step>();
	/**
	 * This is the index that the next recorded edit will get.
	 */
	private int position = 0; // current position in the edit sequence
	private int limit = 30; // limit of edits to store in the stack
	private Bitmap lastBitmap = null; // the transient bitmap (for undo/redo)
	
	private EditHistory() {
		reset();
	}
	
	public static EditHistory getInstance() {
		if(instance == null) 
			instance = new EditHistory();
		return instance;
	}
	
	/**
	 * Once position reaches the limit, the oldest index group is dropped from the bottom of the
	 * stack. The limit rises by one, so every later edit also drops one group.
	 */
	private void trimHistory() {
		if(position >= limit) {
			limit++;
			Step st = undoStack.remove(0);
			while(undoStack.get(0).index == st.index) {
				st = undoStack.remove(0);
			}
		}
	}
	
	/**
	 * records the changes for a single point
	 * @param point
	 * @param flag
	 */
	public void record(Point2 point, boolean flag) {
		// Any new edit discards the redo history.
		undoStack.push(new Step(position, point, flag));
		redoStack.clear();
		trimHistory();
		position++;
	}
	
	/**
	 * records the changes for multiple points as one step.
	 * 
	 * @param points
	 * @param flag
	 */
	public void recordAll(List<Point2> points, boolean flag) {
		for(Point2 p : points) {
			// All points share one index, so they undo as a single edit. An empty list pushes
			// nothing, but position still advances.
			undoStack.push(new Step(position, p, flag));
		}
		redoStack.clear();
		trimHistory();
		position++;
	}

	/**
	 * lastBitmap is left unchanged by a reset.
	 */
	public void reset() {
		position = 0;
		redoStack.clear();
		undoStack.clear();
		limit = 30;
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}
	
	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	/**
	 * Since one step may have multiple records
	 * grouped together, we have to ensure that for each "pop"
	 * we continue popping as long as they have the same index.
	 * No real record should have a -1 index.
	 * 
	 * @return A list of changes to render
	 */
	public List<Step> undo() {
		// Returns a new list, which is empty when there is nothing to undo.
		List<Step> undoneFrames = new CopyOnWriteArrayList<Step>();
		if(!undoStack.isEmpty()) {
			Step s;
			Step next;
			do {
				next = null;
				s = undoStack.pop();
				undoneFrames.add(s);
				// Moves position back, so the next record reuses this index.
				position = s.index;
				if(s.hasBitmap()) { // if the pop has a bitmap, store it
					// Swaps bitmaps: the bitmap currently held goes to redo, and the popped one
					// becomes current.
					Step snew = new Step(s.index, lastBitmap, true);
					lastBitmap = s.getBitmap();
					redoStack.push(snew);
				} else { // otherwise, just push the pop
					redoStack.push(s);
				}
				if(!undoStack.isEmpty()) {
					next = undoStack.peek();
				}
			} while(next != null && next.index == s.index);
		}
		return undoneFrames;
	}

	/**
	 * Since one step may have multiple records
	 * grouped together, we have to ensure that for each "pop"
	 * we continue popping as long as they have the same index.
	 * 
	 * @return A list of changes to render
	 */
	public List<Step> redo() {
		List<Step> redoFrames = new CopyOnWriteArrayList<Step>();
		if(!redoStack.isEmpty()) {
			Step s;
			Step next;
			do {
				next = null;
				s = redoStack.pop();
				redoFrames.add(s);
				// After a redo, position points one past the restored edit.
				position = s.index + 1;
				if(s.hasBitmap()) { // if the pop has a bitmap, store it
					Step snew = new Step(s.index, lastBitmap, true);
					lastBitmap = s.getBitmap();
					undoStack.push(snew);
				} else { // otherwise, just push the pop
					undoStack.push(s);
				}
				if(!redoStack.isEmpty()) {
					next = redoStack.peek();
				}
			} while(next != null && next.index == s.index);
		}
		return redoFrames;
	}
	
	public static class Step {
		int index = -1;
		boolean bitmapFlag = false;
		Bitmap bitmap;
		Point2 point;
		boolean flag;
		
		public Step(int index, Bitmap bitmap, boolean flag) {
			this.bitmap = bitmap;
			this.flag = flag;
			this.index = index;			
			this.bitmapFlag = true;
		}
		
		public Step(int index, Point2 point, boolean flag) {
			this.index = index;
			this.point = point;
			this.flag = flag;
		}
		public boolean hasBitmap() {
			return bitmapFlag;
		}
		public boolean isFlagged() {
			return flag;
		}
		public Bitmap getBitmap() {
			return bitmap;
		}
		public Point2 getPoint() {
			return point;
		}
	}
}
