/*
 * RecyclerView adapter over an EffectItem array used as tool tiles. The tile whose index matches
 * the EditActivity's selected effect id shows the item's subtitle image at full opacity with a
 * white 12 sp title. Other tiles show the identifier image and a gray 8 sp title, both at reduced
 * opacity. Tapping a tile makes the activity the item's listener, fires its onClick, and rebinds
 * every tile.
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

public class ToolAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * The array's length is the item count, and positions index it directly.
     */
    EffectItem[] tools;
    public ToolAdapter(Activity activity, EffectItem[] tools){
        this.activity = activity;
        this.tools = tools;
    }
    /**
     * Holder for R.layout.tool_item_view, which must contain tv_title and imgv_background. The
     * typeface is created from assets for every new holder.
     */
    public class ToolViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView background;

        public ToolViewHolder(View itemView) {
            super(itemView);
            // get controls
            title = itemView.findViewById(R.id.tv_title);
            Typeface tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/FunctionPro-Medium.otf");
            title.setTypeface(tf);
            background = itemView.findViewById(R.id.imgv_background);
        }
    }

    /**
     * Strings starting with "///android_asset/" are decoded from assets. Any other string is
     * prefixed with "file:" and loaded through Picasso with this adapter's activity.
     */
    private void loadImage(Context context, String url, ImageView view){
        // Prefix test on the path. Asset paths are decoded with the given context, while file
        // paths go through Picasso with the adapter's activity and are prefixed with "file:".
        if(url.indexOf("///android_asset/") == 0) {
            view.setImageBitmap(BitmapUtils.loadBitmap(context, url));
        }else{
            Picasso.with(activity)
            .load("file:"+url)
            .error(R.drawable.ic_timer)
            .into(view);
        }
    }
    @Override
    public int getItemCount() {
        return tools.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createToolViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTool((ToolViewHolder)viewHolder, position);
    }

    public void bindTool(ToolViewHolder holder, int position){
        final EffectItem tool = tools[position];
        // The subtitle field supplies the selected image and the identifier field supplies the
        // unselected one, so both are read as image paths. Every property is set in both branches,
        // so recycled holders are fully restyled.
        if(tool.index == ((EditActivity)activity).getSelectedEffectId()){
            holder.title.setTextColor(App.getContext().getResources().getColor(R.color.white));
            // The selected image is loaded with the application context and the unselected one
            // with the activity. The context passed in matters only for asset decoding.
            loadImage(App.getContext(), tool.subtitle, holder.background);
            holder.title.setTextSize(12f);
            holder.title.setAlpha(1f);
            holder.background.setAlpha(1f);
        }else{
            holder.title.setTextColor(App.getContext().getResources().getColor(R.color.gray));
            loadImage(activity, tool.identifier, holder.background);
            holder.title.setTextSize(8f);
            holder.title.setAlpha(0.5f);
            holder.background.setAlpha(0.5f);
        }
        holder.title.setText(tool.label);
        // set onclick
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set before onClick so the item reports to this activity.
                // notifyDataSetChanged then rebinds all tiles against the new selected id.
                tool.setListener((EditActivity) activity);
                tool.onClick(null);
                // reload
                notifyDataSetChanged();
            }
        });
    }

    public ToolViewHolder createToolViewHolder(ViewGroup parent, int viewType){
        // load layout
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tool_item_view, parent, false);
        // use holder with the loaded layout
        return new ToolViewHolder(layoutView);
    }
}
