// Stand-in for PlaylistCore's AudioPlayerApi: the audio player BasePlaylistService drives. The
// listeners are told which player the event came from.
package com.devbrackets.android.playlistcore.api;

import android.net.Uri;

public interface AudioPlayerApi {

    interface OnMediaPreparedListener {
        void onPrepared(AudioPlayerApi player);
    }

    interface OnMediaCompletionListener {
        void onCompletion(AudioPlayerApi player);
    }

    interface OnMediaErrorListener {
        void onError(AudioPlayerApi player);
    }

    void setOnMediaPreparedListener(OnMediaPreparedListener listener);

    void setOnMediaCompletionListener(OnMediaCompletionListener listener);

    void setOnMediaErrorListener(OnMediaErrorListener listener);

    void setDataSource(Uri uri);

    void prepareAsync();

    void play();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long milliseconds);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    /**
     * How much of the media has been buffered, 0 to 100.
     */
    int getBufferedPercent();
}
