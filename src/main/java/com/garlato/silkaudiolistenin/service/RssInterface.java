package com.garlato.silkaudiolistenin.service;

import com.garlato.silkaudiolistenin.podcast.Feed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface RssInterface {
   /**
    * The full feed URL is given per call and overrides the base URL.
    */
   @GET
    Call<Feed> getItems(@Url String url);
}
