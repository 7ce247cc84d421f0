/*
 * Holds one tone curve: a colour set and an ordered list of control points, built empty or parsed
 * from JSON. fromJson reads "colorSet" as an index into the enum order (0 ALL, 1 RED, 2 GREEN, 3
 * BLUE) and appends each x/y pair in array order.
 */
package zenrivan.live.moving.motion.photo.curve;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Curve {

    private static final String TAG = Curve.class.getSimpleName();

    private ColorSet colorSet;
    private List<PointF> points;

    public enum ColorSet {ALL, RED, GREEN, BLUE}

    public Curve(ColorSet colorSet) {
        this.colorSet = colorSet;
        points = new ArrayList<>();
    }

    public PointF getPoint(int i) {
        return points.get(i);
    }

    public ColorSet getColorSet() {
        return colorSet;
    }

    public static Curve fromJson(JSONObject json) {
        try {
            // An index outside 0..3 throws ArrayIndexOutOfBoundsException, which the catch below
            // does not handle.
            Curve curve = new Curve(Curve.ColorSet.values()[json.getInt("colorSet")]);
            List<PointF> points = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray("points");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject pointJson = jsonArray.getJSONObject(i);
                float x = (float) pointJson.getDouble("x");
                float y = (float) pointJson.getDouble("y");
                curve.addPoint(x, y);
            }
            return curve;
        }catch (JSONException e){
            Log.e(TAG, "Can't parse curve from json", e);
            // A missing key or a value of the wrong type ends parsing with an unchecked exception,
            // so no partial curve is ever returned.
            throw new IllegalStateException(e);
        }
    }


    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    /**
     * Returns the backing list, so callers that remove entries or edit the PointF objects change
     * this curve directly.
     */
    public List<PointF> getPoints() {
        return points;
    }

    public PointF[] getPointsArray() {
        return points.toArray(new PointF[points.size()]);
    }

}
