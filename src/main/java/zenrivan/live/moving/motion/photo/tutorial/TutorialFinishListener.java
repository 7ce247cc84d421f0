/*
 * Notified when the last tutorial page is tapped.
 */
package zenrivan.live.moving.motion.photo.tutorial;

public interface TutorialFinishListener {
    void onFinish();
}
