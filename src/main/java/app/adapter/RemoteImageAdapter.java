/*
 * Shows remote photos as fixed-height grid cells with optional check boxes, drawing a translucent
 * black overlay on selected ones. items is static, so every instance and the static getItems share
 * one list, and each constructor replaces it with a new empty one. onBindViewHolder and the check
 * box listener keep selectedItems in step with each item's selected flag. A tap outside selection
 * mode starts RemoteShowPhotoActivity with the cell's position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import app.model.PhotoItem;

import com.bumptech.glide.Glide;

import com.bravetra.activity.RemoteShowPhotoActivity;
import com.valdelix.macrochip.utronix.fpv.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteImageAdapter extends RecyclerView.Adapter<RemoteImageAdapter.ImageViewHolder> {
    private Context context;
    /**
     * Because this field is static, setItems on any instance changes what getItems returns
     * everywhere.
     */
    private static List<PhotoItem> items;
    private boolean selectionMode = false;
    private List<PhotoItem> selectedItems;

    public RemoteImageAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        selectedItems.clear();
    }

    public static List<PhotoItem> getItems() {
        return items;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        // Height is (parent width - 30) / 6 using integer division. For example, a 1080 px parent
        // gives 1050 / 6 = 175 px.
        v.getLayoutParams().height = (parent.getWidth()-30)/6;
        return new ImageViewHolder(v);
    }

    public void setItems(List<PhotoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(PhotoItem photoItem){
        items.add(photoItem);
        // Only the new last row is announced, so existing rows are not rebound.
        notifyItemInserted(items.size()-1);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.imageView.clearColorFilter();
        final PhotoItem item = items.get(position);

        Glide.with(context).load(item.getFile()).into(holder.imageView);
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Outside selection mode the flag is cleared as the row binds, which also removes the
            // item from selectedItems just below.
            item.setSelected(false);
        }
        if (item.isSelected()) {
            holder.imageView.setColorFilter(Color.parseColor("#AA000000"));
            // contains and remove rely on PhotoItem's equals, and the contains check keeps an item
            // from being listed twice.
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else {
            selectedItems.remove(item);
            holder.imageView.clearColorFilter();
        }
        holder. imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                } else {
                    // The position used is the one captured at bind time.
                    RemoteShowPhotoActivity.start(context, position);
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Both branches run the tap handler, so a long press acts as a tap. Returning true
                // consumes it, so no second click follows.
                if (selectionMode) {
                    holder.imageView.callOnClick();
                } else {
                    holder.imageView.callOnClick();
                }
                return true;
            }
        });
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                item.setSelected(isChecked);
                if (isChecked) {
                    holder.imageView.setColorFilter(Color.parseColor("#AA000000"));
                    if (!selectedItems.contains(item)) {
                        selectedItems.add(item);
                    }
                } else {
                    selectedItems.remove(item);
                    holder.imageView.clearColorFilter();
                }
            }
        });

        // This fires the listener only if the recycled box held the other state. Afterwards the
        // box, the flag, the overlay and selectedItems agree.
        holder.checkBox.setChecked(item.isSelected());
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }
}
