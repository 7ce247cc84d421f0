package zenrivan.live.moving.motion.photo.adjust;

/**
 * Base for tools driven by a single integer value with a getter and setter.
 */
public abstract class SliderTool extends Duplicable {
    public abstract int getValue();

    public abstract void setValue(int value);
}
