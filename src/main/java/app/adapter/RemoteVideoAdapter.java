/*
 * Shows remote videos as grid cells whose image comes from the thumbnail, a downloaded file or a
 * placeholder drawable. As in RemoteImageAdapter, items is a static list shared by all instances
 * and getItems, and each constructor resets it to empty. A tap outside selection mode launches
 * RemoteShowVideoActivity with the cell's position, and in selection mode a tap toggles the cell's
 * check box.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.model.PhotoItem;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import com.bravetra.activity.RemoteShowVideoActivity;
import com.valdelix.macrochip.utronix.fpv.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteVideoAdapter extends RecyclerView.Adapter<RemoteVideoAdapter.VideoViewHolder> {
    private Context context;
    private static List<PhotoItem> items;
    private boolean selectionMode = false;
    private List<PhotoItem> selectedItems;

    public RemoteVideoAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        selectedItems.clear();
    }

    public static List<PhotoItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // No new check box listener is attached, so toggling the box only changes its checked
        // state and not the item's flag.
        holder.checkBox.setOnCheckedChangeListener(null);

        final PhotoItem item = items.get(position);

        // Prefer the thumbnail, then a downloaded file, else the video placeholder drawable
        DrawableRequestBuilder<?> request;
        // The builder type is a wildcard because the branches load different model types: the
        // thumbnail, a File, or a drawable resource id.
        request = (item.getThumbnail() == null) ?
                (item.isDownloaded() && item.getFile() != null ?
                        Glide.with(context).load(item.getFile()) :
                        Glide.with(context).load(R.drawable.video_placeholder)) :
                Glide.with(context).load(item.getThumbnail());

        request.into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                } else {
                    // The position is the value captured at the last bind, which is why the
                    // parameter's RecyclerView lint warning is suppressed.
                    RemoteShowVideoActivity.launch(context, position);
                }
            }
        });

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Outside selection mode the item's flag is cleared as it binds.
            item.setSelected(false);
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        // Height is (parent width - 30) / 6. For example, a 1080 px parent gives 175 px.
        v.getLayoutParams().height = (parent.getWidth()-30)/6;
        return new VideoViewHolder(v);
    }

    public void setItems(List<PhotoItem> items) {
        // This assigns the static list, so the new list is what getItems returns for every
        // instance.
        this.items = items;
        notifyDataSetChanged();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        VideoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }
}
