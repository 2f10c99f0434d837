package com.garlato.silkaudiolistenin.podcast;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A channel image; itunes:image carries no url element, so its url stays null.
 */
@Root(name = "image", strict = false)
public class Image {

    @Element(name = "url", required = false)
    private String url;

    public String getUrl() {
        return url;
    }
}
