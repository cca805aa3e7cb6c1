/*
 * Stand-in for Qiniu's PLDroidPlayer audio player (com.pili.pldroid.player), which no registry
 * serves here. Written from the app's callers: it plays a file or URL through Android's
 * MediaPlayer. Setting a source starts over; start() before the asynchronous preparation has
 * finished starts playback as soon as it has.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class PLMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared, startWhenPrepared;
    private PLOnPreparedListener preparedListener;

    public PLMediaPlayer(Context context) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) preparedListener.onPrepared(0);
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    mp.start();
                }
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        player.reset();
        prepared = false;
        startWhenPrepared = false;
        player.setDataSource(path);
    }

    public void reset() {
        player.reset();
        prepared = false;
        startWhenPrepared = false;
    }

    public void release() {
        player.release();
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        if (prepared) player.start();
        else startWhenPrepared = true;
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    /** Playing, or asked to play as soon as it is prepared. */
    public boolean isPlaying() {
        return startWhenPrepared || (prepared && player.isPlaying());
    }

    public void setOnCompletionListener(final PLOnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }
}
