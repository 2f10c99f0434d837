/*
 * Callbacks for a station row: play, add to favorites, or share by position.
 */
package com.garlato.silkaudiolistenin.listener;

public interface StationListClickListener {
    void stationListPlayClick(int position);

    void stationListAddFavsClick(int position);

    void stationListShareClick(int position);
}
