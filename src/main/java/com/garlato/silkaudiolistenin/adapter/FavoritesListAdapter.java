package com.garlato.silkaudiolistenin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.listener.FavoritesListClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Favourite rows: play, remove from favourites and share report the row's position.
 */
public class FavoritesListAdapter extends SimpleAdapter {

    private final FavoritesListClickListener listener;

    public FavoritesListAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource,
                                String[] from, int[] to, FavoritesListClickListener listener) {
        super(context, data, resource, from, to);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.button_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.stationListPlayClick(position);
            }
        });
        view.findViewById(R.id.button_favs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.stationListRemoveFavsClick(position);
            }
        });
        view.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.stationListShareClick(position);
            }
        });
        return view;
    }
}
