/*
 * Callback for a podcast list row, passing a podcast number and cover string.
 */
package com.garlato.silkaudiolistenin.listener;

public interface PodcastListItemClickListener {
    void podcastListItemClick(int podcastNumber, String cover);
}
