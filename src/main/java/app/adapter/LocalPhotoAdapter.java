/*
 * Shows local photos in a RecyclerView grid of section headers and photo cells, with a selection
 * mode that shows check boxes. The adapter registers with SelectionManager and reacts only to page
 * 1: switching selection on or off clears every item's selected flag and rebinds. Outside
 * selection mode a tap hands the photo-only list and the tapped item to the
 * LocalSelectionListener. A long press first asks SelectionManager to enable selection for page 1,
 * then runs the tap handler. Selection state lives in each PhotoItem, so getSelectedItems,
 * removeSelected and setAllChecked read or write the items themselves.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.album.callback.SelectionListener;
import app.album.fragment.VideoFragment;
import app.model.AppConfig;
import app.model.PhotoItem;
import app.album.util.SelectionManager;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectionListener {

    /**
     * The view type is read from each item: headers are 2, photos photoViewType, which defaults to
     * 0 unless set.
     */
    public static int headerViewType = 2, photoViewType;
    private Context context;
    private List<PhotoItem> items;
    private boolean selectionMode = false;
    private LocalSelectionListener selectionListener;

    public LocalPhotoAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
        // Registers as a SelectionListener so that page notifications reach onSelectionChanged
        // below.
        SelectionManager.addListener(this);
    }

    public void setSelectionListener(LocalSelectionListener l) {
        selectionListener = l;
    }

    public void setAllChecked(boolean checked) {
        for (PhotoItem item : items) {
            // Header rows are skipped, so select-all flags only photos.
            if (item.getType() == photoViewType)
                item.setSelected(checked);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type is returned unchanged, and the create and bind methods treat any type
        // other than headerViewType as a photo row.
        return items.get(position).getType();
    }

    @Override
    public void onSelectionChanged(int page, boolean enabled) {
        // Page 1 is this adapter's page, and other pages are ignored. Every item, headers
        // included, is unselected both when entering and when leaving selection mode.
        if (1 == page) {
            selectionMode = enabled;
            for (PhotoItem item : items) {
                item.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PhotoItem item = items.get(position);

        int type = getItemViewType(position);
        if (type == headerViewType) {
            LocalHeaderViewHolder headerViewHolder = (LocalHeaderViewHolder)holder;

            headerViewHolder.titleView.setTextColor(AppConfig.headerTextColor);
            headerViewHolder.titleView.setText(item.getLabel());
        } else {
            final LocalPhotoViewHolder viewHolder = (LocalPhotoViewHolder)holder;
            // A recycled holder still carries the listener bound to its previous item, so that
            // listener is detached before the box is touched.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.imageView.clearColorFilter();
            // Glide shows the placeholder drawable until the item's file has loaded into the image
            // view.
            DrawableRequestBuilder<File> request = Glide.with(context).load(item.getFile());
            request.placeholder(R.drawable.placeholder);
            request.into(viewHolder.imageView);

            viewHolder.nameView.setText(item.getTitle());

            if (selectionMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                // Outside selection mode the item's flag is cleared as it binds, so no selection
                // survives a rebind once selection is off.
                item.setSelected(false);
            }

            if (item.isSelected()) {
                viewHolder.imageView.setColorFilter(Color.parseColor("#AA000000"));
            } else {
                viewHolder.imageView.clearColorFilter();
            }

            viewHolder. imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap toggles the check box, and the box's listener below
                    // updates the item and the overlay.
                    if (selectionMode) {
                        viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                    } else {
                        // Headers are filtered out, so the listener receives only photos in
                        // adapter order, with the tapped item passed separately. For example, rows
                        // [header, a, b, header, c] give [a, b, c].
                        ArrayList<PhotoItem> list = new ArrayList<>();
                        for (PhotoItem p : items) {
                            if (p.getType() == photoViewType) {
                                list.add(p);
                            }
                        }
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(list, item);
                        }
                    }
                }
            });
            viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Selection is requested only while it is off, for page 1, the page
                    // onSelectionChanged accepts.
                    if (!selectionMode) {
                        SelectionManager.notifySelection(1, true);
                    }
                    // The tap handler then runs with whatever selectionMode holds at that moment.
                    // Returning true consumes the long press, so no ordinary click follows.
                    viewHolder.imageView.callOnClick();
                    return true;
                }
            });
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                    item.setSelected(isChecked);
                    if (isChecked) {
                        viewHolder.imageView.setColorFilter(Color.parseColor("#AA000000"));
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                        viewHolder.imageView.clearColorFilter();
                    }
                }
            });

            // This fires the new listener only if the recycled box held the other state. Either
            // way, the box ends up matching the item's flag.
            viewHolder.checkBox.setChecked(item.isSelected());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerViewType == viewType) {
            View header = LayoutInflater.from(context).inflate(R.layout.item_header, parent, false);
            return new LocalHeaderViewHolder(header);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        // Cell height comes from the parent's width. Portrait divides by VideoFragment.spanCount
        // and landscape by spanCount + 2. For example, with spanCount 4 a 1080 px parent gives 270
        // px in portrait, and a 1920 px parent gives 1920 / 6 = 320 px in landscape.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemView.getLayoutParams().height = parent.getWidth() / (VideoFragment.spanCount + 2);
        } else {
            itemView.getLayoutParams().height = parent.getWidth() / VideoFragment.spanCount;
        }
        return new LocalPhotoViewHolder(itemView);
    }

    public void removeSelected() {
        // The iterator lets rows be removed while walking the list. No notify call is made, so the
        // caller must refresh the view afterwards.
        Iterator<PhotoItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isSelected()) {
                iterator.remove();
            }
        }
    }

    public void setItems(List<PhotoItem> src) {
        // The given list is kept rather than copied, so removeSelected also removes rows from the
        // caller's list.
        items = src;
        notifyDataSetChanged();
    }

    public List<PhotoItem> getSelectedItems() {
        // Returns a new list of the flagged items in adapter order, which is empty when nothing is
        // selected.
        List<PhotoItem> selectedItems = new ArrayList<>();
        for (PhotoItem item : items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    static class LocalHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        LocalHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    static class LocalPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
        TextView nameView;

        LocalPhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.check_box);
            nameView = itemView.findViewById(R.id.name);
        }
    }

    public interface LocalSelectionListener {
        public void onSelectionChanged(ArrayList<PhotoItem> list, PhotoItem selectedItem);
    }
}
