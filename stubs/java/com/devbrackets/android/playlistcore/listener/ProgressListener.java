// Stand-in for PlaylistCore's ProgressListener: told by ListPlaylistManager about playback
// progress. Every registered listener is told; the returned value is not used.
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.event.MediaProgress;

public interface ProgressListener {

    boolean onProgressUpdated(MediaProgress mediaProgress);
}
