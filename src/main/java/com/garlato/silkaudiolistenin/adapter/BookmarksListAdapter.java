/*
 * Binds a list of Bookmark objects to recycler rows inflated from bookmark_item, each showing the
 * bookmark's title and time. A row tap and a remove-button tap each forward the row's adapter
 * position to a different BookmarkListItemClickListener method, which maps it back to a bookmark.
 */
package com.garlato.silkaudiolistenin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.listener.BookmarkListItemClickListener;
import com.garlato.silkaudiolistenin.model.Bookmark;

import java.util.ArrayList;

/**
 * Rows of the bookmarks dialog: name and time; a tap opens the bookmark, the button removes it.
 */
public class BookmarksListAdapter extends RecyclerView.Adapter<BookmarksListAdapter.MyViewHolder> {

    private final Context context;
    /**
     * The caller's list itself, since the constructor does not copy it; counts and bindings read
     * it live, so a removal shows only after the adapter is notified.
     */
    private final ArrayList<Bookmark> bookmarks;
    private final BookmarkListItemClickListener listener;

    public BookmarksListAdapter(Context context, ArrayList<Bookmark> bookmarks, BookmarkListItemClickListener listener) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's width and height params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.bookmark_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bookmarkName.setText(bookmarks.get(position).getBookmarkTitle());
        holder.bookmarkTime.setText(bookmarks.get(position).getBookmarkTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind, so a row that
                // moved since binding reports its current index; during removal it is
                // RecyclerView.NO_POSITION (-1), passed on unchanged.
                listener.bookmarkListItemClick(holder.getAdapterPosition());
            }
        });
        holder.buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.bookmarkRemoveClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bookmarkName, bookmarkTime;
        ImageButton buttonRemove;

        public MyViewHolder(View itemView) {
            super(itemView);
            bookmarkName = itemView.findViewById(R.id.bookmark_name);
            bookmarkTime = itemView.findViewById(R.id.bookmark_time);
            buttonRemove = itemView.findViewById(R.id.button_remove);
        }
    }
}
