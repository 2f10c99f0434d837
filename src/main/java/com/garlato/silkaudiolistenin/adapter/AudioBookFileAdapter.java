/*
 * Shows one bookplay_item row per AudioFiles entry with its title and embedded cover art. Taps on
 * the row or its play button go to an AudioBookFileClickListener as the entry's album and title,
 * not its position. updateList swaps in a new list and rebinds every row. Cover art is read
 * synchronously during each bind.
 */
package com.garlato.silkaudiolistenin.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.listener.AudioBookFileClickListener;
import com.garlato.silkaudiolistenin.model.AudioFiles;

import java.util.ArrayList;

public class AudioBookFileAdapter extends RecyclerView.Adapter<AudioBookFileAdapter.MyViewHolder> {
    private ArrayList<AudioFiles> audioFiles;
    private Context mContext;
    /**
     * Static, so all instances share one listener and each constructor call replaces it.
     */
    private static AudioBookFileClickListener fileRecyclerViewClickListener;

    public AudioBookFileAdapter(Context context, ArrayList<AudioFiles> audioFiles, AudioBookFileClickListener fileRecyclerViewPlayClickListener) {
        this.audioFiles = audioFiles;
        this.mContext = context;
        fileRecyclerViewClickListener = fileRecyclerViewPlayClickListener;
    }


    @Override
    public AudioBookFileAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.bookplay_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AudioBookFileAdapter.MyViewHolder holder, final int position) {
        // Captured as finals so the click handlers report the values seen when this row was bound.
        final String folderName = audioFiles.get(position).getAlbum();
        final String fileName = audioFiles.get(position).getTitle();

        holder.bookName.setText(fileName);

        // No file-existence check here; a missing path makes setDataSource fail inside
        // getAlbumArt, which yields null and the default icon.
        byte[] image = getAlbumArt(audioFiles.get(position).getPath());
        if (image != null) {//if the image is not extracted , then it will show the default image
            Glide.with(mContext).asBitmap().load(image).into(holder.bookImage);
        } else {
            Glide.with(mContext).load(R.drawable.ic_audio_file).into(holder.bookImage);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row tap and play button pass the same album and title, and only the listener
                // method differs.
                fileRecyclerViewClickListener.bookFileItemClick(folderName, fileName);
            }
        });

        holder.bookPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileRecyclerViewClickListener.bookFilePlayClick(folderName, fileName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioFiles.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView bookImage;
        TextView bookName;
        ImageButton bookPlay;

        public MyViewHolder(View itemView) {
            super(itemView);
            bookImage = itemView.findViewById(R.id.image_book);
            bookName = itemView.findViewById(R.id.book_name);
            bookPlay = itemView.findViewById(R.id.button_play);
        }
    }

    /**
     * Keeps the given list itself rather than a copy, and notifyDataSetChanged makes every visible
     * row rebind.
     */
    public void updateList(ArrayList<AudioFiles> newList) {
        audioFiles = newList;
        notifyDataSetChanged();
    }

    /**
     * A setDataSource failure is ignored and the lookup still runs, returning null without a
     * picture; an exception from release is rethrown unchecked.
     */
    private byte[] getAlbumArt(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
        } catch (RuntimeException ex) {

        }
        byte[] image = retriever.getEmbeddedPicture();
        try {
            retriever.release();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return image;
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the original throwable through unchanged; the return type exists
        // only so callers can write throw.
        throw (T) thrown;
    }
}
