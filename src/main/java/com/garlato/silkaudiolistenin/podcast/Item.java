package com.garlato.silkaudiolistenin.podcast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * One episode of a feed. Read from the RSS item with Simple XML and stored with Gson by
 * PodcastPrefs. As in Channel, title and description are read as lists (an itunes:title is a
 * second title to Simple XML) and the first one is used.
 */
@Root(name = "item", strict = false)
public class Item {

    @ElementList(entry = "title", inline = true, required = false)
    private List<String> title;

    @ElementList(entry = "description", inline = true, required = false)
    private List<String> description;

    @Element(name = "enclosure", required = false)
    private Enclosure enclosure;

    public String getTitle() {
        return Channel.first(title);
    }

    public String getDescription() {
        return Channel.first(description);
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
