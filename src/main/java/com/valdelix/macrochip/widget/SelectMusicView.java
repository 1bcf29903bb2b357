/*
 * Shows a horizontal list of the bundled music tracks and forwards the user's pick to a listener.
 * The first time the view becomes visible, a background thread scans the music directory and
 * builds one entry per file with a display name, background art and duration, plus a leading
 * "none" entry. It then posts the list to a handler on the view's thread, which hands it to the
 * adapter. Hiding the view with GONE releases the adapter's player.
 */
package com.valdelix.macrochip.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.macrochip.adapter.MusicListAdapter;
import com.valdelix.macrochip.mode.MusicBean;
import com.valdelix.macrochip.support.AssetCopier;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SelectMusicView extends LinearLayout {

    private RecyclerView recyclerView;
    private MusicListAdapter adapter;

    public SelectMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_select_music, this);
        recyclerView = findViewById(R.id.content_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new MusicListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.confirm_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the view fires onVisibilityChanged with GONE, which releases the preview
                // player.
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stays null until the handler delivers a list, and while null every show triggers a new scan.
     */
    private List<MusicBean> musicList;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                musicList = (List<MusicBean>) msg.obj;
                adapter.setMusicList(musicList);
            }
        }
    };

    private void loadMusicFiles() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                File musicDir = AssetCopier.getMusicDir(getContext());
                // If the directory is missing, nothing is posted and musicList stays null, so the
                // next show tries again.
                if (musicDir.exists()) {
                    File[] files = musicDir.listFiles();
                    List<MusicBean> musicList = new ArrayList<>();
                    //创建一个空的
                    MusicBean musicBean = new MusicBean();
                    musicBean.setName(getContext().getString(R.string.text_no));
                    musicBean.setBackgroundId(R.drawable.ic_music_no);
                    musicBean.setSelected(true);
                    musicList.add(musicBean);
                    for (File file : files) {
                        MusicBean trackBean = new MusicBean();
                        String name = file.getName();
                        // Strips the extension only for names containing ".m4a"; any other file
                        // keeps its full name.
                        name = name.replace(".m4a", "");
                        // Outside a Chinese locale, the ten known file names are replaced by the
                        // English names shown; any other name is kept.
                        if (!AppUtils.isChinese()) {
                            if (name.equals("动感")) {
                                name = "Sporty";
                            }
                            if (name.equals("史诗")) {
                                name = "Epic";
                            }
                            if (name.equals("回忆")) {
                                name = "Memory";
                            }

                            if (name.equals("振奋")) {
                                name = "Inspire";
                            }

                            if (name.equals("日落")) {
                                name = "Sunset";
                            }
                            if (name.equals("时尚")) {
                                name = "Fashion";
                            }
                            if (name.equals("爱恋")) {
                                name = "Love";
                            }

                            if (name.equals("积极")) {
                                name = "Positive";
                            }
                            if (name.equals("运动")) {
                                name = "Exercise";
                            }

                            if (name.equals("震撼")) {
                                name = "Shake";
                            }
                        }
                        trackBean.setName(name);
                        // Looks up the art after translation, which works because
                        // getBackgroundIdByName accepts both name forms.
                        int bgId = getBackgroundIdByName(name);
                        trackBean.setBackgroundId(bgId);
                        trackBean.setPath(file.getAbsolutePath());
                        //计算时长
                        String durationTmp = "1";
                        try {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try {
                                mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                                durationTmp = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            } finally {
                                // Released in finally, so the native retriever is freed even when
                                // setDataSource throws.
                                mediaMetadataRetriever.release();
                            }
                        } catch (Exception e) {
                        }
                        // A file without duration metadata (extractMetadata gives null) gets 1 ms.
                        trackBean.setDurationMs(durationTmp == null ? 1 : Long.valueOf(durationTmp));
                        trackBean.setDuration(formatDuration(trackBean.getDurationMs()));
                        musicList.add(trackBean);
                    }
                    Message message = new Message();
                    message.what = 0;
                    message.obj = musicList;
                    // Hands the finished list to the handler with what = 0.
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Maps the Chinese and English form of each known track to the same drawable; an unknown name
     * returns 0.
     */
    public int getBackgroundIdByName(String name) {
        int id = 0;
        switch (name) {
            case "动感":
            case "Sporty":
                id = R.drawable.ic_music_item10;
                break;
            case "史诗":
            case "Epic":
                id = R.drawable.ic_music_item2;
                break;
            case "回忆":
            case "Memory":
                id = R.drawable.ic_music_item3;
                break;
            case "振奋":
            case "Inspire":
                id = R.drawable.ic_music_item4;
                break;
            case "时尚":
            case "Fashion":
                id = R.drawable.ic_music_item5;
                break;
            case "爱恋":
            case "Love":
                id = R.drawable.ic_music_item1;
                break;
            case "积极":
            case "Positive":
                id = R.drawable.ic_music_item7;
                break;
            case "运动":
            case "Exercise":
                id = R.drawable.ic_music_item9;
                break;
            case "震撼":
            case "Shake":
                id = R.drawable.ic_music_item6;
                break;
            case "日落":
            case "Sunset":
                id = R.drawable.ic_music_item8;
                break;
        }
        return id;
    }

    public String formatDuration(long durationMs) {
        Date date = new Date(durationMs);
        // Takes Date from epoch millis, so it is formatted in UTC; a local offset of half an hour
        // would otherwise shift the minutes. mm:ss ignores hours.
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // For example, 95000 ms gives "01:35", while 3700000 ms (61:40) gives "01:40" because the
        // hour is dropped.
        return dateFormat.format(date);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Loads only once; after the first list arrives, showing the view again reuses it.
        if (visibility == View.VISIBLE) {
            if (musicList == null) {
                loadMusicFiles();
            }
        } else if (visibility == View.GONE) {
            if (adapter != null) {
                adapter.releasePlayer();
            }
        }
    }

    /**
     * Forwards to the adapter, so the adapter must exist, which the constructor guarantees.
     */
    public void setOnSelectListener(OnMusicSelectListener listener) {
        adapter.setOnMusicSelectedListener(listener);
    }

    public interface OnMusicSelectListener {
        void onMusicSelected(MusicBean bean);
    }
}
