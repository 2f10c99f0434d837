/*
 * Shows the stations recently played, as saved in RadioPrefs, and forwards the actions on each
 * row. loadHistoryList reads that list into historyList and shows each station's "name" in a row.
 * Clicks come back from the adapter as positions into historyList. Play and add-to-favorites go to
 * the callback set by setClickCallback and are skipped while it is null. Share sends the station's
 * "stream" value through a chooser.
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
import com.garlato.silkaudiolistenin.adapter.HistoryListAdapter;
import com.garlato.silkaudiolistenin.listener.StationListClickListener;
import com.garlato.silkaudiolistenin.model.RadioPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryFragment extends Fragment implements StationListClickListener {
    private Activity activity;
    private ListView stationsList;
    /**
     * Given to the adapter as well, so an adapter position picks the matching station map here.
     */
    private ArrayList<HashMap<String, String>> historyList;
    /**
     * Set by setClickCallback; until then play and add-to-favorites clicks have no effect.
     */
    private RadioActivity.StationsListItem stationsListItem;

    /**
     * Life Cycle of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here because loadHistoryList, called from onCreateView, needs it and onCreate
        // runs first.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_history, container, false);
        stationsList = view.findViewById(R.id.list_history);
        loadHistoryList();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The callback is read only when a row is clicked, so setting it late still works for later
     * clicks.
     */
    public void setClickCallback(RadioActivity.StationsListItem stationsListItem) {
        this.stationsListItem = stationsListItem;
    }

    // Load the saved list of last played stations
    public void loadHistoryList() {
        // Each call reads the saved history again and sets a fresh adapter, replacing what the
        // list showed.
        historyList = RadioPrefs.retrieveLastPlayed(activity);
        String[] from = {"name"};
        int[] to = {R.id.station_name};
        // Each station's "name" value fills the row's station_name view, as from and to map it.
        HistoryListAdapter historyListAdapter = new HistoryListAdapter(activity, historyList, R.layout.radio_list_item, from, to, this);
        stationsList.setAdapter(historyListAdapter);
    }

    @Override
    public void stationListPlayClick(int position) {
        // The station that was clicked
        HashMap<String, String> item = historyList.get(position);
        // With no callback set, play does nothing.
        if (stationsListItem != null) {
            stationsListItem.stream(item);
        }
    }

    @Override
    public void stationListAddFavsClick(int position) {
        // The station that was clicked
        HashMap<String, String> item = historyList.get(position);
        // Save the station as a favorite
        if (this.stationsListItem != null) {
            // Adding to favorites is left to the callback; the history list itself stays as it
            // was.
            stationsListItem.addToFavs(item);
        }
    }

    @Override
    public void stationListShareClick(int position) {
        // The station that was clicked
        String stream = historyList.get(position).get("stream");
        // Create the share station link
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The stream address goes out as plain text under the app name, and the user picks the app
        // from a chooser.
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, stream);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }
}
