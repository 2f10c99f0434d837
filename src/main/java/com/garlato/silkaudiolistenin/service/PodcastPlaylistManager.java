/*
 * Ties the playlistcore list manager to AudioItem, taking the application instance from
 * MyApplication and naming PodcastService as the service it drives for playback.
 */
package com.garlato.silkaudiolistenin.service;

import android.app.Application;
import android.app.Service;

import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;
import com.garlato.silkaudiolistenin.MyApplication;
import com.garlato.silkaudiolistenin.model.AudioItem;

public class PodcastPlaylistManager extends ListPlaylistManager<AudioItem> {

    @Override
    protected Application getApplication() {
        return MyApplication.getsApplication();
    }

    @Override
    protected Class<? extends Service> getMediaServiceClass() {
        return PodcastService.class;
    }
}
