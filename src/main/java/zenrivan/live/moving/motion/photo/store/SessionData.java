/*
 * Gson model that maps the JSON key Config to a list of RemoteConfig frames, empty by default.
 */
package zenrivan.live.moving.motion.photo.store;

import zenrivan.live.moving.motion.photo.editing.RemoteConfig;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SessionData {

    @SerializedName("Config")
    private List<RemoteConfig> frames = new ArrayList<RemoteConfig>();
    public List<RemoteConfig> getFrames() { return frames; }
}
