/*
 * Pages through album files passed in by intent, keeping an n/total label in step with the pager.
 * It offers an info dialog and a confirmed delete for the page shown, and every button acts on
 * current(), the item at the pager's position. Subclasses change only the pages and the dialog
 * type, through createAdapter and infoType, which onCreate calls.
 */
package com.bravetra.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.adapter.ImagePagerAdapter;
import app.dialog.FileInfoDialog;
import app.model.PhotoItem;

import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pager over the album's photos (extra ALBUM_LIST) from NOW_INDEX, with the file's
 * details and delete; after a delete the result is 102, so that the album rescans.
 */
public class ShowPhotoActivity extends AppCompatActivity {

    protected ArrayList<PhotoItem> items;
    private PagerAdapter adapter;
    private ViewPager pager;
    private TextView indexText;

    /** The pages; ShowVideoActivity's have a play button. */
    protected PagerAdapter createAdapter(ArrayList<PhotoItem> items) {
        return new ImagePagerAdapter(items);
    }

    /** FileInfoDialog's type: 1 image, 0 video. */
    protected int infoType() {
        return 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_media);
        items = (ArrayList<PhotoItem>) getIntent().getSerializableExtra("ALBUM_LIST");
        pager = (ViewPager) findViewById(R.id.photo_pager);
        indexText = (TextView) findViewById(R.id.index_text);
        // The adapter gets the same list object as items, so a removal in deleteCurrent is what
        // the pages see after notifyDataSetChanged.
        adapter = createAdapter(items);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        // The adapter is set first because setCurrentItem needs its pages. showIndex runs directly
        // afterwards because onPageSelected need not fire for the opening page, for example when
        // NOW_INDEX is 0.
        pager.setCurrentItem(getIntent().getIntExtra("NOW_INDEX", 0));
        showIndex();
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // infoType() chooses whether the same file's details are shown as an image or as a
                // video.
                new FileInfoDialog(ShowPhotoActivity.this, infoType(), current()).show();
            }
        });
        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ShowPhotoActivity.this)
                        .setMessage(R.string.delete_confirm)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCurrent();
                            }
                        })
                        .show();
            }
        });
    }

    private File current() {
        return items.get(pager.getCurrentItem()).getFile();
    }

    private void showIndex() {
        // The label is one-based: the third of eight pictures reads 3/8.
        indexText.setText(String.format("%s/%s", pager.getCurrentItem() + 1, items.size()));
    }

    private void deleteCurrent() {
        // The file is read before the list entry is removed, both at the same position. The order
        // matters, because after the removal that position names the next item.
        current().delete();
        items.remove(pager.getCurrentItem());
        // The result is set on every delete and kept when the screen later closes, so one delete
        // is enough for the album to rescan.
        setResult(102);
        // With nothing left, the screen closes rather than showing an empty pager labelled 1/0.
        if (items.isEmpty()) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        // Refreshes the label after the pages change: deleting the second of five pictures leaves
        // 2/4, with the next picture now in that slot.
        showIndex();
    }
}
