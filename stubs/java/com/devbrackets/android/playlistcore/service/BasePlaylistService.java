// Stand-in for PlaylistCore's BasePlaylistService: a started (not bound) service that handles the
// actions ListPlaylistManager sends, plays the manager's current item through the AudioPlayerApi
// from getNewAudioPlayer(), and reports item changes, playback states and, every second while
// playing, progress back to the manager. There is no notification, media session or audio focus
// handling, so the notification and ducking members are only declared for subclasses.
package com.devbrackets.android.playlistcore.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.devbrackets.android.playlistcore.api.AudioPlayerApi;
import com.devbrackets.android.playlistcore.api.PlaylistItem;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;

public abstract class BasePlaylistService<I extends PlaylistItem, M extends ListPlaylistManager<I>>
        extends PlaylistServiceCore {

    public static final long PROGRESS_INTERVAL_MS = 1000;

    /**
     * When set, the item being prepared is left paused instead of started. Set from the play
     * action's start-paused extra and by pausing; cleared by resuming. Next and previous keep it,
     * so a paused player stays paused on the new item.
     */
    protected boolean immediatelyPause;

    private AudioPlayerApi audioPlayer;
    private I currentPlaylistItem;
    private PlaybackState currentState = PlaybackState.STOPPED;
    /**
     * Where to seek once the item being prepared is ready, in milliseconds.
     */
    private long seekToPosition;
    private final PlayerListener playerListener = new PlayerListener();

    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            postProgress();
            progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    protected abstract AudioPlayerApi getNewAudioPlayer();

    protected abstract M getPlaylistManager();

    protected abstract float getAudioDuckVolume();

    protected abstract Bitmap getDefaultLargeNotificationImage();

    protected abstract Bitmap getDefaultLargeNotificationSecondaryImage();

    public abstract Bitmap getLargeNotificationImage();

    protected abstract PendingIntent getNotificationClickPendingIntent();

    protected abstract int getNotificationIconRes();

    protected abstract int getNotificationId();

    protected abstract Bitmap getRemoteViewArtwork();

    protected abstract int getRemoteViewIconRes();

    protected abstract void updateLargeNotificationImage(int size, I currentItem);

    protected abstract void updateRemoteViewArtwork(I currentItem);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onServiceCreate();
    }

    /**
     * Called once from onCreate.
     */
    protected void onServiceCreate() {
    }

    @Override
    public void onDestroy() {
        stopProgressUpdates();
        if (audioPlayer != null || currentState != PlaybackState.STOPPED) {
            stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            seekToPosition = intent.getLongExtra(EXTRA_SEEK_POSITION, 0);
            immediatelyPause = intent.getBooleanExtra(EXTRA_START_PAUSED, false);
            playCurrentItem();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            performPlayPause();
        } else if (ACTION_NEXT.equals(action)) {
            performNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            performPrevious();
        } else if (ACTION_STOP.equals(action)) {
            performStop();
        } else if (ACTION_SEEK_STARTED.equals(action)) {
            performSeekStarted();
        } else if (ACTION_SEEK_ENDED.equals(action)) {
            performSeekEnded(intent.getLongExtra(EXTRA_SEEK_POSITION, 0));
        }
        if (currentState == PlaybackState.STOPPED) {
            // Nothing is playing, so the service need not keep running.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    // Hooks for subclasses.

    protected void onMediaStopped(I currentItem) {
    }

    protected void onMediaPlaybackStarted(I currentItem, long position, long duration) {
    }

    protected void onMediaPlaybackEnded() {
    }

    /**
     * Called when the current item has played to its end.
     */
    protected void performOnMediaCompletion() {
        performNext();
    }

    // Actions.

    /**
     * Moves to the manager's next item and plays it; with no next item, stops.
     */
    protected void performNext() {
        if (getPlaylistManager().next() == null) {
            performStop();
            return;
        }
        seekToPosition = 0;
        playCurrentItem();
    }

    /**
     * Moves to the manager's previous item and plays it; does nothing at the first item.
     */
    private void performPrevious() {
        if (getPlaylistManager().previous() == null) {
            return;
        }
        seekToPosition = 0;
        playCurrentItem();
    }

    /**
     * Pauses when playing, otherwise plays. While preparing, makes the item start when ready.
     * When stopped, plays the current item from its start. Does nothing after an error.
     */
    private void performPlayPause() {
        if (currentState == PlaybackState.PREPARING || currentState == PlaybackState.RETRIEVING) {
            immediatelyPause = false;
        } else if (currentState == PlaybackState.STOPPED) {
            if (getPlaylistManager().getCurrentItem() != null) {
                seekToPosition = 0;
                immediatelyPause = false;
                playCurrentItem();
            }
        } else if (audioPlayer == null || currentState == PlaybackState.ERROR) {
            return;
        } else if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            immediatelyPause = true;
            stopProgressUpdates();
            postProgress();
            setPlaybackState(PlaybackState.PAUSED);
        } else {
            immediatelyPause = false;
            audioPlayer.play();
            setPlaybackState(PlaybackState.PLAYING);
            startProgressUpdates();
        }
    }

    /**
     * Stops and releases the player, reports STOPPED and stops the service.
     */
    private void performStop() {
        if (audioPlayer != null || currentState != PlaybackState.STOPPED) {
            stopPlayback();
        }
        stopSelf();
    }

    private void performSeekStarted() {
        if (isPlayerReady()) {
            setPlaybackState(PlaybackState.SEEKING);
        }
    }

    /**
     * Seeks to position (kept within the item), then reports PLAYING or PAUSED. While preparing,
     * the position is kept for when the item is ready.
     */
    private void performSeekEnded(long position) {
        if (currentState == PlaybackState.PREPARING || currentState == PlaybackState.RETRIEVING) {
            seekToPosition = Math.max(0, position);
        } else if (isPlayerReady()) {
            long duration = audioPlayer.getDuration();
            long target = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
            audioPlayer.seekTo(target);
            postProgress();
            if (audioPlayer.isPlaying()) {
                setPlaybackState(PlaybackState.PLAYING);
                startProgressUpdates();
            } else {
                setPlaybackState(PlaybackState.PAUSED);
            }
        }
    }

    // Helpers.

    /**
     * Prepares the manager's current item, creating the player on first use; onPrepared then
     * starts it. Reports the item change, then PREPARING. With no current item, stops.
     */
    private void playCurrentItem() {
        M manager = getPlaylistManager();
        currentPlaylistItem = manager.getCurrentItem();
        if (currentPlaylistItem == null) {
            performStop();
            return;
        }
        stopProgressUpdates();
        if (audioPlayer == null) {
            audioPlayer = getNewAudioPlayer();
            audioPlayer.setOnMediaPreparedListener(playerListener);
            audioPlayer.setOnMediaCompletionListener(playerListener);
            audioPlayer.setOnMediaErrorListener(playerListener);
        } else {
            audioPlayer.reset();
        }
        manager.onPlaylistItemChanged(currentPlaylistItem, manager.isNextAvailable(),
                manager.isPreviousAvailable());
        setPlaybackState(PlaybackState.PREPARING);
        String mediaUrl = currentPlaylistItem.getMediaUrl();
        if (mediaUrl == null) {
            setPlaybackState(PlaybackState.ERROR);
            return;
        }
        // A rejected source reaches onError, which reports ERROR; prepareAsync then does nothing.
        audioPlayer.setDataSource(Uri.parse(mediaUrl));
        if (currentState == PlaybackState.PREPARING) {
            audioPlayer.prepareAsync();
        }
    }

    private void stopPlayback() {
        stopProgressUpdates();
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        seekToPosition = 0;
        immediatelyPause = false;
        setPlaybackState(PlaybackState.STOPPED);
        onMediaStopped(currentPlaylistItem);
    }

    private boolean isPlayerReady() {
        return audioPlayer != null && (currentState == PlaybackState.PLAYING
                || currentState == PlaybackState.PAUSED || currentState == PlaybackState.SEEKING);
    }

    private void setPlaybackState(PlaybackState state) {
        currentState = state;
        getPlaylistManager().onPlaybackStateChanged(state);
    }

    private void postProgress() {
        if (audioPlayer != null) {
            getPlaylistManager().onProgressUpdated(new MediaProgress(audioPlayer.getCurrentPosition(),
                    audioPlayer.getBufferedPercent(), audioPlayer.getDuration()));
        }
    }

    /**
     * Posts a progress now, then every PROGRESS_INTERVAL_MS on the main looper.
     */
    private void startProgressUpdates() {
        progressHandler.removeCallbacks(progressUpdater);
        progressUpdater.run();
    }

    private void stopProgressUpdates() {
        progressHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Handles the events of the current player; events from a player already dropped are ignored.
     */
    private class PlayerListener implements AudioPlayerApi.OnMediaPreparedListener,
            AudioPlayerApi.OnMediaCompletionListener, AudioPlayerApi.OnMediaErrorListener {

        @Override
        public void onPrepared(AudioPlayerApi player) {
            if (player != audioPlayer || currentState != PlaybackState.PREPARING) {
                return;
            }
            if (seekToPosition > 0) {
                audioPlayer.seekTo(seekToPosition);
            }
            seekToPosition = 0;
            if (immediatelyPause) {
                postProgress();
                setPlaybackState(PlaybackState.PAUSED);
            } else {
                audioPlayer.play();
                setPlaybackState(PlaybackState.PLAYING);
                onMediaPlaybackStarted(currentPlaylistItem, audioPlayer.getCurrentPosition(),
                        audioPlayer.getDuration());
                startProgressUpdates();
            }
        }

        @Override
        public void onCompletion(AudioPlayerApi player) {
            if (player != audioPlayer) {
                return;
            }
            stopProgressUpdates();
            postProgress();
            onMediaPlaybackEnded();
            performOnMediaCompletion();
        }

        @Override
        public void onError(AudioPlayerApi player) {
            if (player != audioPlayer) {
                return;
            }
            stopProgressUpdates();
            setPlaybackState(PlaybackState.ERROR);
        }
    }
}
