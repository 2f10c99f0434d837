package com.garlato.silkaudiolistenin.podcast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One episode of a feed. Read from the RSS item with Simple XML and stored with Gson by
 * PodcastPrefs.
 */
@Root(name = "item", strict = false)
public class Item {

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "description", required = false)
    private String description;

    @Element(name = "enclosure", required = false)
    private Enclosure enclosure;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The episode's media URL, from the enclosure; null when the item has none.
     */
    public String getMediaUrl() {
        return enclosure != null ? enclosure.url : null;
    }

    @Root(name = "enclosure", strict = false)
    public static class Enclosure {
        @Attribute(name = "url", required = false)
        private String url;
    }
}
