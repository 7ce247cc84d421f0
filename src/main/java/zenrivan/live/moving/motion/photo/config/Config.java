/*
 * Static, writable settings shared by the whole process: two pixel sizes and two rates.
 */
package zenrivan.live.moving.motion.photo.config;

public class Config {
    public static int maxWidth = 640;
    public static int maxHeight = 1280;
    public static float frameRate = 30f;
    public static float slowMotionRate = 60f;
}
