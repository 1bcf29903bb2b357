/*
 * Hosts two fragments in one container and switches between them with two tab labels: a
 * GalleryFragment tagged "local" and a PhotoFragment tagged "remote". A fragment is added on first
 * use and is only hidden or shown after that. onCreate takes back restored fragments by tag before
 * showing the local tab. When the activity is finished rather than recreated, a background thread
 * clears the FTP caches and logs out.
 */
package com.bravetra.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.album.fragment.GalleryFragment;
import app.album.fragment.PhotoFragment;
import app.album.util.FtpFileManager;

import com.valdelix.macrochip.utronix.fpv.R;

public class RemoteMediaActivity extends AppCompatActivity {

    private GalleryFragment galleryFragment;
    private PhotoFragment photoFragment;
    private TextView remoteTab, localTab;

    /**
     * Hides each fragment that exists, so the one shown by the transaction is the only one
     * visible.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (galleryFragment != null) {
            ft.hide(galleryFragment);
        }
        if (photoFragment != null) {
            ft.hide(photoFragment);
        }
    }

    /**
     * Hides both, then shows the cached fragment for the tab id or adds a new one under the tag
     * that onCreate later looks up. An id that matches neither tab leaves both hidden.
     */
    private void switchTab(final int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);
        if (id == R.id.local_tab) {
            if (galleryFragment != null) {
                ft.show(galleryFragment);
            } else {
                galleryFragment = new GalleryFragment();
                ft.add(R.id.fragment_container, galleryFragment, "local");
            }
        } else if (id == R.id.remote_tab) {
            if (photoFragment != null) {
                ft.show(photoFragment);
            } else {
                photoFragment = new PhotoFragment();
                ft.add(R.id.fragment_container, photoFragment, "remote");
            }
        }
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_remote_media);
        remoteTab = (TextView) findViewById(R.id.remote_tab);
        localTab = (TextView) findViewById(R.id.local_tab);
        remoteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab gets white text on dark grey; the other gets semi-transparent
                // white text on a transparent background.
                localTab.setTextColor(Color.parseColor("#66FFFFFF"));
                localTab.setBackgroundColor(Color.TRANSPARENT);
                remoteTab.setTextColor(Color.WHITE);
                remoteTab.setBackgroundColor(Color.parseColor("#FF2A2A2A"));
                switchTab(v.getId());
            }
        });
        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remoteTab.setTextColor(Color.parseColor("#66FFFFFF"));
                remoteTab.setBackgroundColor(Color.TRANSPARENT);
                localTab.setTextColor(Color.WHITE);
                localTab.setBackgroundColor(Color.parseColor("#FF2A2A2A"));
                switchTab(v.getId());
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The local tab is shown first. The colours of the tab labels are not updated on this
        // path. Fragments restored with the saved state are taken back rather than added again.
        galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag("local");
        photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentByTag("remote");
        switchTab(R.id.local_tab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen recreated for a configuration change keeps the drone's session and caches.
        if (isChangingConfigurations()) {
            return;
        }
        // The FTP work runs off the main thread, and the caches are cleared before logout and
        // disconnect.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FtpFileManager.clearPictureCache();
                FtpFileManager.clearVideoThumbCache();
                FtpFileManager.logoutAndDisconnect();
            }
        }.start();
    }
}
