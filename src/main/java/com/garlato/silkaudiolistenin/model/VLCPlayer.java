/*
 * Plays one network radio stream at a time through LibVLC, with all state held in static fields so
 * any caller controls the same player. playStream tears down the previous player, builds a new
 * LibVLC and MediaPlayer for the station's "stream" URL and starts it; play, pause and
 * switchPlayPause then act on that player until stop releases it.
 */
package com.garlato.silkaudiolistenin.model;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VLCPlayer {

    protected static MediaPlayer mediaPlayer;
    protected static LibVLC libVLC;
    protected static Media media_object;
    protected static HashMap<String, String> radio;
    protected static Activity activity;

    public static void playStream(final Activity act, final HashMap<String, String> station) {
        // Releases any earlier player first so only one stream plays.
        stop();
        activity = act;
        radio = station;
        libVLC = new LibVLC(act);
        mediaPlayer = new MediaPlayer(libVLC);
        if(radio != null && mediaPlayer != null) {
            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    switch (event.type) {
                        case MediaPlayer.Event.Playing:
                            break;
                        case MediaPlayer.Event.Paused:
                            break;
                        case MediaPlayer.Event.Stopped:
                            break;
                        case MediaPlayer.Event.EndReached:
                            break;
                    }
                }
            });
            // The station map must hold a "stream" entry, parsed as the media URI.
            media_object = new Media(libVLC, Uri.parse(radio.get("stream")));
            mediaPlayer.setMedia(media_object);
            play();
        }
    }

    public static void play() {
        if(mediaPlayer == null) {
            return;
        }
        mediaPlayer.play();
    }

    public static void pause() {
        if(mediaPlayer == null) {
            return;
        }
        // Uses MediaPlayer.stop while keeping the player and media, so a later play starts the
        // stream again.
        mediaPlayer.stop();
    }

    public static void stop() {
        // Guard makes repeated stop calls do nothing after the first.
        if(mediaPlayer == null) {
            return;
        }
        media_object.release();
        mediaPlayer.stop();
        mediaPlayer.release();
        libVLC.release();
        mediaPlayer = null;
        radio = null;
        activity = null;
    }

    /**
     * Needs a station set by playStream and not yet cleared by stop.
     */
    public static String getRadioName() {
        return radio.get("name");
    }

    public static boolean isRadioPlaying() {
        if(mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    public static void switchPlayPause() {
        if(mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

}
