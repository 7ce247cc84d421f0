package zenrivan.live.moving.motion.photo.editing;

/**
 * Holds settings as raw strings, without parsing. message and packageId default to empty,
 * suggestRating defaults to "0", and the other fields stay null when absent.
 */
public class RemoteConfig {
    @com.google.a.a.b(a = "message")
    private String message = "";
    @com.google.a.a.b(a = "package_id")
    private String packageId = "";
    @com.google.a.a.b(a = "suggest_rating")
    private String suggestRating = "0";
    @com.google.a.a.b(a = "unlock_all")
    private String unlockAll;
    @com.google.a.a.b(a = "remove_watermark")
    private String removeWatermark;
    @com.google.a.a.b(a = "version_code")
    private String versionCode;
    @com.google.a.a.b(a = "unlock_resolution")
    private String unlockResolution;
    @com.google.a.a.b(a = "unlock_speed")
    private String unlockSpeed;


    public String getMessage() {
        return message;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getRemoveWatermark() {
        return removeWatermark;
    }

    public String getSuggestRating() {
        return suggestRating;
    }

    public String getUnlockAll() {
        return unlockAll;
    }

    public String getUnlockSpeed() {
        return unlockSpeed;
    }

    public String getUnlockResolution() {
        return unlockResolution;
    }

    public String getVersionCode() {
        return versionCode;
    }

}
