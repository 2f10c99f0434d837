/*
 * Lists Podcast search results in recycler rows from podcast_item, showing track name, artist and
 * artwork loaded through PodUtils with Glide. A tap hands the Podcast object itself, not a
 * position, to PodcastItemClickListener, and a null list counts as empty.
 */
package com.garlato.silkaudiolistenin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.listener.PodcastItemClickListener;
import com.garlato.silkaudiolistenin.podcast.Podcast;
import com.garlato.silkaudiolistenin.service.PodUtils;

import java.util.ArrayList;

/**
 * The podcasts of one genre: artwork, name and artist; a tap hands the podcast to the listener.
 */
public class PodcastGenreAdapter extends RecyclerView.Adapter<PodcastGenreAdapter.MyViewHolder> {

    private final ArrayList<Podcast> podcasts;
    private final PodcastItemClickListener listener;

    public PodcastGenreAdapter(ArrayList<Podcast> podcasts, PodcastItemClickListener listener) {
        this.podcasts = podcasts;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Captured for this bind; since the click listener is set again on every bind, a recycled
        // row always reports the podcast it now shows.
        final Podcast podcast = podcasts.get(position);
        holder.podcastName.setText(podcast.getTrackName());
        holder.podcastArtist.setText(podcast.getArtistName());
        // Null and empty URLs both fall back to the bundled podcast_no_image drawable. Every bind
        // therefore loads some image, so a recycled row does not keep the previous podcast's
        // picture.
        if (podcast.getArtworkUrl600() != null && !podcast.getArtworkUrl600().isEmpty()) {
            PodUtils.loadPreviewWithGlide(holder.itemView.getContext(), podcast.getArtworkUrl600(), holder.podcastImage);
        } else {
            PodUtils.loadPreviewWithGlide(holder.itemView.getContext(), R.drawable.podcast_no_image, holder.podcastImage);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.podcastItemClick(podcast);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException. onBindViewHolder is then
        // never called, so it needs no null check of its own.
        return podcasts == null ? 0 : podcasts.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView podcastImage;
        TextView podcastName, podcastArtist;

        public MyViewHolder(View itemView) {
            super(itemView);
            podcastImage = itemView.findViewById(R.id.podcast_image);
            podcastName = itemView.findViewById(R.id.podcast_name);
            podcastArtist = itemView.findViewById(R.id.podcast_artist);
        }
    }
}
