package ru.dortaria.engster.logic;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Plays the sound of a word from its URL. The player prepares in the background and starts when
 * ready; a new sound stops the previous one.
 */
public class SoundManager {

    private MediaPlayer player;

    public void playSound(String soundUrl) {
        if (TextUtils.isEmpty(soundUrl)) return;
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(soundUrl);
            player.prepareAsync();
        } catch (IOException e) {
            player.release();
            player = null;
        }
    }
}
