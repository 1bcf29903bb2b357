/*
 * Full-screen pager over a copy of RemoteImageAdapter.getItems(), opened by start() at the index
 * in "NOW_INDEX". currentIndex and currentPhoto follow the page shown; onPageSelected, onCreate
 * and the delete callback update them together with the "n/total" text and the copy icon. The copy
 * button copies the photo's file into AppConfig.albumPath and marks it downloaded. Delete, after
 * confirmation, removes the file on the FTP server from a worker thread, then the local file and
 * album copy, and then the list entry.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ImagePagerAdapter;
import app.adapter.RemoteImageAdapter;
import app.model.AppConfig;
import app.model.PhotoItem;
import app.album.util.AppLog;
import app.album.util.FtpFileManager;

import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class RemoteShowPhotoActivity extends AppCompatActivity {

    /**
     * Zero-based position in photos; indexText shows it one-based.
     */
    private int currentIndex;
    private PhotoItem currentPhoto;
    private TextView indexText;
    /**
     * A separate ArrayList copy, so removing an item here leaves the adapter's own list unchanged.
     */
    private ArrayList<PhotoItem> photos;
    private ImagePagerAdapter pagerAdapter;
    private ViewPager photoPager;
    private ImageButton backButton;
    private ImageButton copyButton;
    private ImageButton deleteButton;

    private void deleteCurrentFile() {
        // Captured before the thread starts, so the callback deletes the file that was shown when
        // Confirm was pressed.
        final File remoteFile = currentPhoto.getFile();
        FtpFileManager.ResultCallback callback = new FtpFileManager.ResultCallback() {
            @Override
            public void onResult(final boolean result) {
                AppLog.logInfoList("先删除ftp上的", result);
                // On success the local file and, if marked downloaded, its album copy are removed,
                // then the item. The pager stays at currentIndex, which now holds the next photo:
                // deleting index 1 of 3 leaves 2 photos and shows the former third one as "2/2".
                // An emptied list finishes the activity.
                if (result) {
                    remoteFile.delete();
                    if (currentPhoto.isDownloaded()) {
                        File localFile = new File(AppConfig.albumPath, remoteFile.getName());
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                    }
                    photos.remove(currentPhoto);
                    if (photos.isEmpty()) {
                        finish();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                        currentPhoto = photos.get(currentIndex);
                        indexText.setText(String.format("%s/%s", currentIndex + 1, photos.size()));
                        if (currentPhoto.isDownloaded()) {
                            copyButton.setImageResource(R.drawable.ic_copied);
                        } else {
                            copyButton.setImageResource(R.drawable.ic_copy);
                        }
                    }
                } else {
                    showToast("delete fail");
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                super.run();
                // deleteFileAsync is given only the file name, and its result comes back through
                // callback.
                FtpFileManager.deleteFileAsync(remoteFile.getName(), callback);
            }
        }.start();
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The downloaded flag is set only once the copy is done. If the copy throws, the
                // photo stays not downloaded, so the user can copy it again.
                if (!currentPhoto.isDownloaded()) {
                //开始复制文件
                    File remoteFile = currentPhoto.getFile();
                // The album copy keeps the source file name; FileOutputStream truncates any
                // existing file of that name.
                File localFile = new File(AppConfig.albumPath, remoteFile.getName());
                // try-with-resources closes both streams even when the copy throws. The copy runs
                // in 1024-byte chunks until read returns -1; a 2500-byte file is written as 1024,
                // 1024 and 452 bytes.
                try (FileInputStream fileInputStream = new FileInputStream(remoteFile);
                     FileOutputStream fileOutputStream = new FileOutputStream(localFile)) {
                    AppLog.logInfo("开始复制");
                    byte[] bytes = new byte[1024];
                    int length;
                        while ((length = fileInputStream.read(bytes)) != -1)
                            fileOutputStream.write(bytes, 0, length);
                    currentPhoto.setDownloaded(true);
                    AppLog.logInfo("复制完成");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                // The toast and the "copied" icon are shown only for a photo that is in the album.
                if (currentPhoto.isDownloaded()) {
                    showCopyToast();
                    copyButton.setImageResource(R.drawable.ic_copied);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RemoteShowPhotoActivity.this);
                builder.setTitle("Delete this file");
                builder.setMessage("The selected file will be permanently deleted from the SD card");
                // The delete runs only on Confirm; Cancel has no listener and only closes the
                // dialog.
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentFile();
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex, currentPhoto, the index text and the copy icon in step with
                // the page shown.
                currentIndex = position;
                currentPhoto = photos.get(position);
                indexText.setText(String.format("%s/%s", position + 1, photos.size()));
                if (currentPhoto.isDownloaded()) {
                    copyButton.setImageResource(R.drawable.ic_copied);
                } else {
                    copyButton.setImageResource(R.drawable.ic_copy);
                }
            }
        });
    }

    /**
     * index must be a valid position in RemoteImageAdapter.getItems(), since onCreate reads photos
     * at that position directly.
     */
    public static void start(Context context,  int index) {
        Intent intent = new Intent(context, RemoteShowPhotoActivity.class);
        intent.putExtra("NOW_INDEX", index);
        context.startActivity(intent);
    }

    private void showCopyToast() {
        // Built on a custom layout rather than makeText, and shown centred for a short time.
        Toast toast = new Toast(RemoteShowPhotoActivity.this);
        toast.setView(LayoutInflater.from(RemoteShowPhotoActivity.this).inflate(R.layout.toast_copy, null));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showToast(String msg) {
        // Centred on screen instead of the default toast position.
        Toast toast = Toast.makeText(RemoteShowPhotoActivity.this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_remote_show_photo);

        photoPager = (ViewPager) findViewById(R.id.photo_pager);
        indexText = (TextView) findViewById(R.id.index_text);
        backButton = (ImageButton) findViewById(R.id.back_button);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

        copyButton = (ImageButton) findViewById(R.id.copy_button);
        deleteButton = (ImageButton) findViewById(R.id.delete_button);

        Intent intent = getIntent();
        photos = new ArrayList<>(RemoteImageAdapter.getItems());
        // Defaults to the first photo when no index extra is present.
        currentIndex = intent.getIntExtra("NOW_INDEX", 0);
        pagerAdapter = new ImagePagerAdapter(photos);
        photoPager.setAdapter(pagerAdapter);

        setListeners();

        photoPager.setCurrentItem(currentIndex);
        // The state for the first page is set here directly rather than left to the page-change
        // listener.
        currentPhoto = photos.get(currentIndex);
        indexText.setText(String.format("%s/%s", currentIndex + 1, photos.size()));
        if (currentPhoto.isDownloaded()) {
            copyButton.setImageResource(R.drawable.ic_copied);
        } else {
            copyButton.setImageResource(R.drawable.ic_copy);
        }
    }
}
