// Stand-in for PlaylistCore's ListPlaylistManager: keeps a list of items and the current position,
// sends the playback commands to the media service as intents, and stores and hands on what the
// service reports (item change, playback state, progress) to the registered listeners.
package com.devbrackets.android.playlistcore.manager;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.devbrackets.android.playlistcore.api.PlaylistItem;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore.PlaybackState;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPlaylistManager<I extends PlaylistItem> {

    public static final long INVALID_ID = -1;
    public static final int INVALID_POSITION = -1;

    private final List<I> items = new ArrayList<>();
    private int currentPosition = INVALID_POSITION;
    private long id = INVALID_ID;

    private final List<PlaylistListener<I>> playlistListeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private PlaylistItemChange<I> currentItemChange;
    private PlaybackState currentPlaybackState = PlaybackState.STOPPED;
    private MediaProgress currentProgress;

    protected abstract Application getApplication();

    protected abstract Class<? extends Service> getMediaServiceClass();

    /**
     * Replaces the items and moves to startIndex (kept within the list).
     */
    public void setParameters(List<I> items, int startIndex) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        setCurrentPosition(startIndex);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Moves to position, kept within the list; INVALID_POSITION when the list is empty.
     */
    public void setCurrentPosition(int position) {
        if (items.isEmpty()) {
            currentPosition = INVALID_POSITION;
        } else {
            currentPosition = Math.max(0, Math.min(position, items.size() - 1));
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The item at the current position, or null when there is none.
     */
    public I getCurrentItem() {
        if (currentPosition < 0 || currentPosition >= items.size()) {
            return null;
        }
        return items.get(currentPosition);
    }

    public boolean isNextAvailable() {
        return currentPosition >= 0 && currentPosition + 1 < items.size();
    }

    public boolean isPreviousAvailable() {
        return currentPosition > 0 && currentPosition < items.size();
    }

    /**
     * Moves to the next item and returns it; returns null and stays put when there is none.
     */
    public I next() {
        if (!isNextAvailable()) {
            return null;
        }
        currentPosition++;
        return getCurrentItem();
    }

    /**
     * Moves to the previous item and returns it; returns null and stays put when there is none.
     */
    public I previous() {
        if (!isPreviousAvailable()) {
            return null;
        }
        currentPosition--;
        return getCurrentItem();
    }

    // Commands: each one starts the media service with an action of PlaylistServiceCore.

    /**
     * Plays the current item from seekPosition (milliseconds), held paused when startPaused.
     */
    public void play(long seekPosition, boolean startPaused) {
        startService(newServiceIntent(PlaylistServiceCore.ACTION_PLAY)
                .putExtra(PlaylistServiceCore.EXTRA_SEEK_POSITION, seekPosition)
                .putExtra(PlaylistServiceCore.EXTRA_START_PAUSED, startPaused));
    }

    public void invokePausePlay() {
        startService(newServiceIntent(PlaylistServiceCore.ACTION_PLAY_PAUSE));
    }

    public void invokeNext() {
        startService(newServiceIntent(PlaylistServiceCore.ACTION_NEXT));
    }

    public void invokePrevious() {
        startService(newServiceIntent(PlaylistServiceCore.ACTION_PREVIOUS));
    }

    public void invokeStop() {
        startService(newServiceIntent(PlaylistServiceCore.ACTION_STOP));
    }

    public void invokeSeekStarted() {
        startService(newServiceIntent(PlaylistServiceCore.ACTION_SEEK_STARTED));
    }

    public void invokeSeekEnded(long seekPosition) {
        startService(newServiceIntent(PlaylistServiceCore.ACTION_SEEK_ENDED)
                .putExtra(PlaylistServiceCore.EXTRA_SEEK_POSITION, seekPosition));
    }

    private Intent newServiceIntent(String action) {
        return new Intent(getApplication(), getMediaServiceClass()).setAction(action);
    }

    private void startService(Intent intent) {
        getApplication().startService(intent);
    }

    // Listeners and the last reported values.

    public void registerPlaylistListener(PlaylistListener<I> listener) {
        if (listener != null && !playlistListeners.contains(listener)) {
            playlistListeners.add(listener);
        }
    }

    public void unRegisterPlaylistListener(PlaylistListener<I> listener) {
        playlistListeners.remove(listener);
    }

    public void registerProgressListener(ProgressListener listener) {
        if (listener != null && !progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void unRegisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * The last item change the service reported, or null before the first.
     */
    public PlaylistItemChange<I> getCurrentItemChange() {
        return currentItemChange;
    }

    /**
     * The last playback state the service reported; STOPPED before the first.
     */
    public PlaybackState getCurrentPlaybackState() {
        return currentPlaybackState;
    }

    /**
     * The last progress the service reported, or null before the first.
     */
    public MediaProgress getCurrentProgress() {
        return currentProgress;
    }

    // Reports from the service: each is stored, then every registered listener is told.

    public void onPlaylistItemChanged(I currentItem, boolean hasNext, boolean hasPrevious) {
        currentItemChange = new PlaylistItemChange<>(currentItem, hasNext, hasPrevious);
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            listener.onPlaylistItemChanged(currentItem, hasNext, hasPrevious);
        }
    }

    public void onPlaybackStateChanged(PlaybackState playbackState) {
        currentPlaybackState = playbackState;
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            listener.onPlaybackStateChanged(playbackState);
        }
    }

    public void onProgressUpdated(MediaProgress mediaProgress) {
        currentProgress = mediaProgress;
        for (ProgressListener listener : new ArrayList<>(progressListeners)) {
            listener.onProgressUpdated(mediaProgress);
        }
    }
}
