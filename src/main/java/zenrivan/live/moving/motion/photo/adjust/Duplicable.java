package zenrivan.live.moving.motion.photo.adjust;

/**
 * An effect that can be committed to the session history as a copy of itself.
 */
public abstract class Duplicable extends EffectItem {
}
