/*
 * Adapts an ExoMedia EMAudioPlayer to the playlist library's AudioPlayerApi, so the playlist code
 * can drive playback without knowing the player type. Each control and query method forwards one
 * call to the wrapped player: play maps to start, stop maps to stopPlayback, and the buffered
 * percent maps to getBufferPercentage. The three listener setters wrap the caller's listener so
 * that its callback receives this adapter rather than the raw player. They pass null straight
 * through so that a listener can be cleared.
 */
package com.garlato.silkaudiolistenin.service;

import android.net.Uri;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.playlistcore.api.AudioPlayerApi;

/**
 * Lets the playlist service drive an EMAudioPlayer: every call is passed on, and the player's
 * events are passed back with this object as the player.
 */
public class AudioApi implements AudioPlayerApi {

    /**
     * The wrapped player is this adapter's only state, so all playback state lives in it.
     */
    private final EMAudioPlayer player;

    public AudioApi(EMAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void setOnMediaPreparedListener(final OnMediaPreparedListener listener) {
        // Null stays null, so the player's listener is removed rather than replaced by a wrapper
        // that would call a null listener. The same holds in the completion and error setters
        // below.
        player.setOnPreparedListener(listener == null ? null : new EMAudioPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                listener.onPrepared(AudioApi.this);
            }
        });
    }

    @Override
    public void setOnMediaCompletionListener(final OnMediaCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new EMAudioPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                listener.onCompletion(AudioApi.this);
            }
        });
    }

    @Override
    public void setOnMediaErrorListener(final OnMediaErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : new EMAudioPlayer.OnErrorListener() {
            @Override
            public void onError() {
                listener.onError(AudioApi.this);
            }
        });
    }

    @Override
    public void setDataSource(Uri uri) {
        player.setDataSource(uri);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void play() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stopPlayback();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void seekTo(long milliseconds) {
        player.seekTo(milliseconds);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getBufferedPercent() {
        return player.getBufferPercentage();
    }
}
