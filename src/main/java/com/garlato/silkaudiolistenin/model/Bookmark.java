package com.garlato.silkaudiolistenin.model;

/**
 * A named position ("hh:mm:ss") in an audio file, matched to the file by its title.
 */
public class Bookmark {

    private String audioTitle;
    private String bookmarkTitle;
    private String bookmarkTime;

    public Bookmark(String audioTitle, String bookmarkTitle, String bookmarkTime) {
        this.audioTitle = audioTitle;
        this.bookmarkTitle = bookmarkTitle;
        this.bookmarkTime = bookmarkTime;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public String getBookmarkTitle() {
        return bookmarkTitle;
    }

    public String getBookmarkTime() {
        return bookmarkTime;
    }
}
