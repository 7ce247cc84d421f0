/*
 * RecyclerView adapter that shows one tile per EffectItem. The tile whose index matches the
 * activity's selected effect id is styled as highlighted, and the rest are dimmed. Tapping a tile
 * gives the item the EditActivity as its listener, fires the item's onClick, then rebinds every
 * tile so the highlight follows the new selection. Each tile image is decoded from assets or
 * loaded from a file path through Picasso.
 */
package zenrivan.live.moving.motion.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zenrivan.live.moving.motion.photo.App;
import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.activity.EditActivity;
import zenrivan.live.moving.motion.photo.adjust.EffectItem;
import zenrivan.live.moving.motion.photo.media.BitmapUtils;

import com.squareup.picasso.Picasso;

/**
 * RecyclerView adapter over a fixed EffectItem array. The activity must be an EditActivity, since
 * both binding and clicks cast to it.
 */
public class EffectAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * The array's length is the item count, and positions index it directly.
     */
    EffectItem[] effects;
    public EffectAdapter(Activity activity, EffectItem[] effects){
        this.activity = activity;
        this.effects = effects;
    }
    /**
     * Holder for R.layout.item_effect, which must contain tv_title, imgv_background and imgv_lock.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView background, lock;

        public EffectViewHolder(View itemView) {
            super(itemView);
            // get controls
            title = itemView.findViewById(R.id.tv_title);
            // The typeface is created from assets again for every new holder.
            Typeface tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/FunctionPro-Medium.otf");
            title.setTypeface(tf);
            background = itemView.findViewById(R.id.imgv_background);
            lock = itemView.findViewById(R.id.imgv_lock);
        }
    }

    /**
     * Strings starting with "///android_asset/" are decoded directly from assets. Any other string
     * is treated as a file path, prefixed with "file:" and passed to Picasso.
     */
    private void loadImage(Context context, String url, ImageView view){
        // indexOf equal to 0 is a prefix test. For example, "///android_asset/a.png" goes to
        // BitmapUtils, while "/data/a.png" becomes "file:/data/a.png".
        if(url.indexOf("///android_asset/") == 0) {
            view.setImageBitmap(BitmapUtils.loadBitmap(context, url));
        }else{
            // The timer drawable is shown if Picasso cannot load the file.
            Picasso.with(App.getContext())
                    .load("file:"+url)
                    .error(R.drawable.ic_timer)
                    .into(view);
        }
    }
    @Override
    public int getItemCount() {
        return effects.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createEffectViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindEffect((EffectViewHolder)viewHolder, position);
    }

    public void bindEffect(EffectViewHolder holder, int position){
        final EffectItem effect = effects[position];
        // Selected tiles get an activated background and a white 12 sp title at full opacity.
        // Other tiles get a gray 8 sp title at half opacity and a background at 0.9. Both branches
        // set every property, so a recycled holder never keeps the other state's styling.
        if(effect.index == ((EditActivity)activity).getSelectedEffectId()){
            holder.background.setActivated(true);
            holder.title.setTextColor(App.getContext().getResources().getColor(R.color.white));
            holder.title.setTextSize(12f);
            holder.title.setAlpha(1f);
            holder.background.setAlpha(1f);
        }else{
            holder.background.setActivated(false);
            holder.title.setTextColor(App.getContext().getResources().getColor(R.color.gray));
            holder.title.setTextSize(8f);
            holder.title.setAlpha(0.5f);
            holder.background.setAlpha(0.9f);
        }
        // The lock icon is hidden for every item.
        holder.lock.setVisibility(View.GONE);
        holder.title.setText(effect.label);
        loadImage(App.getContext(), effect.identifier, holder.background);
        // set onclick
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set just before onClick, so the item reports to this activity.
                // notifyDataSetChanged then rebinds all tiles against whatever getSelectedEffectId
                // now returns.
                effect.setListener((EditActivity) activity);
                effect.onClick(null);
                // reload
                notifyDataSetChanged();
            }
        });
    }

    public EffectViewHolder createEffectViewHolder(ViewGroup parent, int viewType){
        // load layout
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_effect, parent, false);
        // use holder with the loaded layout
        return new EffectViewHolder(layoutView);
    }
}
