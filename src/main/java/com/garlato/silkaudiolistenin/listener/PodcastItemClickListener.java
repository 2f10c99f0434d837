/*
 * Callback fired with the chosen Podcast object itself rather than a position.
 */
package com.garlato.silkaudiolistenin.listener;

import com.garlato.silkaudiolistenin.podcast.Podcast;

public interface PodcastItemClickListener {
    void podcastItemClick(Podcast podcast);
}
