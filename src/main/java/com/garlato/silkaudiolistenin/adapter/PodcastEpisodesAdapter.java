/*
 * Shows a list of podcast Item episodes in recycler rows from episode_item, with each title passed
 * through PodUtils.htmlToStringParser before display. The whole row, the play button and the
 * playlist button each report the row's current adapter position to a different
 * PodcastEpisodeClickListener method. The listener then maps that position back to an episode.
 */
package com.garlato.silkaudiolistenin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.listener.PodcastEpisodeClickListener;
import com.garlato.silkaudiolistenin.podcast.Item;
import com.garlato.silkaudiolistenin.service.PodUtils;

import java.util.List;

/**
 * The episodes of a podcast: a tap or the play button opens the episode, the playlist button adds
 * it to the playlist; each reports the row's position.
 */
public class PodcastEpisodesAdapter extends RecyclerView.Adapter<PodcastEpisodesAdapter.MyViewHolder> {

    /**
     * Held by reference; the positions the listener receives index this same list, so it must not
     * be reordered or shrunk without notifying the adapter.
     */
    private final List<Item> items;
    private final PodcastEpisodeClickListener listener;

    public PodcastEpisodesAdapter(List<Item> items, PodcastEpisodeClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Feed titles can carry HTML markup, so they are turned into plain text first;
        // Item.getTitle is null for an item with no title element.
        holder.episodeName.setText(PodUtils.htmlToStringParser(items.get(position).getTitle()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured from onBindViewHolder, so inserts or
                // removals above the row still give its right index; it is NO_POSITION (-1) while
                // the row is being removed.
                listener.episodeItemClick(holder.getAdapterPosition());
            }
        });
        holder.buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.episodePlayClick(holder.getAdapterPosition());
            }
        });
        holder.buttonPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.episodePlayListClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView episodeName;
        ImageButton buttonPlay, buttonPlaylist;

        public MyViewHolder(View itemView) {
            super(itemView);
            episodeName = itemView.findViewById(R.id.episode_name);
            buttonPlay = itemView.findViewById(R.id.button_play);
            buttonPlaylist = itemView.findViewById(R.id.button_playlist);
        }
    }
}
