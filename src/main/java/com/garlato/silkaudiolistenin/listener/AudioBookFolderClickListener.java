package com.garlato.silkaudiolistenin.listener;

/**
 * Callbacks for an audiobook folder row, identified only by its path.
 */
public interface AudioBookFolderClickListener {
    void bookFolderItemClick(String path);
    void bookFolderPlayClick(String path);
}
