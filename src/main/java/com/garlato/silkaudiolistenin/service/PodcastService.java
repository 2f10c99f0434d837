/*
 * Runs playback as a playlistcore BasePlaylistService: it plays AudioItems through an ExoMedia
 * audio player wrapped in AudioApi and takes its playlist from the manager held by MyApplication,
 * which in turn names this class as its service. The lifecycle and media-event overrides only pass
 * through to the base class. The notification and remote-view artwork hooks return null or do
 * nothing, and both icon hooks supply the launcher icon.
 */
package com.garlato.silkaudiolistenin.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.playlistcore.api.AudioPlayerApi;
import com.devbrackets.android.playlistcore.service.BasePlaylistService;
import com.garlato.silkaudiolistenin.MyApplication;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.model.AudioItem;

public class PodcastService extends BasePlaylistService<AudioItem, PodcastPlaylistManager> {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onServiceCreate() {
        super.onServiceCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onMediaStopped(AudioItem currentItem) {
        super.onMediaStopped(currentItem);
    }

    @Override
    protected void onMediaPlaybackStarted(AudioItem currentItem, long position, long duration) {
        super.onMediaPlaybackStarted(currentItem, position, duration);
    }

    @Override
    protected void onMediaPlaybackEnded() {
        super.onMediaPlaybackEnded();
    }

    @Override
    protected AudioPlayerApi getNewAudioPlayer() {
        // A new player is built on the application context each time the base class asks for one,
        // and is handed over wrapped in AudioApi.
        EMAudioPlayer player = new EMAudioPlayer(getApplicationContext());
        return new AudioApi(player);
    }

    @Override
    protected PodcastPlaylistManager getPlaylistManager() {
        // Returns the shared manager from MyApplication, so the service and the rest of the app
        // work on the same playlist.
        return MyApplication.getsPlaylistManager();
    }

    @Override
    protected void performOnMediaCompletion() {
        // When an item finishes, playback advances to the next one, and the inherited
        // immediatelyPause flag is cleared afterwards.
        performNext();
        immediatelyPause = false;
    }

    @Override
    protected float getAudioDuckVolume() {
        // Returning 0 as the duck volume means playback is fully silenced rather than lowered
        // while it is ducked.
        return 0;
    }

    @Override
    protected Bitmap getDefaultLargeNotificationImage() {
        return null;
    }

    @Override
    protected Bitmap getDefaultLargeNotificationSecondaryImage() {
        return null;
    }

    @Override
    public Bitmap getLargeNotificationImage() {
        return null;
    }

    @Override
    protected PendingIntent getNotificationClickPendingIntent() {
        return null;
    }

    @Override
    protected int getNotificationIconRes() {
        // The launcher icon doubles as the small notification icon.
        return R.mipmap.ic_launcher;
    }

    @Override
    protected int getNotificationId() {
        // A foreground notification needs a non-zero id; 1 is the player screen's own notification.
        return 2;
    }

    @Override
    protected Bitmap getRemoteViewArtwork() {
        return null;
    }

    @Override
    protected int getRemoteViewIconRes() {
        return R.mipmap.ic_launcher;
    }

    @Override
    protected void updateLargeNotificationImage(int size, AudioItem currentItem) {
        //Perform loading/updating of the large notification image here
    }

    @Override
    protected void updateRemoteViewArtwork(AudioItem currentItem) {
        //Update the RemoteViews albumArt image here
    }
}
