/*
 * Keeps two lists of radio stations, recent history and favorites, each station a string map,
 * saved as Gson JSON in the calling Activity's own private preferences. Because
 * Activity.getPreferences is keyed by the activity class, the lists read depend on which Activity
 * is passed. Adding moves the station to the front and keeps at most MAX_ITEMS entries, so both
 * lists run newest first.
 */
package com.garlato.silkaudiolistenin.model;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class RadioPrefs {

    protected static final String PREFS_FAVORITES = "silkaudiolistenin_radiofavorites";
    protected static final String PREFS_HISTORY = "silkaudiolistenin_radiohistory";
    /**
     * Cap applied to both history and favorites when adding.
     */
    protected static final int MAX_ITEMS = 32;

    /**
     * Empty list when no history has been saved.
     */
    public static ArrayList<HashMap<String, String>> retrieveLastPlayed(Activity activity) {
        Gson gson = new Gson();
        SharedPreferences sharepreferences = activity.getPreferences(Activity.MODE_PRIVATE);
        ArrayList<HashMap<String, String>> stations = new ArrayList<>();
        String response = sharepreferences.getString(PREFS_HISTORY, null);
        if (response != null) {
            stations = (gson.fromJson(response, new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType()));
        }
        return stations;
    }

    public static void addNewPlayedRadio(Activity activity, HashMap<String, String> item) {
        Gson gson = new Gson();
        SharedPreferences sharepreferences = activity.getPreferences(Activity.MODE_PRIVATE);
        ArrayList<HashMap<String, String>> stations = retrieveLastPlayed(activity);
        // HashMap equality compares contents, so this loop drops every stored copy with the same
        // keys and values before the station is put back at the front.
        while (stations.remove(item)) { }
        stations.add(0, item);
        // For example, a new station added to a full list of 32 makes 33, and clearing from index
        // 32 drops the one oldest entry; re-adding a station already listed never needs trimming.
        if (stations.size() > MAX_ITEMS) {
            stations.subList(MAX_ITEMS, stations.size()).clear();
        }
        String response = gson.toJson(stations);
        SharedPreferences.Editor editor = sharepreferences.edit();
        editor.putString(PREFS_HISTORY, response).apply();
    }

    public static void clearHistoryList(Activity activity) {
        SharedPreferences sharepreferences = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharepreferences.edit();
        editor.remove(PREFS_HISTORY).apply();
    }

    public static ArrayList<HashMap<String, String>> loadFavoriteStations(Activity activity) {
        Gson gson = new Gson();
        SharedPreferences sharepreferences = activity.getPreferences(Activity.MODE_PRIVATE);
        ArrayList<HashMap<String, String>> stations = new ArrayList<>();
        String response = sharepreferences.getString(PREFS_FAVORITES, null);
        if (response != null) {
            stations = (gson.fromJson(response, new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType()));
        }
        return stations;
    }

    /**
     * Same move-to-front and cap as addNewPlayedRadio, so favoriting an existing station only
     * moves it to the top.
     */
    public static void addToFavsList(Activity activity, HashMap<String, String> station) {
        Gson gson = new Gson();
        SharedPreferences sharepreferences = activity.getPreferences(Activity.MODE_PRIVATE);
        ArrayList<HashMap<String, String>> stations = loadFavoriteStations(activity);
        while (stations.remove(station)) { }
        stations.add(0, station);
        if (stations.size() > MAX_ITEMS) {
            stations.subList(MAX_ITEMS, stations.size()).clear();
        }
        String response = gson.toJson(stations);
        SharedPreferences.Editor editor = sharepreferences.edit();
        editor.putString(PREFS_FAVORITES, response).apply();
    }

    public static void removeFromFavsList(Activity activity, HashMap<String, String> station) {
        Gson gson = new Gson();
        SharedPreferences sharepreferences = activity.getPreferences(Activity.MODE_PRIVATE);
        ArrayList<HashMap<String, String>> stations = loadFavoriteStations(activity);
        // Removes only the first matching map; a station absent from the list leaves it unchanged,
        // but the list is still written back.
        stations.remove(station);
        String response = gson.toJson(stations);
        SharedPreferences.Editor editor = sharepreferences.edit();
        editor.putString(PREFS_FAVORITES, response).apply();
    }

    /**
     * Deletes the key, so loadFavoriteStations then returns an empty list.
     */
    public static void clearFavsList(Activity activity) {
        SharedPreferences sharepreferences = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharepreferences.edit();
        editor.remove(PREFS_FAVORITES).apply();
    }
}
