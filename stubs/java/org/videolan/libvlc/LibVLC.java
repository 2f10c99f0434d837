// Stand-in for org.videolan.libvlc's LibVLC: the native library can't load on the JVM, so this
// instance only stands for an open engine that players and media are created against.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
