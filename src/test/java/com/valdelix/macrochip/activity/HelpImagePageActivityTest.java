package com.valdelix.macrochip.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.utronix.fpv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpImagePageActivityTest {

    @Test
    public void helpPagesShowWithDotsThatFollowTheSwipeAndBackCloses() {
        HelpImagePageActivity activity = Robolectric.buildActivity(HelpImagePageActivity.class).setup().get();
        ViewPager pages = (ViewPager) activity.findViewById(R.id.content_vp);
        IndicatorView dots = (IndicatorView) activity.findViewById(R.id.indicatorView);
        assertEquals(pages.getAdapter().getCount(), dots.getChildCount());

        pages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        dots.setSize(3);
        pages.setCurrentItem(2);
        int selected = dots.getChildAt(2).getLayoutParams().width;
        assertTrue(selected > dots.getChildAt(0).getLayoutParams().width);

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
