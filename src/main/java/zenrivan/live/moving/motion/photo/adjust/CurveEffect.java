/*
 * Keeps a list of tone curves and turns them into one GPUImageToneCurveFilter. createGpuFilter
 * builds a fresh filter and pushes each curve's control points into the channel that curve names.
 * setCurves replaces the list and re-applies it to the filter from the latest createGpuFilter
 * call, so with a non-empty list it needs that call to have run first, or it throws
 * NullPointerException. attach shows a CurvesController for the document and release dismisses it.
 * loadFromJson rebuilds the list from the "allCurves" array.
 */
package zenrivan.live.moving.motion.photo.adjust;

import android.content.Context;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.BaseActivity;
import zenrivan.live.moving.motion.photo.controller.CurvesController;
import zenrivan.live.moving.motion.photo.curve.Curve;
import zenrivan.live.moving.motion.photo.editing.Document;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurveEffect extends Duplicable {
    protected CurvesController curveTask;
    private List<Curve> curves;
    private GPUImageToneCurveFilter gpuCurveFilter;

    public CurveEffect(int index, String title, String identifier) {
        this.index = index;
        this.identifier = identifier;
        this.label = title;
        this.curves = new ArrayList<>();
        this.layoutRes = R.layout.view_transformation_item;
    }

    public CurveEffect(int index, String title, String identifier, String subtitle) {
        this(index, title, identifier);
        this.subtitle = subtitle;
    }

    public CurveEffect(CurveEffect source) {
        this(source.index, source.label, source.identifier);
        this.view = source.view;
        this.listener = source.listener;
        this.subtitle = source.subtitle;
        // The copy shares the same list object; loadFromJson gives it a new one.
        this.curves = source.curves;
    }

    /**
     * Curves are applied in list order, so when two curves name the same channel, the later one's
     * call sets that channel last. A channel with no curve keeps whatever the filter already had.
     * The loop writes to gpuCurveFilter as it is, with no null check.
     */
    private void applyCurves() {
        for (Curve curve : this.curves) {
            switch (curve.getColorSet()) {
                case ALL: {
                    gpuCurveFilter.setRgbCompositeControlPoints(curve.getPointsArray());
                    break;
                }

                case RED: {
                    gpuCurveFilter.setRedControlPoints(curve.getPointsArray());
                    break;
                }

		        case GREEN: {
                    gpuCurveFilter.setGreenControlPoints(curve.getPointsArray());
                    break ;
                }

                case BLUE: {
                    gpuCurveFilter.setBlueControlPoints(curve.getPointsArray());
                    break ;
                }
            }
        }
    }

    @Override
    public EffectItem copy() {
        return new CurveEffect(this);
    }

    @Override
    public GPUImageFilterGroup createGpuFilter(Context context) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        // curves is null only after setCurves(null). In that case the group stays empty and
        // gpuCurveFilter keeps the filter from an earlier call.
        if (curves != null) {
            // Each call makes a new filter, so groups built earlier keep their own filter, and
            // setCurves reaches only the newest one.
            gpuCurveFilter = new GPUImageToneCurveFilter();
            applyCurves();
            group.addFilter(gpuCurveFilter);
        }
        return group;
    }

    @Override
    public void attach(BaseActivity activity, Document document) {
        curveTask = new CurvesController(activity, activity, this);
        curveTask.show(document);
    }

    /**
     * Returns the live list, not a copy. Edits made through it reach a built filter only after
     * setCurves or a new createGpuFilter call.
     */
    public List<Curve> getCurves() {
        return curves;
    }

    public void setCurves(List<Curve> curves) {
        this.curves = curves;
        applyCurves();
    }

    @Override
    public void loadFromJson(final JSONObject json) throws JSONException {
        // A new list, so the entry this was copied from (which shares the old one) keeps its
        // curves. A missing "allCurves" key throws JSONException.
        this.curves = new ArrayList<>();
        JSONArray curveArray = json.getJSONArray("allCurves");
        // Each entry must be a JSON object; otherwise getJSONObject throws and the new list is
        // left partly filled.
        for (int i=0; i < curveArray.length(); ++i) {
            this.curves.add(Curve.fromJson(curveArray.getJSONObject(i)));
        }
    }

    @Override
    public void release() {
        curveTask.dismiss();
        curveTask = null;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String getProgressText() {
        return "";
    }

    @Override
    public boolean isAdjustable() {
        return true;
    }

}
