/*
 * Callbacks for a podcast episode row, each taking the episode's list position.
 */
package com.garlato.silkaudiolistenin.listener;

public interface PodcastEpisodeClickListener {
    void episodeItemClick(int position);

    void episodePlayClick(int position);

    void episodePlayListClick(int position);
}
