package com.garlato.silkaudiolistenin.podcast;

import java.util.ArrayList;

/**
 * The iTunes search answer: its list of podcasts (ApiInterface).
 */
public class Results {

    private ArrayList<Podcast> results;

    public ArrayList<Podcast> getResults() {
        return results;
    }
}
