/*
 * Lists the podcasts of one genre passed in the intent, and on a click downloads that podcast's
 * RSS feed before opening its episodes. podcastItemClick checks connectivity and the feed URL,
 * then executeEpisodeQuery sends the request through a lazily built Retrofit client. On a usable
 * feed it stores the podcast and channel in EpisodesDataCache and starts EpisodesActivity, which
 * reads them from there. A banner ad is loaded unless ads are turned off in preferences, and the
 * lifecycle methods pause, resume and destroy it and cancel the pending feed download.
 */
package com.garlato.silkaudiolistenin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.adapter.PodcastGenreAdapter;
import com.garlato.silkaudiolistenin.listener.PodcastItemClickListener;
import com.garlato.silkaudiolistenin.model.MyPreferences;
import com.garlato.silkaudiolistenin.podcast.Channel;
import com.garlato.silkaudiolistenin.podcast.EpisodesDataCache;
import com.garlato.silkaudiolistenin.podcast.Feed;
import com.garlato.silkaudiolistenin.podcast.Podcast;
import com.garlato.silkaudiolistenin.service.PodUtils;
import com.garlato.silkaudiolistenin.service.RssInterface;
import com.garlato.silkaudiolistenin.utils.Constants;
import com.garlato.silkaudiolistenin.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class GenreActivity extends AppCompatActivity implements PodcastItemClickListener {
    private Context context = GenreActivity.this;
    private AdView adView;
    private ProgressBar progressBar;
    /**
     * Set in onCreate and read later by getClient for the base URL, so getClient must not run
     * before onCreate.
     */
    private MyPreferences myPreferences;
    private Retrofit retrofit;//for the retrofit
    private Call<Feed> feedCall;//the feed download, cancelled when the activity is destroyed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genre);

        myPreferences = new MyPreferences(context);
        LinearLayout linearLayout = findViewById(R.id.ll_main);
        linearLayout.setBackground(myPreferences.getBackground());


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // The genre name and the podcast list arrive as intent extras under
        // Constants.PODCAST_TITLE and Constants.PODCAST_LIST.
        String genre_title = getIntent().getStringExtra(Constants.PODCAST_TITLE);
        getSupportActionBar().setTitle(getString(R.string.genre) + ": " + genre_title);


        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<Podcast> podcastArrayList = getIntent().getParcelableArrayListExtra(Constants.PODCAST_LIST);
        // The adapter gets this activity as its listener, so a tapped row calls podcastItemClick.
        PodcastGenreAdapter podcastGenreAdapter = new PodcastGenreAdapter(podcastArrayList, this);
        recyclerView.setAdapter(podcastGenreAdapter);

        LinearLayout adContainer = findViewById(R.id.ll_ads_banner);
        // With ads off, adView stays null, and the null checks in onResume, onPause and onDestroy
        // depend on that.
        if (myPreferences.isAdsOff()) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            // The Mobile Ads SDK is initialized before the banner request is built and loaded.
            MobileAds.initialize(this);
            adView = findViewById(R.id.adView_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Builds the Retrofit instance once and reuses it, with an OkHttp client from PodUtils, the
     * base URL from the locale preference, and a Simple XML converter so responses parse into Feed
     * objects.
     */
    public Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(PodUtils.getsOkHttpClient())
                    .baseUrl(myPreferences.getPodcastLocalePrefs())
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private void executeEpisodeQuery(final Podcast item) {
        progressBar.setVisibility(View.VISIBLE);
        String feedUrl = item.getFeedUrl();
        RssInterface rssInterface = getClient().create(RssInterface.class);
        // The call is built from the podcast's own feed URL and kept in feedCall so onDestroy can
        // cancel it; a later query replaces the stored call.
        Call<Feed> call = rssInterface.getItems(feedUrl);
        feedCall = call;
        call.enqueue(new Callback<Feed>() {
            @Override
            public void onResponse(Call<Feed> call, Response<Feed> response) {
                progressBar.setVisibility(View.GONE);
                // body() is null for an unsuccessful HTTP response, so a null feed and a feed
                // without a channel both end in the error toast.
                Feed feed = response.body();
                Channel channel = feed != null ? feed.getChannel() : null;
                // Only a channel with at least one item is cached and opened; an empty item list
                // also shows the error toast.
                if (channel != null && channel.getItemList() != null && channel.getItemList().size() > 0) {
                    // The cache must be filled before startActivity, since EpisodesActivity reads
                    // the podcast and channel from it in onCreate.
                    EpisodesDataCache.getInstance().setPodcast(item);
                    EpisodesDataCache.getInstance().setChannel(channel);

                    final Intent intent = new Intent(GenreActivity.this,
                            EpisodesActivity.class);
                    startActivity(intent);
                } else {
                    Utils.showToast(context, getString(R.string.error_downloading_episode_list));
                }
            }

            @Override
            public void onFailure(Call<Feed> call, Throwable t) {
                // A call cancelled at destroy has no one left to tell.
                if (call.isCanceled()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Utils.showToast(context, getString(R.string.no_available_items));
            }
        });
    }

    @Override
    public void podcastItemClick(Podcast podcast) {
        // No request is made while offline or when the podcast has no feed URL; each of these
        // cases shows its own toast.
        if (Utils.isInternetAvailable(context)) {
            if (podcast.getFeedUrl() != null && !podcast.getFeedUrl().isEmpty()) {
                executeEpisodeQuery(podcast);
            } else {
                Utils.showToast(context, getString(R.string.item_not_available));
            }
        } else {
            Utils.showToast(context, getString(R.string.connecting_error));
        }
    }


    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // Cancelling makes Retrofit call onFailure with isCanceled() true, which that callback
        // ignores.
        if (feedCall != null) {
            feedCall.cancel();
        }

    }
}
