/*
 * Tells which tutorial page, by zero-based position, was tapped.
 */
package zenrivan.live.moving.motion.photo.tutorial;

public interface PageClickListener {
    void onPageClick(int position);
}
