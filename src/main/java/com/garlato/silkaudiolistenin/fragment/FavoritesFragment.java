/*
 * Shows the favorite radio stations saved in RadioPrefs and forwards the actions on each row.
 * loadFavsList reads the saved list into favsList and binds each station's "name" to a row. The
 * adapter reports clicks by position, and that position is looked up in favsList. Play and remove
 * are passed to the callback set by setClickCallback and are skipped while none is set. Share
 * builds a text intent from the station's "stream" value and opens a chooser.
 */
package com.garlato.silkaudiolistenin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.RadioActivity;
import com.garlato.silkaudiolistenin.adapter.FavoritesListAdapter;
import com.garlato.silkaudiolistenin.listener.FavoritesListClickListener;
import com.garlato.silkaudiolistenin.model.RadioPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesFragment extends Fragment implements FavoritesListClickListener {
    /**
     * Taken in onCreate, which runs before onCreateView calls loadFavsList, the method that needs
     * it.
     */
    private Activity activity;
    private ListView stationsList;
    /**
     * The same list is passed to the adapter, so the positions it reports index straight into it.
     */
    private ArrayList<HashMap<String, String>> favsList;
    /**
     * Null until setClickCallback is called; play and remove clicks do nothing while it is null.
     */
    private RadioActivity.StationsListItem stationsListItem;

    /**
     * Life Cycle of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_history, container, false);
        stationsList = view.findViewById(R.id.list_history);
        loadFavsList();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The callback is checked when each click happens, so it can be set before or after the view
     * exists.
     */
    public void setClickCallback(RadioActivity.StationsListItem stationsListItem) {
        this.stationsListItem = stationsListItem;
    }

    // Load the saved list of favorite stations
    public void loadFavsList() {
        // Reads the favorites again on every call and builds a new adapter, so a later call shows
        // the current saved list.
        favsList = RadioPrefs.loadFavoriteStations(activity);
        String[] from = {"name"};
        int[] to = {R.id.station_name};
        // Together, from and to place each station's "name" value in the row's station_name view.
        FavoritesListAdapter favsAdapter = new FavoritesListAdapter(activity, favsList, R.layout.radio_list_item, from, to, this);
        stationsList.setAdapter(favsAdapter);
    }

    @Override
    public void stationListPlayClick(int position) {
        // The station that was clicked
        HashMap<String, String> item = favsList.get(position);
        // Without a callback the click is ignored.
        if (stationsListItem != null) {
            stationsListItem.stream(item);
        }
    }

    @Override
    public void stationListRemoveFavsClick(int position) {
        // The station that was clicked
        HashMap<String, String> item = favsList.get(position);
        // Remove the station from favorites
        if (this.stationsListItem != null) {
            // favsList is not changed here; the rows come from preferences again only when
            // loadFavsList runs.
            stationsListItem.removeFromFavs(item);
        }
    }

    @Override
    public void stationListShareClick(int position) {
        // The station that was clicked
        String stream = favsList.get(position).get("stream");
        // Create the share station link
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The station's stream address is sent as plain text, with the app name as subject, and
        // the chooser lets the user pick the receiving app.
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, stream);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }
}
