// Stand-in for PlaylistCore's PlaylistItem: what the playlist manager and service need from one
// entry of a playlist.
package com.devbrackets.android.playlistcore.api;

public interface PlaylistItem {

    long getId();

    String getMediaUrl();

    String getTitle();

    String getArtworkUrl();
}
