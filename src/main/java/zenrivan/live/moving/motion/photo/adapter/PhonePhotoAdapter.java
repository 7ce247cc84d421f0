/*
 * Grid adapter that shows device photos as square thumbnails of a fixed pixel size. It loads each
 * Member's key as a local file path with Glide. Views are recycled through a tag holder and sized
 * once, when first inflated.
 */
package zenrivan.live.moving.motion.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.editing.Member;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class PhonePhotoAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private int layoutResId;
    private Context context;
    private int imageSize;

    /**
     * imageSize is the thumbnail edge in pixels. It sets both the view's layout size and Glide's
     * decode size. The layout must contain ivPhonePhoto.
     */
    public PhonePhotoAdapter(Context context, int layoutResId, List<Member> data, int imageSize) {
        super(context, layoutResId, data);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.imageSize = imageSize;
    }

    public Member getPhoto(int position) {
        return (Member) super.getItem(position);
    }

    public int getCount() {
        return super.getCount();
    }

    public Object getItem(int position) {
        return getPhoto(position);
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PhonePhotoHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new PhonePhotoHolder();
            holder.image = convertView.findViewById(R.id.ivPhonePhoto);
            // The size is set only at inflation. Recycled views keep it because imageSize is fixed
            // for the adapter's lifetime.
            holder.image.getLayoutParams().height = imageSize;
            holder.image.getLayoutParams().width = imageSize;

            convertView.setTag(holder);
        } else {
            holder = (PhonePhotoHolder) convertView.getTag();
        }

        Member photo = getPhoto(position);
        // For a null item no load is issued, and the view keeps whatever image it already holds.
        if(photo != null) {
            Glide.with(context).load("file://" + photo.getKey()).centerCrop().override(imageSize, imageSize).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.image);
        }

        return convertView;
    }

    private class PhonePhotoHolder {
        public ImageView image;
    }
}
