/*
 * Shows a fixed array of ItunesGenre entries as recycler rows from genre_item, each with the
 * genre's icon resource and name. A tap reports the row's current position together with the
 * genre's name to PodcastListItemClickListener.
 */
package com.garlato.silkaudiolistenin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.itunes.ItunesGenre;
import com.garlato.silkaudiolistenin.listener.PodcastListItemClickListener;

/**
 * The podcast genres: icon and name; a tap reports the row's position and the genre's name.
 */
public class PodcastListAdapter extends RecyclerView.Adapter<PodcastListAdapter.MyViewHolder> {

    private final ItunesGenre[] genres;
    private final PodcastListItemClickListener listener;

    public PodcastListAdapter(ItunesGenre[] genres, PodcastListItemClickListener listener) {
        this.genres = genres;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The name comes from the genre captured here, the position from getAdapterPosition at
        // click time; while the array's entries stay unchanged, both refer to the same genre.
        final ItunesGenre genre = genres[position];
        holder.genreName.setText(genre.getName());
        holder.genreIcon.setImageResource(genre.getIcon());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.podcastListItemClick(holder.getAdapterPosition(), genre.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The array must be non-null; there is no null check here as in PodcastGenreAdapter.
        return genres.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView genreIcon;
        TextView genreName;

        public MyViewHolder(View itemView) {
            super(itemView);
            genreIcon = itemView.findViewById(R.id.genre_icon);
            genreName = itemView.findViewById(R.id.genre_name);
        }
    }
}
