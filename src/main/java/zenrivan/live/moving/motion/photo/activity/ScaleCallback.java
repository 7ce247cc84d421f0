package zenrivan.live.moving.motion.photo.activity;

/**
 * Receives the GL surface's scale and translation changes.
 */
public interface ScaleCallback {
    void setAlpha(float alpha);

    void setTranslation(float dx, float dy);
}
