/*
 * Base for tools whose state is three integer channel values, red, green and blue, read and
 * written per channel through the two abstract accessors.
 */
package zenrivan.live.moving.motion.photo.adjust;

public abstract class ColorTool extends Duplicable {

    public enum ColorChannel {
        RED,
        GREEN,
        BLUE;

        /**
         * Gives 1, 2 or 3; ShadowTool keys its filters by positions 0 to 2 instead.
         */
        public int getIndex() {
            switch (this) {
                case RED:
                    return 1;
                case GREEN:
                    return 2;
                case BLUE:
                    return 3;
                default:
                    throw new IllegalStateException("Unknown ColorSet!");
            }
        }
    }

    public abstract void setChannelValue(ColorChannel colorChannel, int value);

    public abstract int getChannelValue(ColorChannel colorChannel);
}
