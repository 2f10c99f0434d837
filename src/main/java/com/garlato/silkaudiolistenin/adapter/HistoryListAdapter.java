package com.garlato.silkaudiolistenin.adapter;

import android.content.Context;

import com.garlato.silkaudiolistenin.listener.StationListClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * History rows: the same buttons as the station list (play, add to favourites, share).
 */
public class HistoryListAdapter extends StationsListAdapter {

    public HistoryListAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource,
                              String[] from, int[] to, StationListClickListener listener) {
        super(context, data, resource, from, to, listener);
    }
}
