/*
 * Shows album photos as a RecyclerView grid of header and photo rows, with images loaded through
 * Glide bound to the owning Fragment. Selection lives in each PhotoItem's flag. SelectionManager
 * notifications for page 0 switch selectionMode and clear every flag, check boxes set flags, and
 * getSelectedItems, removeSelected and setAllChecked read or write them. A tap outside selection
 * mode passes the photo-only list and the tapped item to the PhotoSelectionListener. A long press
 * requests page 0 selection before running the tap handler.
 */
package app.adapter;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.album.callback.SelectionListener;
import app.album.fragment.AlbumFragment;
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

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectionListener {

    /**
     * Rows whose type equals headerViewType (2) get a header holder. Every other type, including
     * photoViewType's default of 0, gets a photo holder.
     */
    public static int headerViewType = 2, photoViewType;
    private Fragment fragment;
    private List<PhotoItem> items;
    private PhotoSelectionListener selectionListener;
    private boolean selectionMode = false;

    public PhotoAdapter(Fragment fragment) {
        this.fragment = fragment;
        items = new ArrayList<>();
        // Registers so that SelectionManager's page notifications reach onSelectionChanged.
        SelectionManager.addListener(this);
    }

    public void setSelectionListener(PhotoSelectionListener listener) {
        this.selectionListener = listener;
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
        return items.get(position).getType();
    }

    @Override
    public void onSelectionChanged(int page, boolean enabled) {
        // Only page 0 belongs to this adapter. Both enabling and disabling clear every item's flag
        // before the rebind.
        if (page == 0) {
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
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            headerViewHolder.titleView.setTextColor(AppConfig.headerTextColor);
            headerViewHolder.titleView.setText(item.getLabel());
        } else {
            final PhotoViewHolder viewHolder = (PhotoViewHolder)holder;

            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.imageView.clearColorFilter();
            // Glide.with(fragment) ties the request to the fragment's lifecycle, and the
            // placeholder shows until the file loads.
            DrawableRequestBuilder<File> request = Glide.with(fragment).load(item.getFile());
            request.placeholder(R.drawable.placeholder);
            request.into(viewHolder.imageView);

            // The file name is seen only when the holder made nameView visible, which happens in
            // debug mode.
            viewHolder.nameView.setText(item.getFile().getName());

            // Binding outside selection mode only hides the box and leaves the item's flag as it
            // is.
            viewHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

            if (item.isSelected()) {
                viewHolder.imageView.setColorFilter(Color.parseColor("#AA000000"));
            } else {
                viewHolder.imageView.clearColorFilter();
            }
            viewHolder. imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                    } else {
                        // The listener gets photos only, in adapter order. For example, rows
                        // [header, a, b, header, c] give [a, b, c], with the tapped item passed
                        // separately.
                        ArrayList<PhotoItem> list = new ArrayList<>();
                        for (PhotoItem p: items) {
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
                    if (!selectionMode) {
                        // Selection is requested only while it is off, for page 0, the page
                        // onSelectionChanged accepts.
                        SelectionManager.notifySelection(0, true);
                    }
                    // callOnClick exists from API 15 (ICE_CREAM_SANDWICH_MR1). Older devices use
                    // performClick, which also runs the tap handler. In both cases returning true
                    // consumes the long press.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        viewHolder.imageView.callOnClick();
                    } else {
                        viewHolder.imageView.performClick();
                    }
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

            // This fires the listener only when the recycled box held the other state. Afterwards
            // the box, the flag and the overlay agree.
            viewHolder.checkBox.setChecked(item.isSelected());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerViewType == viewType) {
            View header = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_header, parent, false);
            return new HeaderViewHolder(header);
        }
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_image, parent, false);
        // Height is the parent's width divided by AlbumFragment.headerSpan in every orientation.
        // For example, a 1080 px parent with headerSpan 4 gives 270 px.
        itemView.getLayoutParams().height = parent.getWidth() / AlbumFragment.headerSpan;
        return new PhotoViewHolder(itemView);
    }

    public void removeSelected() {
        // Flagged rows are removed through the iterator without notifying the view, so the caller
        // must refresh afterwards.
        Iterator<PhotoItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isSelected()) {
                iterator.remove();
            }
        }
    }

    public void setItems(List<PhotoItem> src) {
        // The caller's list itself is kept, so removeSelected changes that list too.
        items = src;
        notifyDataSetChanged();
    }

    public List<PhotoItem> getSelectedItems() {
        List<PhotoItem> selectedItems = new ArrayList<>();
        for (PhotoItem item : items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
        TextView nameView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.check_box);
            nameView = itemView.findViewById(R.id.name);
            // The name label stays hidden unless AppConfig.debugMode is on when the holder is
            // created.
            nameView.setVisibility(AppConfig.debugMode ? View.VISIBLE : View.GONE);
        }
    }

    public interface PhotoSelectionListener {
        public void onSelectionChanged(ArrayList<PhotoItem> list, PhotoItem selectedItem);
    }
}
