/*
 * Shows a horizontal row of small dot views, one per page, and makes the dot for the current page
 * larger and gives it the selected background. setSize rebuilds the dots and marks the first one.
 * bindViewPager keeps the marked dot in step with a ViewPager by calling setIndex when a page is
 * selected. The two dot sizes are static fields, so every instance shares the pixel values that
 * the most recent initView computed.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valdelix.baselibrary.utils.DensityUtil;
import com.valdelix.macrochip.utronix.fpv.R;

public class IndicatorView extends LinearLayout {

    public IndicatorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public IndicatorView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    private static int selectedSize;
    private static int normalSize;

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        selectedSize = DensityUtil.dp2px(context, 8.0F);
        normalSize = DensityUtil.dp2px(context, 7.0F);
    }

    public void bindViewPager(ViewPager pager) {
        // Only onPageSelected(int) does anything. It passes its int straight to setIndex; the
        // other two callbacks are left empty.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                setIndex(position);
            }
        });
    }

    public void setIndex(int index) {
        // An index at or past the child count leaves every dot unchanged. A negative index passes
        // this check but matches no child, so every dot becomes normal.
        if (index < getChildCount()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                int size;
                if (i == index) {
                    size = selectedSize;
                    child.setBackgroundResource(R.drawable.indicator_selected);
                } else {
                    size = normalSize;
                    child.setBackgroundResource(R.drawable.indicator_normal);
                }
                // The size is written into the child's existing params, which setSize created as
                // LinearLayout params. requestLayout makes the new width and height take effect.
                layoutParams.width = size;
                layoutParams.height = size;
                child.requestLayout();
            }
        }
    }

    public void setSize(int size) {
        removeAllViews();

        for (int i = 0; i < size; i++) {
            View view = new View(getContext());
            view.setBackgroundResource(R.drawable.indicator_normal);
            LayoutParams layoutParams = new LayoutParams(normalSize, normalSize);
            // These margins are raw pixels, not dp, so neighbouring dots end up 20 px apart.
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            addView(view, layoutParams);
        }
        // Marks the first dot. With size 0 there are no children, so the check in setIndex fails
        // and nothing is marked.
        setIndex(0);
    }
}
