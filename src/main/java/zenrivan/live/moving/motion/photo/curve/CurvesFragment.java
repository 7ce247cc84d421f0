/*
 * Shows the view_curves layout and passes a change listener or colour set to the CurvesView with
 * id curve_view. Both setters go through getView(), so they can only be called once onCreateView
 * has returned the view.
 */
package zenrivan.live.moving.motion.photo.curve;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenrivan.live.moving.motion.photo.R;

public class CurvesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_curves, container, false);
    }

    public void setChangeListener(CurvesView.OnCurvesChangedListener listener) {
        CurvesView curveView = getView().findViewById(R.id.curve_view);
        curveView.setChangeListener(listener);
    }

    public void setColorSet(Curve.ColorSet colorSet) {
        CurvesView curveView = getView().findViewById(R.id.curve_view);
        curveView.setColorSet(colorSet);
    }

}
