package zenrivan.live.moving.motion.photo.cache;

/**
 * Names an asset together with an int setting for it; CropEffect keeps an array of these.
 */
public class ResourceKey {
    public final String assetPath;
    public final int value;

    public ResourceKey(String assetPath, int value) {
        this.assetPath = assetPath;
        this.value = value;
    }
}
