/*
 * Launches the help screen under Robolectric. Checks that its pager holds one page with one
 * matching indicator dot, that the page's background came from img_help1, and that the back button
 * finishes the activity.
 */
package com.valdelix.macrochip.activity;

import android.support.v4.view.ViewPager;

import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.utronix.fpv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpImagePageActivityTest {

    @Test
    public void theHelpImageShowsWithItsDotAndBackCloses() {
        HelpImagePageActivity activity = Robolectric.buildActivity(HelpImagePageActivity.class).setup().get();
        ViewPager pages = (ViewPager) activity.findViewById(R.id.content_vp);
        IndicatorView dots = (IndicatorView) activity.findViewById(R.id.indicatorView);
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals(1, dots.getChildCount());
        // The shadow of the page's background drawable records which resource id it was created
        // from, so the page is checked by that id rather than by pixels.
        assertEquals(R.drawable.img_help1, shadowOf(pages.getChildAt(0).getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
