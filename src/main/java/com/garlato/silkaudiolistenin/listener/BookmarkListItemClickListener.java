/*
 * Callbacks for a bookmark row, opening or removing it by list position.
 */
package com.garlato.silkaudiolistenin.listener;

public interface BookmarkListItemClickListener {
    void bookmarkListItemClick(int position);

    void bookmarkRemoveClick(int position);
}
