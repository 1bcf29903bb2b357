/*
 * Shows help images as swipeable pages with a page indicator and a back button that closes the
 * screen. onCreate inflates the layout, binds the fields and then builds an adapter from an array
 * of drawable IDs, which currently holds one image. The indicator's size is set from that same
 * array so that its dots match the page count. The inner adapter builds every page view up front
 * and reuses those views as pages are added and removed.
 */
package com.valdelix.macrochip.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.preview.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.utronix.fpv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpImagePageActivity extends BaseActivity {

    @BindView(R.id.content_vp)
    ViewPager contentVp;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.indicatorView)
    IndicatorView indicatorView;
    private int[] imageIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_help_image_page);
        // Binding must follow setContentView, since the fields are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        Locale locale = Locale.getDefault();
        // The language code is only logged and does not choose the images.
        DebugLog.info(locale.getLanguage());

        imageIds = new int[]{R.drawable.img_help1};

        contentVp.setAdapter(new ImagePagerAdapter(imageIds));
        // Uses the same array length as the adapter. With one image, the indicator is sized to
        // one.
        indicatorView.setSize(imageIds.length);
        indicatorView.bindViewPager(contentVp);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class ImagePagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();

        /**
         * Builds one ImageView per drawable when constructed, and all of them stay in memory for
         * the adapter's lifetime.
         */
        public ImagePagerAdapter(int[] imageIds) {
            for (int id : imageIds) {
                ImageView imageView = new ImageView(HelpImagePageActivity.this);
                imageView.setBackgroundResource(id);
                views.add(imageView);
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A plain identity check works because instantiateItem returns the page's View itself
            // as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // Removes the cached view for that position and keeps it for later reuse.
            viewGroup.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // Inserts the view at child index 0 and returns the same view, which becomes the page
            // key checked by isViewFromObject.
            viewGroup.addView(views.get(position), 0);
            return views.get(position);
        }
    }

}
