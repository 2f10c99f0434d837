/*
 * Holds the fields of one iTunes search result, which Gson fills by reflection. writeToParcel and
 * the Parcel constructor handle the fields in the same order, so a Podcast can travel between
 * screens in an Intent.
 */
package com.garlato.silkaudiolistenin.podcast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One podcast of the iTunes search results, read with Gson and passed between screens as a
 * Parcelable.
 */
public class Podcast implements Parcelable {

    /**
     * Gson matches these field names to the JSON keys of the search response, so renaming a field
     * leaves it unset.
     */
    private long collectionId;
    private String trackName;
    private String artistName;
    private String collectionName;
    private String feedUrl;
    private String artworkUrl600;
    private String primaryGenreName;

    /**
     * Reads in exactly the order writeToParcel writes: one long, then six strings. Adding or
     * moving a field in only one of the two shifts every later value.
     */
    protected Podcast(Parcel in) {
        collectionId = in.readLong();
        trackName = in.readString();
        artistName = in.readString();
        collectionName = in.readString();
        feedUrl = in.readString();
        artworkUrl600 = in.readString();
        primaryGenreName = in.readString();
    }

    /**
     * Parcel finds this by its public static name CREATOR when rebuilding a Podcast, so it must
     * keep that name.
     */
    public static final Creator<Podcast> CREATOR = new Creator<Podcast>() {
        @Override
        public Podcast createFromParcel(Parcel in) {
            return new Podcast(in);
        }

        @Override
        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because a Podcast holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(collectionId);
        dest.writeString(trackName);
        dest.writeString(artistName);
        dest.writeString(collectionName);
        dest.writeString(feedUrl);
        dest.writeString(artworkUrl600);
        dest.writeString(primaryGenreName);
    }

    public long getCollectionId() {
        return collectionId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public String getArtworkUrl600() {
        return artworkUrl600;
    }

    public String getPrimaryGenreName() {
        return primaryGenreName;
    }
}
