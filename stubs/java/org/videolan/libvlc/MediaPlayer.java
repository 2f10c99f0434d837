// Stand-in for org.videolan.libvlc's MediaPlayer: a native player can't load on the JVM; keeps the
// playing state and sends events. Nothing is streamed. Events are sent at once, on the caller's
// thread.
package org.videolan.libvlc;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private EventListener eventListener;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setMedia(Media media) {
        // Nothing is streamed, so the media is not kept.
    }

    public void play() {
        playing = true;
        sendEvent(Event.Playing);
    }

    public void stop() {
        playing = false;
        sendEvent(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
        eventListener = null;
    }

    private void sendEvent(int type) {
        if (eventListener != null) {
            eventListener.onEvent(new Event(type));
        }
    }
}
