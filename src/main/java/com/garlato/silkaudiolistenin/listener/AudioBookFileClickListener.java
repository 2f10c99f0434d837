package com.garlato.silkaudiolistenin.listener;

/**
 * Callbacks for an audiobook file row; both receive its display name and path.
 */
public interface AudioBookFileClickListener {
    void bookFileItemClick(String name, String path);
    void bookFilePlayClick(String name, String path);
}
