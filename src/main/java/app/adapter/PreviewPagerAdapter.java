/*
 * Builds ViewPager pages from the item_preview layout, each holding an image and a button for one
 * PhotoItem. Images load from the item's thumbnail when it has one, otherwise from its file. Image
 * taps report the page position, and button taps report the item's file, to the PreviewListener
 * set by setListener. Each page view serves as its own key for isViewFromObject and destroyItem.
 */
package app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.model.PhotoItem;

import com.bumptech.glide.Glide;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.util.ArrayList;

public class PreviewPagerAdapter extends PagerAdapter {

    private PreviewListener listener;
    private ArrayList<PhotoItem> items;

    public PreviewPagerAdapter(ArrayList<PhotoItem> items) {
        this.items = items;
    }

    public interface PreviewListener {
        void onImageClick(View view, int position);
        void onButtonClick(View view, File file);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never called for it.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager rebuild all pages on notifyDataSetChanged, so the
        // positions captured by the listeners are renewed.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_preview, null);
        ImageView imageView = view.findViewById(R.id.preview_image);
        ImageButton button = view.findViewById(R.id.preview_button);
        PhotoItem item = items.get(position);
        if (item.getThumbnail() != null)
            Glide.with(container.getContext()).load(item.getThumbnail()).into(imageView);
        else
            Glide.with(container.getContext()).load(item.getFile()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onImageClick(view, position);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is looked up at tap time, at the position the page was built for.
                if (listener != null)
                    listener.onButtonClick(view, items.get(position).getFile());
            }
        });
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public ArrayList<PhotoItem> getItems() {
        return items;
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }
}
