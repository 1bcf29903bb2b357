/*
 * Draws one equal-width title per string resource and links the titles to a ViewPager both ways. A
 * title's click sets the pager's page, and page changes recolour the titles through select.
 * setTitles must run before setViewPager, since select only recolours the children that exist at
 * that moment.
 */
package com.bravetra.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a ViewPager: a tap selects the page, and the title of the page shown
 * is highlighted.
 */
public class NavigationTabStrip extends LinearLayout {

    private ViewPager viewPager;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** The titles, as string resource ids. */
    public void setTitles(int[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // A final copy of the loop index, for use inside the click listener.
            final int index = i;
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(16);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before setViewPager do nothing.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among the titles.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setViewPager(ViewPager pager, int index) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        pager.setCurrentItem(index);
        // select is called directly because setCurrentItem fires onPageSelected only when the page
        // changes. Without this call, an opening page that is already current would stay
        // unhighlighted.
        select(index);
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            // An index outside the titles highlights nothing, so every title shows dimmed.
            title.setTextColor(i == index ? Color.WHITE : Color.parseColor("#66FFFFFF"));
            title.setBackgroundColor(i == index ? Color.parseColor("#FF2A2A2A") : Color.TRANSPARENT);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            View title = getChildAt(i);
            title.setEnabled(enabled);
            // Disabled titles are drawn half transparent as well as made unclickable.
            title.setAlpha(enabled ? 1f : 0.5f);
        }
    }
}
