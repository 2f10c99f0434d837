// Stand-in for PlaylistCore's PlaylistServiceCore: the base of the playlist service, holding the
// playback states and the one set of intent actions and extras that ListPlaylistManager sends and
// BasePlaylistService handles.
package com.devbrackets.android.playlistcore.service;

import android.app.Service;

public abstract class PlaylistServiceCore extends Service {

    public enum PlaybackState {
        RETRIEVING, PREPARING, PLAYING, PAUSED, SEEKING, STOPPED, ERROR
    }

    private static final String PREFIX = "com.devbrackets.android.playlistcore.";

    /** Plays the manager's current item; extras EXTRA_SEEK_POSITION and EXTRA_START_PAUSED. */
    public static final String ACTION_PLAY = PREFIX + "action.PLAY";
    public static final String ACTION_PLAY_PAUSE = PREFIX + "action.PLAY_PAUSE";
    public static final String ACTION_NEXT = PREFIX + "action.NEXT";
    public static final String ACTION_PREVIOUS = PREFIX + "action.PREVIOUS";
    public static final String ACTION_STOP = PREFIX + "action.STOP";
    public static final String ACTION_SEEK_STARTED = PREFIX + "action.SEEK_STARTED";
    /** Seeks to EXTRA_SEEK_POSITION. */
    public static final String ACTION_SEEK_ENDED = PREFIX + "action.SEEK_ENDED";

    /** long, milliseconds. */
    public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    /** boolean. */
    public static final String EXTRA_START_PAUSED = PREFIX + "extra.START_PAUSED";
}
