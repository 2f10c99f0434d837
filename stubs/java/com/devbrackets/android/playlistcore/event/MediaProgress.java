// Stand-in for PlaylistCore's MediaProgress: one progress report of the playing item, in
// milliseconds, with the buffered part as a percentage.
package com.devbrackets.android.playlistcore.event;

public class MediaProgress {

    private final long position;
    private final int bufferPercent;
    private final long duration;

    public MediaProgress(long position, int bufferPercent, long duration) {
        this.position = position;
        this.bufferPercent = bufferPercent;
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The buffered part as a fraction from 0 to 1.
     */
    public float getBufferPercentFloat() {
        return Math.max(0, Math.min(bufferPercent, 100)) / 100f;
    }
}
