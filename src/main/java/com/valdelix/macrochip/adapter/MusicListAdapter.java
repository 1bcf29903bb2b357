/*
 * RecyclerView adapter that lists MusicBean tracks and lets the user pick one. Each row shows a
 * name, duration and icon, and the selected row is highlighted. Tapping an icon stops any running
 * preview, plays that track's path with a new MediaPlayer, marks it as the single selection,
 * notifies the listener and redraws the rows. The adapter owns one shared player, and
 * releasePlayer frees it when the owner is done.
 */
package com.valdelix.macrochip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.macrochip.mode.MusicBean;
import com.valdelix.macrochip.utronix.fpv.R;
import com.valdelix.macrochip.widget.SelectMusicView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {

    private Context context;
    private List<MusicBean> musicList;
    private SelectMusicView.OnMusicSelectListener listener;
    private MediaPlayer player;

    public MusicListAdapter(Context context) {
        this.context = context;
        musicList = new ArrayList<>();
    }

    public void setMusicList(List<MusicBean> musicList) {
        // Keeps the caller's list object itself, and selection taps later change the beans' flags
        // inside it.
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public void setOnMusicSelectedListener(SelectMusicView.OnMusicSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A second call does nothing, because the player is set to null after release.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_music, parent,
                false);
        return new MusicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder viewHolder, int position) {
        // Final so that the click listener keeps the bean bound at this position.
        final MusicBean music = musicList.get(position);

        viewHolder.nameText.setText(music.getName());
        viewHolder.icon.setImageResource(music.getBackgroundId());
        viewHolder.durationText.setText(music.getDuration());
        // Both branches set the icon background and text color, because recycled holders would
        // otherwise keep the previous row's selection styling.
        if (music.isSelected()) {
            viewHolder.icon.setBackgroundResource(R.drawable.music_item_selected);
            viewHolder.nameText.setTextColor(Color.parseColor("#1e94db"));
        } else {
            viewHolder.icon.setBackgroundResource(0);
            viewHolder.nameText.setTextColor(Color.WHITE);
        }

        // Tapping an item plays a preview and marks it as the only selection
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous preview is released first so that at most one track plays at a
                // time.
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }

                // A bean with a null path gets no preview but is still selected below.
                if (music.getPath() != null) {
                    player = new MediaPlayer();
                    try {
                        player.setDataSource(music.getPath());
                        // prepare() runs synchronously, so the click handler waits until the file
                        // is ready before playback starts.
                        player.prepare();
                        player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A track that cannot be opened is still selected, without a preview.
                        player.release();
                        player = null;
                    }
                }

                // Clearing every flag before setting this one leaves exactly one selected bean in
                // the list.
                for (MusicBean bean : musicList) {
                    bean.setSelected(false);
                }
                music.setSelected(true);

                if (listener != null) {
                    listener.onMusicSelected(music);
                }
                // A full refresh redraws both the previously selected row and the newly selected
                // row.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView durationText;
        ImageView icon;

        /**
         * Looks up the three child views once per holder, and binding reuses them.
         */
        private MusicViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_tv);
            icon = itemView.findViewById(R.id.play_iv);
            durationText = itemView.findViewById(R.id.duration_tv);
        }
    }
}
