/*
 * Holds the app's shared constants: a base URL for the iTunes web service, fixed query values for
 * podcast searches, key strings, and notification and play/stop action strings for radio, podcasts
 * and books.
 */
package com.garlato.silkaudiolistenin.utils;

public class Constants {

    /**
     * Unlike every other field here, this one is neither final nor initialised, so it stays null
     * until some code assigns it.
     */
    public static String LOCALE_URL;
    public static final String DEFAULT_URL = "https://itunes.apple.com/";

    public static final String REST_TERM = "podcasts";
    /**
     * Upper bound on results per request.
     */
    public static final int REST_LIMIT = 100;
    public static final String REST_SORT_POPULAR = "popular";
    public static final String REST_SORT_RECENT = "recent";

    public static final int PODCAST_ID = 26;

    public static final String PODCAST_LIST = "podcast_list";
    public static final String EPISODE_SELECTED = "episode_selected";
    public static final String PODCAST_TITLE = "podcast_title";

    public static final String PREFS_NAME = "silkaudiolistenin_prefs";
    public static final String PREFS_ADSOFF = "silkaudiolistenin_adsoff";

    /**
     * Three groups of notification, play and stop strings, one group per media type; all nine
     * values differ.
     */
    public static final String RADIO_NOTIFICATION = "radio_notification";
    public static final String RADIO_PLAY = "radio_play";
    public static final String RADIO_STOP = "radio_stop";
    public static final String PODCAST_NOTIFICATION = "podcast_notification";
    public static final String PODCAST_PLAY = "podcast_play";
    public static final String PODCAST_STOP = "podcast_stop";
    public static final String BOOK_NOTIFICATION = "book_notification";
    public static final String BOOK_PLAY = "book_play";
    public static final String BOOK_STOP = "book_stop";
}
