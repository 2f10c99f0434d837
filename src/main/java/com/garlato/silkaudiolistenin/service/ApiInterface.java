/*
 * Retrofit interface whose one call sends a GET to search with term, genreId, limit and sort as
 * query parameters and parses the reply into Results.
 */
package com.garlato.silkaudiolistenin.service;

import com.garlato.silkaudiolistenin.podcast.Results;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("search?")
    Call<Results> getGenrePodcasts(@Query("term") String term,
                                   @Query("genreId") int genreId,
                                   @Query("limit") int limit,
                                   @Query("sort") String sort);
}
