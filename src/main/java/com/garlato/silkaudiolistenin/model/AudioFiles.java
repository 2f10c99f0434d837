/*
 * A plain holder for one media-store audio entry: title, artist, file path, album and duration,
 * all strings set once by the constructor and read back through getters.
 */
package com.garlato.silkaudiolistenin.model;

/**
 * One audio file of the device's media store. duration is in milliseconds, as a string.
 */
public class AudioFiles {

    private String title;
    private String artist;
    private String path;
    private String album;
    private String duration;

    public AudioFiles(String title, String artist, String path, String album, String duration) {
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.album = album;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * Must be parsed before use as a number; "180000" is 180000 ms, that is three minutes.
     */
    public String getDuration() {
        return duration;
    }
}
