/*
 * Edits tone curves. show adds a color-set bar and a curves fragment to the host's filter
 * container. Choosing a color set in the bar is passed on to the fragment, and each curve edit in
 * the fragment is written to the curve effect before the host renders. dismiss empties the
 * container, then removes the fragment through a back-stack transaction.
 */
package zenrivan.live.moving.motion.photo.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.FilterPanel;
import zenrivan.live.moving.motion.photo.adjust.CurveEffect;
import zenrivan.live.moving.motion.photo.crop.CropActivity;
import zenrivan.live.moving.motion.photo.curve.Curve;
import zenrivan.live.moving.motion.photo.curve.CurvesFragment;
import zenrivan.live.moving.motion.photo.curve.CurvesView;
import zenrivan.live.moving.motion.photo.editing.Document;
import zenrivan.live.moving.motion.photo.view.ColorSettingView;

import java.util.List;

public class CurvesController implements Presenter, ColorSettingView.OnColorSelectListener {

    private CropActivity activity;
    private FilterPanel host;

    private CurveEffect curveSettings;
    protected CurvesFragment curvesFragment;

    public CurvesController(CropActivity activity, FilterPanel host, CurveEffect curveSettings) {
        this.activity = activity;
        this.host = host;
        this.curveSettings = curveSettings;
    }

    @Override
    public void dismiss() {
        clearFilterContainer();
        removeCurvesFragment();
    }

    @Override
    public void onColorSelected(Curve.ColorSet colorSet) {
        // The fragment is null before addCurvesFragment runs and after removeCurvesFragment, and
        // show builds the bar first.
        if (curvesFragment != null) {
            curvesFragment.setColorSet(colorSet);
        }
    }

    @Override
    public void show(Document item) {
        addColorBar(item);
        addCurvesFragment(item);
    }

    protected void removeCurvesFragment() {
        android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.remove(curvesFragment);
        ft.addToBackStack(null);
        ft.commit();
        activity.getFragmentManager().executePendingTransactions();
        activity = null;
        curvesFragment = null;
    }

    protected void addColorBar(Document item) {
        // The view reports color-set choices back through this controller's onColorSelected.
        ViewGroup curves = new ColorSettingView(activity, this);

        ImageView back_button = curves.findViewById(R.id.imgv_cancel);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.deselectFilter(null);
            }
        });
        ImageView apply_button = curves.findViewById(R.id.imgv_apply);
        apply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.applyFilter(null);
            }
        });

        ViewGroup layout = host.getFilterContainer();
        layout.addView(curves);
    }

    protected void clearFilterContainer() {
        ViewGroup layout = host.getFilterContainer();
        layout.removeAllViews();
    }

    protected void addCurvesFragment(Document item) {
        curvesFragment = new CurvesFragment();
        android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(host.getFilterContainerId(), curvesFragment, "curves_fragment");
        ft.addToBackStack(null);
        ft.commit();
        // Runs the add now, so the fragment exists before its change listener is attached.
        activity.getFragmentManager().executePendingTransactions();

        curvesFragment.setChangeListener(new CurvesView.OnCurvesChangedListener() {
            @Override
            public void onCurvesChanged(List<Curve> curves) {
                // The curves are stored before renderFilters, so the render uses them.
                curveSettings.setCurves(curves);
                host.renderFilters();
            }
        });
    }

}
