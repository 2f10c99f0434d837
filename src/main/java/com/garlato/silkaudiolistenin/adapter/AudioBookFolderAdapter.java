/*
 * Lists audiobook folders in bookplay_item rows. Each folder is one AudioFiles entry whose album
 * serves as the folder name, shown with that entry's embedded cover art or a folder icon. Taps on
 * a row or its play button hand the folder name to an AudioBookFolderClickListener. Cover art is
 * read synchronously during each bind.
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
import com.garlato.silkaudiolistenin.listener.AudioBookFolderClickListener;
import com.garlato.silkaudiolistenin.model.AudioFiles;

import java.util.ArrayList;

public class AudioBookFolderAdapter extends RecyclerView.Adapter<AudioBookFolderAdapter.MyHolder>{

    private ArrayList<AudioFiles> audioFolders;
    private Context mContext;
    /**
     * Static, so all instances share one listener and each constructor call replaces it.
     */
    private static AudioBookFolderClickListener folderRecyclerViewClickListener;
    /**
     * Holds only the most recently inflated row; each holder keeps its own view reference.
     */
    View v;

    public AudioBookFolderAdapter(Context mContext, ArrayList<AudioFiles> mFiles, AudioBookFolderClickListener folderRecyclerViewPlayClickListener) {
        this.mContext = mContext;
        this.audioFolders = mFiles;
        folderRecyclerViewClickListener = folderRecyclerViewPlayClickListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        v = LayoutInflater.from(mContext).inflate(R.layout.bookplay_item, viewGroup, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        // Captured as final so both click handlers report the name seen at bind time.
        final String folderName = audioFolders.get(i).getAlbum();
        myHolder.folderName.setText(folderName);
        // The art of this single entry's file stands in for the whole folder.
        byte[] image = getAlbumArt(audioFolders.get(i).getPath());
        if (image != null) {//if the image is not extracted , then it will show the default image
            Glide.with(mContext).asBitmap().load(image).into(myHolder.folderImage);
        } else {
            Glide.with(mContext).load(R.drawable.ic_audio_folder).into(myHolder.folderImage);
        }
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderRecyclerViewClickListener.bookFolderItemClick(folderName);
            }
        });

        myHolder.folderPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the row tap above, this one goes to bookFolderPlayClick.
                folderRecyclerViewClickListener.bookFolderPlayClick(folderName);
            }
        });

    }

    @Override
    public int getItemCount() {
        return audioFolders.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView folderImage;
        TextView folderName;
        ImageButton folderPlay;
        public MyHolder(View itemView) {
            super(itemView);
            folderImage = itemView.findViewById(R.id.image_book);
            folderName = itemView.findViewById(R.id.book_name);
            folderPlay = itemView.findViewById(R.id.button_play);
        }
    }

    /**
     * Ignores a setDataSource failure and still asks for the picture, which is null when none is
     * found; an exception from release is rethrown unchecked.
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
        // The erased cast rethrows the original throwable as is; the RuntimeException return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
