package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short raw sound once and frees the player when it ends.
 */
public class SoundPlayer {

    public static void playSound(Context context, int rawId) {
        // create returns null when the resource cannot be played, and then nothing sounds. The
        // player comes back prepared, so start can follow directly.
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer finished) {
                // Each call owns its player and frees it here.
                finished.release();
            }
        });
        player.start();
    }
}
