/*
 * Binds HelpImagePageActivity's pager, back button and indicator to their layout IDs. Each lookup
 * fails with the quoted field name if the view is missing or has a different class.
 */
package com.valdelix.macrochip.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.utronix.fpv.R;

public class HelpImagePageActivity_ViewBinding implements Unbinder {
    public HelpImagePageActivity_ViewBinding(HelpImagePageActivity target, View source) {
        target.contentVp = Utils.findRequiredViewAsType(source, R.id.content_vp, "field 'contentVp'", ViewPager.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
        target.indicatorView = Utils.findRequiredViewAsType(source, R.id.indicatorView, "field 'indicatorView'", IndicatorView.class);
    }

    /**
     * Does nothing, so the activity keeps its view references after unbinding.
     */
    @Override
    public void unbind() {
    }
}
