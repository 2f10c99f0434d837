package com.garlato.silkaudiolistenin.podcast;

/**
 * Holds the chosen podcast and its downloaded channel between GenreActivity and the episode
 * screens.
 */
public class EpisodesDataCache {

    private static EpisodesDataCache instance;
    private Podcast podcast;
    private Channel channel;

    public static EpisodesDataCache getInstance() {
        if (instance == null) {
            instance = new EpisodesDataCache();
        }
        return instance;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
