package com.garlato.silkaudiolistenin.podcast;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root of a podcast RSS feed, read by RssInterface with Simple XML.
 */
@Root(name = "rss", strict = false)
public class Feed {

    @Element(name = "channel", required = false)
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
