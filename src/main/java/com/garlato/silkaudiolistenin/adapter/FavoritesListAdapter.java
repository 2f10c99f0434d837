/*
 * Reuses StationsListAdapter's rows by wrapping the FavoritesListClickListener in a
 * StationListClickListener. Play and share pass straight through, while the row's favourite
 * button, which calls the add callback, is routed to stationListRemoveFavsClick.
 */
package com.garlato.silkaudiolistenin.adapter;

import android.content.Context;

import com.garlato.silkaudiolistenin.listener.FavoritesListClickListener;
import com.garlato.silkaudiolistenin.listener.StationListClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Favourite rows: the station row, whose favourite button removes the station here.
 */
public class FavoritesListAdapter extends StationsListAdapter {

    public FavoritesListAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource,
                                String[] from, int[] to, final FavoritesListClickListener listener) {
        super(context, data, resource, from, to, new StationListClickListener() {
            @Override
            public void stationListPlayClick(int position) {
                listener.stationListPlayClick(position);
            }

            @Override
            public void stationListAddFavsClick(int position) {
                // The position indexes the favourites data given to this adapter, not the full
                // station list, so the listener must look it up there.
                listener.stationListRemoveFavsClick(position);
            }

            @Override
            public void stationListShareClick(int position) {
                listener.stationListShareClick(position);
            }
        });
    }
}
