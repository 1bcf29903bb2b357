/*
 * Opens one drone video for playback. onCreate finds the item in the list that RemoteVideoAdapter
 * holds. If the item's file is already on the device, it plays the file at once. Otherwise it
 * shows a progress dialog and runs FtpFileManager.downloadFile on a new thread. The handler's
 * messages then update the dialog, store the file on the item and hand over to play(), which
 * finishes this screen.
 */
package com.bravetra.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.adapter.RemoteVideoAdapter;
import app.album.util.FtpFileManager;
import app.dialog.ProgressDialog;
import app.model.PhotoItem;

import com.bumptech.glide.Glide;
import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;

/**
 * One of the drone's videos (RemoteVideoAdapter's item at NOW_INDEX): it is downloaded into the
 * album with a progress dialog unless the album has it, then played in the filter playback
 * screen.
 */
public class RemoteShowVideoActivity extends AppCompatActivity {

    private PhotoItem item;
    private ProgressDialog progressDialog;

    // 9002: download progress, 9003: downloaded (the File), 9004: failed
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        // The Handler is built with no looper while the activity is constructed on the main
        // thread. So these cases run on the main thread, even though the download thread sends the
        // messages.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9002:
                    progressDialog.setProgress((Integer) msg.obj);
                    break;
                case 9003:
                    progressDialog.dismiss();
                    // The item lives in RemoteVideoAdapter's shared list, so marking it downloaded
                    // lets a later launch go straight to play().
                    item.setFile((File) msg.obj);
                    item.setDownloaded(true);
                    play();
                    break;
                case 9004:
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(RemoteShowVideoActivity.this, "Download fail!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // A failed download ends this screen after the toast, so no dialog is left
                    // waiting.
                    finish();
                    break;
            }
        }
    };

    public static void launch(Context context, int position) {
        Intent intent = new Intent(context, RemoteShowVideoActivity.class);
        intent.putExtra("NOW_INDEX", position);
        context.startActivity(intent);
    }

    private void play() {
        startActivity(VideoPlayFilterActivity.createIntent(this, item.getFile().getPath()));
        // This screen only bridges to the player, so it finishes once the player starts, and back
        // does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_remote_show_video);
        // NOW_INDEX defaults to 0, so an intent not built by launch() opens the first item.
        item = RemoteVideoAdapter.getItems().get(getIntent().getIntExtra("NOW_INDEX", 0));
        if (item.getThumbnail() != null) {
            Glide.with(this).load(item.getThumbnail()).into((ImageView) findViewById(R.id.video_thumb));
        }
        // All three checks must pass: a file marked downloaded but since removed from the device
        // is fetched again.
        if (item.isDownloaded() && item.getFile() != null && item.getFile().exists()) {
            play();
            // Returning here means no dialog is shown and no download thread is started.
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                FtpFileManager.downloadFile(item.getInfo(), handler);
            }
        }.start();
    }
}
