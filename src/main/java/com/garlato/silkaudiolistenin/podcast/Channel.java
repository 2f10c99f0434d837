package com.garlato.silkaudiolistenin.podcast;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The feed's channel: its header (title, itunes:author, description, images) and its episodes.
 */
@Root(name = "channel", strict = false)
public class Channel {

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "author", required = false)
    private String author;

    @Element(name = "description", required = false)
    private String description;

    @ElementList(entry = "image", inline = true, required = false)
    private List<Image> images;

    @ElementList(entry = "item", inline = true, required = false)
    private List<Item> itemList;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Item> getItemList() {
        return itemList;
    }
}
