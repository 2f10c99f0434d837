/*
 * Binds a list of AudioFiles to book_item rows showing title, artist and embedded cover art, and
 * forwards row taps and popup-menu choices to an AudioBookPlayClickListener by adapter position.
 * Cover art is read synchronously from each file's tags during binding, with a generic icon when
 * the file is absent or has no picture. updatePositionBack marks one row as focused; from its
 * first call on, every bind paints that row blue and every other row transparent.
 */
package com.garlato.silkaudiolistenin.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.listener.AudioBookPlayClickListener;
import com.garlato.silkaudiolistenin.model.AudioFiles;

import java.io.File;
import java.util.ArrayList;

public class AudioBookAdapter extends RecyclerView.Adapter<AudioBookAdapter.MyViewHolder> {
    /**
     * Position of the highlighted row; -1 means none yet.
     */
    private int focusPosition = -1;
    private int lastPosition = -1;
    /**
     * Stays false until updatePositionBack runs, so earlier binds leave row backgrounds untouched.
     */
    private boolean isBackChanged = false;
    private ArrayList<AudioFiles> audioFiles;
    private Context context;
    /**
     * Static, so all instances share one listener and each constructor call replaces it.
     */
    private static AudioBookPlayClickListener bookRecyclerViewClickListener;

    public AudioBookAdapter(Context context, ArrayList<AudioFiles> audioFiles,
                            AudioBookPlayClickListener bookRecyclerViewPlayClickListener) {
        this.audioFiles = audioFiles;
        this.context = context;
        bookRecyclerViewClickListener = bookRecyclerViewPlayClickListener;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.book_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.bookName.setText(audioFiles.get(position).getTitle());
        holder.artistName.setText(audioFiles.get(position).getArtist());
        String currentPath = audioFiles.get(position).getPath();
        File currentFile = new File(currentPath);
        if (currentFile.exists()) {//this will check the path of the current file
            byte[] image = getAlbumArt(audioFiles.get(position).getPath());
            if (image != null) {//if the image is not extracted , then it will show the default image
                Glide.with(context).asBitmap().load(image).into(holder.bookImage);
            } else {
                Glide.with(context).load(R.drawable.ic_audio_file).into(holder.bookImage);
            }
        } else {
            Glide.with(context).load(R.drawable.ic_audio_file).into(holder.bookImage);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                bookRecyclerViewClickListener.audioBookPlayItemClick(position);
            }
        });
        holder.bookMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater().inflate(R.menu.audiobook_popup, popupMenu.getMenu());
                popupMenu.show();
                // The listener is attached after show(), but menu clicks are delivered later on
                // the same thread, so none are missed.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();
                            if (itemId == R.id.play) {
                                bookRecyclerViewClickListener.audioBookPlayClick(position);
                                return true;
                            }
                            if (itemId == R.id.remove) {
                                bookRecyclerViewClickListener.audioBookRemoveClick(position);
                                return true;
                            }
                            // Share, and any unknown item, reach the final return true, so every
                            // click counts as handled.
                            if (itemId == R.id.share) {
                                bookRecyclerViewClickListener.audioBookShareClick(position);
                            }
                        return true;
                    }
                });

            }
        });

        if (isBackChanged) {
            // Example: after updatePositionBack(5), binding row 5 gives colorBlue_50 and binding
            // row 2 gives transparent.
            int backColor = (position == focusPosition) ? R.color.colorBlue_50 : R.color.colorTransparent;
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, backColor));
        }
    }

    @Override
    public int getItemCount() {
        return audioFiles.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        ImageView bookImage, bookMarker;
        TextView bookName, artistName;
        LinearLayout llCard;
        ImageButton bookMenu;

        public MyViewHolder(View itemView) {
            super(itemView);
            llCard = itemView.findViewById(R.id.ll_card);
            bookImage = itemView.findViewById(R.id.image_book);
            bookMarker = itemView.findViewById(R.id.image_marker);
            // Hidden once per holder; nothing in this adapter shows it again.
            bookMarker.setVisibility(View.INVISIBLE);
            bookName = itemView.findViewById(R.id.book_name);
            artistName = itemView.findViewById(R.id.artist_name);
            bookMenu = itemView.findViewById(R.id.button_menu);
        }

    }

    /**
     * A failed setDataSource is swallowed and getEmbeddedPicture still runs, giving null when
     * there is no picture. An exception from release is rethrown unchecked through sneakyThrow.
     */
    private byte[] getAlbumArt(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
        } catch (RuntimeException ignored) {

        }
        byte[] image = retriever.getEmbeddedPicture();
        try {
            retriever.release();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return image;
    }

    /**
     * Rebinds only the old and new focused rows. Example: with focus at 2, calling with 5 sets
     * lastPosition 2 and focusPosition 5, so rows 2 and 5 rebind and swap colours.
     */
    public void updatePositionBack(int newPosition) {
        isBackChanged = true;
        lastPosition = focusPosition;
        focusPosition = newPosition;
        notifyItemChanged(lastPosition);
        notifyItemChanged(focusPosition);
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged; the RuntimeException
        // return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
