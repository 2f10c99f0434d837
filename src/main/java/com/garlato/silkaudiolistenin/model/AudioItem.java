package com.garlato.silkaudiolistenin.model;

import com.devbrackets.android.playlistcore.api.PlaylistItem;
import com.garlato.silkaudiolistenin.podcast.Item;
import com.garlato.silkaudiolistenin.podcast.Podcast;

/**
 * One podcast episode as a playlist entry: the episode's title, description and media URL, with
 * the podcast's artwork.
 */
public class AudioItem implements PlaylistItem {

    private final Item item;
    private final Podcast podcast;

    public AudioItem(Item item, Podcast podcast) {
        this.item = item;
        this.podcast = podcast;
    }

    /**
     * Derived from the media URL (the title when there is none), so the same episode always has
     * the same id.
     */
    @Override
    public long getId() {
        String key = item.getMediaUrl() != null ? item.getMediaUrl() : String.valueOf(item.getTitle());
        return key.hashCode();
    }

    @Override
    public String getMediaUrl() {
        return item.getMediaUrl();
    }

    @Override
    public String getTitle() {
        return item.getTitle();
    }

    public String getEpisodeDescription() {
        return item.getDescription();
    }

    /**
     * The podcast's 600 px artwork; null without a podcast.
     */
    @Override
    public String getArtworkUrl() {
        return podcast != null ? podcast.getArtworkUrl600() : null;
    }
}
