/*
 * Supplies ViewPager pages, one per PhotoItem, each an AlbumPhotoView that Glide fills from the
 * item's file. Each page view is its own key: instantiateItem adds and returns it,
 * isViewFromObject compares by identity, and destroyItem removes it from the container. A tap on a
 * page is passed with its position to the listener set by setOnItemClickListener, if one is set.
 */
package app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import app.model.PhotoItem;

import com.bumptech.glide.Glide;

import com.bravetra.view.AlbumPhotoView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<PhotoItem> items;
    private PagerClickListener clickListener;

    public ImagePagerAdapter(ArrayList<PhotoItem> items) {
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked to index into it.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, which
        // also renews the positions captured by the click handlers.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        AlbumPhotoView photoView = new AlbumPhotoView(container.getContext());
        photoView.initView();
        Glide.with(container.getContext()).load(items.get(position).getFile()).into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onItemClick(view, position);
            }
        });
        container.addView(photoView);

        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public ArrayList<PhotoItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(PagerClickListener l) {
        clickListener = l;
    }

    public interface PagerClickListener {
        public void onItemClick(View view, int position);
    }
}
