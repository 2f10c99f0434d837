package com.garlato.silkaudiolistenin.listener;

/**
 * Callbacks for an audiobook file row; both receive its album and its title.
 */
public interface AudioBookFileClickListener {
    void bookFileItemClick(String folderName, String fileName);
    void bookFilePlayClick(String folderName, String fileName);
}
