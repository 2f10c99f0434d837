package com.garlato.silkaudiolistenin.itunes;

/**
 * A podcast genre of the iTunes search: its id, its shown name and its icon.
 */
public class ItunesGenre {

    private final int id;
    private final String name;
    private final int icon;

    public ItunesGenre(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
