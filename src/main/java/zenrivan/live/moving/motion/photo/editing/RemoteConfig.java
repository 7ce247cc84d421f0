/*
 * Maps a JSON configuration object through Gson, tying each field to a JSON key with
 * @SerializedName. Every value is exposed read-only as a string, including number-like ones such
 * as suggest_rating and version_code.
 */
package zenrivan.live.moving.motion.photo.editing;

import com.google.gson.annotations.SerializedName;

public class RemoteConfig {
    @SerializedName("message")
    private String message = "";
    @SerializedName("package_id")
    private String packageId = "";
    @SerializedName("suggest_rating")
    private String suggestRating = "0";
    /**
     * Fields with initializers keep them when their key is missing, because Gson runs the implicit
     * no-argument constructor. This field and the four below have no initializer and stay null in
     * that case.
     */
    @SerializedName("unlock_all")
    private String unlockAll;
    @SerializedName("remove_watermark")
    private String removeWatermark;
    @SerializedName("version_code")
    private String versionCode;
    @SerializedName("unlock_resolution")
    private String unlockResolution;
    @SerializedName("unlock_speed")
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
