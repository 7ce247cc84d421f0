/*
 * BaseAdapter over a Vector of Member photos for a grid in PhotoActivity. Each cell loads the
 * member's key with Glide, and a tap passes that member to the activity's openCrop. The activity
 * must be a PhotoActivity, because the click handler casts it.
 */
package zenrivan.live.moving.motion.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.PhotoActivity;
import zenrivan.live.moving.motion.photo.editing.Member;

import com.bumptech.glide.Glide;

import java.util.Vector;

public class PhotoAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static, so every instance shares it and each constructor reassigns it.
     */
    private static LayoutInflater inflater = null;
    private Vector<Member> photos;
    private boolean selectMode = false;
	private Context context;

    public PhotoAdapter(Activity activity, Vector<Member> photos, Context context) {
        this.activity = activity;
        this.context = context;
        this.photos = photos;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Member item = photos.get(position);
		GridViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, null);
		    holder = new GridViewHolder(convertView);
            convertView.setTag(holder);
		}
		else{
			holder = (GridViewHolder) convertView.getTag();
		}
        Glide.with(context).load(item.getKey()).centerCrop().into(holder.image);
        // The listener is rebuilt on each bind and captures this position's item, so a recycled
        // cell opens the member it currently shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoActivity)activity).openCrop(item);
            }
        });

		return convertView;
	}

    /**
     * Caches the gridview_item views. The overlay is hidden once, at creation, and this adapter
     * never shows it again.
     */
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
            overlay.setVisibility(View.GONE);
        }
    }
}
