/*
 * Keeps two lists of podcast episodes, a history and a playlist, as Gson JSON strings under fixed
 * keys in the default shared preferences. Each add reads the whole list, appends and writes it all
 * back with apply, so the change is visible in memory at once and reaches disk later.
 */
package com.garlato.silkaudiolistenin.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlato.silkaudiolistenin.podcast.Item;

import java.util.ArrayList;

public class PodcastPrefs {

    public static final String PC_PLAYLIST = "silkaudiolistenin_podcastplaylist";
    public static final String PC_HISTORY = "silkaudiolistenin_podcasthistory";

    /**
     * Returns an empty list when nothing is stored, so callers can add without a null check.
     */
    public static ArrayList<Item> loadHistory(Context context, String key) {
        Gson gson = new Gson();
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<Item> playlist = new ArrayList<>();
        String response = share.getString(PC_HISTORY, null);
        if (response != null) {
            playlist = gson.fromJson(response, new TypeToken<ArrayList<Item>>() {
            }.getType());
        }
        return playlist;
    }

    /**
     * Appends to the end with no duplicate check or size limit; the same episode added twice
     * appears twice.
     */
    public static void addtoHistory(Context context, Item episode) {
        Gson gson = new Gson();
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<Item> history = loadHistory(context, PC_HISTORY);
        history.add(episode);
        share.edit().putString(PC_HISTORY, gson.toJson(history)).apply();
    }

    public static void clearHistory(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        share.edit().remove(PC_HISTORY).apply();
    }

    /**
     * Same JSON format and empty-list fallback as loadHistory, read from the playlist key.
     */
    public static ArrayList<Item> loadPlaylist(Context context, String key) {
        Gson gson = new Gson();
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<Item> playlist = new ArrayList<>();
        String response = share.getString(PC_PLAYLIST, null);
        if (response != null) {
            playlist = gson.fromJson(response, new TypeToken<ArrayList<Item>>() {
            }.getType());
        }
        return playlist;
    }

    /**
     * Appends in call order, so the stored playlist keeps episodes in the order they were added.
     */
    public static void addtoPlaylist(Context context, Item episode) {
        Gson gson = new Gson();
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<Item> playlist = loadPlaylist(context, PC_PLAYLIST);
        playlist.add(episode);
        share.edit().putString(PC_PLAYLIST, gson.toJson(playlist)).apply();
    }

    /**
     * Removing the key makes the next loadPlaylist return an empty list.
     */
    public static void clearPlaylist(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        share.edit().remove(PC_PLAYLIST).apply();
    }
}
