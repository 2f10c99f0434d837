/*
 * Callbacks for a favorite station row: play, remove from favorites, or share.
 */
package com.garlato.silkaudiolistenin.listener;

public interface FavoritesListClickListener {
    void stationListPlayClick(int position);

    void stationListRemoveFavsClick(int position);

    void stationListShareClick(int position);
}
