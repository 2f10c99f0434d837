// Stand-in for ExoMedia's EMAudioPlayer: plays through the platform android.media.MediaPlayer
// (ShadowMediaPlayer under Robolectric). Failures, including a bad data source, reach the error
// listener instead of being thrown; calls that need prepared media are ignored until it is ready.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class EMAudioPlayer {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        void onError();
    }

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean hasSource;
    private boolean prepared;
    private boolean released;
    private int bufferPercent;
    private long seekPosition = -1;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    public EMAudioPlayer(Context context) {
        this.context = context;
        PlatformListener listener = new PlatformListener();
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Sets the media to play; the player must be new or reset. A source the platform rejects is
     * reported to the error listener.
     */
    public void setDataSource(Uri uri) {
        try {
            mediaPlayer.setDataSource(context, uri);
            hasSource = true;
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            hasSource = false;
            notifyError();
        }
    }

    /**
     * Starts preparing the data source; the prepared listener is called when it is ready. Does
     * nothing without a data source.
     */
    public void prepareAsync() {
        if (!hasSource || released) {
            return;
        }
        prepared = false;
        mediaPlayer.prepareAsync();
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
    }

    /**
     * Returns the player to the state of a new one, ready for another data source.
     */
    public void reset() {
        if (!released) {
            mediaPlayer.reset();
        }
        hasSource = false;
        prepared = false;
        bufferPercent = 0;
        seekPosition = -1;
    }

    public void release() {
        if (!released) {
            mediaPlayer.release();
        }
        released = true;
        hasSource = false;
        prepared = false;
    }

    public void seekTo(long milliseconds) {
        if (prepared) {
            seekPosition = milliseconds;
            mediaPlayer.seekTo((int) milliseconds);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * The position in milliseconds, or 0 until the media is prepared. While a seek is under way
     * it is the seek's target, as ExoMedia reports it.
     */
    public long getCurrentPosition() {
        return prepared ? (seekPosition >= 0 ? seekPosition : mediaPlayer.getCurrentPosition()) : 0;
    }

    /**
     * The length in milliseconds, or 0 until the media is prepared.
     */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * How much of the media has been buffered, 0 to 100, as last reported by the platform player.
     */
    public int getBufferPercentage() {
        return bufferPercent;
    }

    private void notifyError() {
        if (errorListener != null) {
            errorListener.onError();
        }
    }

    private class PlatformListener implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            prepared = false;
            notifyError();
            // Handled here, so the platform does not follow up with a completion.
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            seekPosition = -1;
        }
    }
}
