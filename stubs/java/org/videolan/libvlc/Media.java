// Stand-in for org.videolan.libvlc's Media: nothing is opened or streamed, so it holds nothing.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public Media(LibVLC libVLC, Uri uri) {
    }

    public void release() {
    }
}
