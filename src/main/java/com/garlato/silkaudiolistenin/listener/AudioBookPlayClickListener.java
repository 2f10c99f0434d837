/*
 * Callbacks for a row in an audiobook play list, each given the row position.
 */
package com.garlato.silkaudiolistenin.listener;

public interface AudioBookPlayClickListener {
    void audioBookPlayItemClick(int position);
    void audioBookPlayClick(int position);
    void audioBookRemoveClick(int position);
    void audioBookShareClick(int position);
}
