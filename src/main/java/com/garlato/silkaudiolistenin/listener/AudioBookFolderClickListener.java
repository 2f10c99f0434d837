package com.garlato.silkaudiolistenin.listener;

/**
 * Callbacks for an audiobook folder row, identified only by its album name.
 */
public interface AudioBookFolderClickListener {
    void bookFolderItemClick(String folderName);
    void bookFolderPlayClick(String folderName);
}
