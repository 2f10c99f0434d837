/*
 * Creates one application reference and one PodcastPlaylistManager in onCreate and hands both out
 * through static getters. Before onCreate has run, getsApplication and getsPlaylistManager return
 * null and getContext throws a NullPointerException.
 */
package com.garlato.silkaudiolistenin;

import android.app.Application;
import android.content.Context;

import com.garlato.silkaudiolistenin.service.PodcastPlaylistManager;

/**
 * Holds the application and the one podcast playlist manager that PodcastService and the player
 * screen share.
 */
public class MyApplication extends Application {

    private static MyApplication sApplication;
    private static PodcastPlaylistManager sPlaylistManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because Application.onCreate runs before any activity, service or receiver of
        // the process is created and can call these getters.
        sApplication = this;
        sPlaylistManager = new PodcastPlaylistManager();
    }

    public static MyApplication getsApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication.getApplicationContext();
    }

    public static PodcastPlaylistManager getsPlaylistManager() {
        return sPlaylistManager;
    }
}
