/*
 * Turns multi-touch events into a rotation angle: the first finger down becomes the primary
 * pointer, the next one the secondary, and each move with both down measures how far the line
 * between them turned since the previous event. The positions from the last event are kept in four
 * fields and replaced after every measurement, so rotation is a per-event delta, not a total. The
 * listener is called with the detector on each measured move and reads getRotation. Pointer state
 * resets on up and cancel.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.view.MotionEvent;

public class RotateDetector {
    private float secondX;
    private float secondY;
    private float lastY;
    private float lastX;
    private RotateListener listener;
    private float rotation;
    private int primaryPointerId;
    private int secondaryPointerId;

    public RotateDetector(RotateListener rotateListener) {
        this.listener = rotateListener;
        this.primaryPointerId = -1;
        this.secondaryPointerId = -1;
    }

    // Angle in degrees between the line (x1,y1)-(x2,y2) and the line (x3,y3)-(x4,y4), within [-180, 180]
    private float computeAngle(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // atan2 gives radians in [-π, π], so the difference spans up to 360 degrees; % keeps the
        // sign of the difference, and the two checks fold it back into range, e.g. 270 becomes
        // -90.
        float degrees = (float) Math.toDegrees((float) Math.atan2(y1 - y2, x1 - x2) - (float) Math.atan2(y3 - y4, x3 - x4)) % 360.0f;
        if (degrees < -180.0d) {
            degrees += 360.0f;
        }
        if (degrees > 180.0d) {
            return degrees - 360.0f;
        }
        return degrees;
    }

    /**
     * Holds the last measured delta and keeps it until the next two-pointer move.
     */
    public float getRotation() {
        return this.rotation;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                this.primaryPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                return false;
            case MotionEvent.ACTION_UP:
                this.primaryPointerId = -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Without both pointers there is no line to compare, so the move is not consumed.
                if (this.primaryPointerId == -1 || this.secondaryPointerId == -1) {
                    return false;
                }
                float x = motionEvent.getX(motionEvent.findPointerIndex(this.primaryPointerId));
                float y = motionEvent.getY(motionEvent.findPointerIndex(this.primaryPointerId));
                float x2 = motionEvent.getX(motionEvent.findPointerIndex(this.secondaryPointerId));
                float y2 = motionEvent.getY(motionEvent.findPointerIndex(this.secondaryPointerId));
                // Previous primary-to-secondary direction minus the current one.
                this.rotation = computeAngle(this.secondX, this.secondY, this.lastX, this.lastY, x2, y2, x, y);
                this.lastX = x;
                this.lastY = y;
                this.secondX = x2;
                this.secondY = y2;
                if (this.listener != null) {
                    this.listener.onRotate(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops both pointers, unlike ACTION_UP, which clears only the primary.
                this.primaryPointerId = -1;
                this.secondaryPointerId = -1;
                return false;
            case MotionEvent.ACTION_OUTSIDE:
                return false;
            default:
                switch (actionMasked) {
                    // Snapshots both positions as the baseline so the first move measures from
                    // here.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        this.secondaryPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                        this.lastX = motionEvent.getX(motionEvent.findPointerIndex(this.primaryPointerId));
                        this.lastY = motionEvent.getY(motionEvent.findPointerIndex(this.primaryPointerId));
                        this.secondX = motionEvent.getX(motionEvent.findPointerIndex(this.secondaryPointerId));
                        this.secondY = motionEvent.getY(motionEvent.findPointerIndex(this.secondaryPointerId));
                        return false;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Moves are ignored from here until another pointer goes down. When the
                        // primary pointer lifts, a pointer still down takes its place.
                        if (motionEvent.getPointerId(motionEvent.getActionIndex()) == this.primaryPointerId) {
                            // The pointer at index 0 becomes primary, or the one at index 1 when
                            // index 0 is the one lifting.
                            this.primaryPointerId = motionEvent.getPointerId(motionEvent.getActionIndex() == 0 ? 1 : 0);
                        }
                        this.secondaryPointerId = -1;
                        return false;
                    default:
                        return false;
                }
        }
    }

    public interface RotateListener {
        void onRotate(RotateDetector rotateDetector);
    }
}
