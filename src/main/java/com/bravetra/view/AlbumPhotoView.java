package com.bravetra.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A page of the photo viewer: the whole picture, fitted to the screen.
 */
public class AlbumPhotoView extends ImageView {

    public AlbumPhotoView(Context context) {
        super(context);
    }

    public void initView() {
        // Fills the page; FIT_CENTER keeps the aspect ratio, so the whole picture shows.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.FIT_CENTER);
    }
}
