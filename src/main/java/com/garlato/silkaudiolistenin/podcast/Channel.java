package com.garlato.silkaudiolistenin.podcast;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The feed's channel: its header (title, itunes:author, description, images) and its episodes.
 * Simple XML matches elements by local name, so a feed's itunes:title, googleplay:author or
 * googleplay:description counts as a second title, author or description: each is read as a
 * list and the first one is used (an empty element adds none).
 */
@Root(name = "channel", strict = false)
public class Channel {

    @ElementList(entry = "title", inline = true, required = false)
    private List<String> title;

    @ElementList(entry = "author", inline = true, required = false)
    private List<String> author;

    @ElementList(entry = "description", inline = true, required = false)
    private List<String> description;

    @ElementList(entry = "image", inline = true, required = false)
    private List<Image> images;

    @ElementList(entry = "item", inline = true, required = false)
    private List<Item> itemList;

    public String getTitle() {
        return first(title);
    }

    public String getAuthor() {
        return first(author);
    }

    public String getDescription() {
        return first(description);
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    /**
     * The first of an element's values, or null when the feed has none.
     */
    static String first(List<String> values) {
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }
}
