/*
 * Grid adapter over Setting items whose label is a file path. Each cell shows that file with
 * Glide. In select mode, enabled items show a check mark and disabled items are covered by an
 * overlay. The mode flag is read only in getView, so a change appears only when cells are next
 * bound.
 */
package zenrivan.live.moving.motion.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.editing.Setting;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static, so every instance shares it and each constructor reassigns it.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<Setting> items;
    private boolean selectMode = false;
	private Context context;

    /**
     * items must hold only Setting objects; the raw list is stored without a check.
     */
    public PhotoGridAdapter(Activity activity, ArrayList items, Context context) {
        this.activity = activity;
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the flag; cells already bound do not change until getView runs for them again.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Setting item = items.get(position);
		GridViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, null);
		    holder = new GridViewHolder(convertView);
            convertView.setTag(holder);
		}
		else{
			holder = (GridViewHolder) convertView.getTag();
		}
		Glide.with(context).load(Uri.fromFile(new File(item.getLabel()))).centerCrop().into(holder.image);
		// Each branch sets both the checkbox and the overlay, so a recycled cell never keeps the
		// previous state. In select mode, an enabled item shows the check with no overlay, and a
		// disabled item shows the overlay. Outside select mode, both views are hidden.
		if (selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if (item.isEnabled()) {
				holder.checkBox.setImageResource(R.drawable.ic_check);
                holder.overlay.setVisibility(View.GONE);
			}
			else {
				// Resource 0 clears the image, leaving the checkbox visible but empty.
				holder.checkBox.setImageResource(0);
                holder.overlay.setVisibility(View.VISIBLE);
			}
		}
		else {
			holder.checkBox.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
		}
		return convertView;
	}

    static class GridViewHolder
    {
        ImageView image;
        ImageView checkBox;
        View overlay;

        public GridViewHolder(View view){
            image = view.findViewById(R.id.image_in);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            checkBox = view.findViewById(R.id.cb);
            overlay = view.findViewById(R.id.overlay);
        }
    }
}
