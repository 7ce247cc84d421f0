/*
 * ListView adapter that renders Album items into a row layout supplied by the caller, showing each
 * album's name and count. Rows are recycled through a holder kept in the view tag.
 */
package zenrivan.live.moving.motion.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.editing.Album;

import java.util.List;

public class AlbumAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private int layoutResId;

    /**
     * The layout must contain tvAlbumName and tvAlbumCount, because getView looks them up there.
     * The data must hold only Album objects, because getAlbum casts each item.
     */
    public AlbumAdapter(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);

        inflater = LayoutInflater.from(context);

        this.layoutResId = layoutResId;
    }

    public Album getAlbum(int position) {
        return (Album) super.getItem(position);
    }

    public int getCount() {
        return super.getCount();
    }

    public Object getItem(int position) {
        return getAlbum(position);
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * A new row is inflated and its two TextViews are cached in the tag once. A recycled row
     * reuses that tag, so only the two texts are reset for each position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new AlbumHolder();
            holder.albumName = convertView.findViewById(R.id.tvAlbumName);
            holder.albumCount = convertView.findViewById(R.id.tvAlbumCount);
            convertView.setTag(holder);
        } else {
            holder = (AlbumHolder) convertView.getTag();
        }

        Album album = getAlbum(position);

        holder.albumName.setText(album.getName());

        // The count goes through String.valueOf because setText given a plain int would treat it
        // as a string resource id.
        holder.albumCount.setText(String.valueOf(album.getCount()));

        return convertView;
    }

    private class AlbumHolder {
        public TextView albumName;

        public TextView albumCount;
    }
}
