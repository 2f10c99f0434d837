/*
 * Lists the podcast genres from ItunesGenreDataCache and, when one is picked, asks the iTunes
 * search for that genre's popular podcasts. The screen is itself the list's click listener.
 * podcastListItemClick checks the network, builds a Retrofit client on the stored country URL over
 * the shared OkHttp client, and queues the request. The answer arrives on the callback, which
 * hides the progress bar. It then either opens GenreActivity with the podcast list and the picked
 * item's cover text, or shows a toast.
 */
package com.garlato.silkaudiolistenin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.adapter.PodcastListAdapter;
import com.garlato.silkaudiolistenin.itunes.ItunesGenre;
import com.garlato.silkaudiolistenin.itunes.ItunesGenreDataCache;
import com.garlato.silkaudiolistenin.listener.PodcastListItemClickListener;
import com.garlato.silkaudiolistenin.model.MyPreferences;
import com.garlato.silkaudiolistenin.podcast.Results;
import com.garlato.silkaudiolistenin.service.ApiInterface;
import com.garlato.silkaudiolistenin.service.PodUtils;
import com.garlato.silkaudiolistenin.utils.Constants;
import com.garlato.silkaudiolistenin.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The podcast genres. A genre asks the iTunes search for its podcasts and opens GenreActivity
 * with them.
 */
public class PodcastsActivity extends AppCompatActivity implements PodcastListItemClickListener {

    /**
     * Read in onCreate for the screen background and again on every genre pick for the country
     * URL.
     */
    private MyPreferences myPreferences;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcasts);

        myPreferences = new MyPreferences(this);
        LinearLayout linearLayout = findViewById(R.id.ll_main);
        linearLayout.setBackground(myPreferences.getBackground());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        getSupportActionBar().setTitle(getString(R.string.podcast));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Hidden until a search is under way; podcastListItemClick shows it, and both callback
        // branches hide it again.
        progressBar.setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads the same static genre array that podcastListItemClick indexes, so a
        // clicked position maps straight to its genre.
        recyclerView.setAdapter(new PodcastListAdapter(ItunesGenreDataCache.list, this));
    }

    @Override
    public void podcastListItemClick(int podcastNumber, final String cover) {
        // Without a connection no request is sent and the progress bar stays hidden.
        if (!Utils.isInternetAvailable(this)) {
            Utils.showToast(this, getString(R.string.connecting_error));
            return;
        }
        ItunesGenre genre = ItunesGenreDataCache.list[podcastNumber];
        // Read on every search, so a country chosen in the settings applies at once.
        Constants.LOCALE_URL = myPreferences.getPodcastLocalePrefs();
        // A new Retrofit instance is built on each click because the base URL may have changed
        // since the last one; only the HTTP client under it is shared.
        Retrofit retrofit = new Retrofit.Builder()
                .client(PodUtils.getsOkHttpClient())
                .baseUrl(Constants.LOCALE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        progressBar.setVisibility(View.VISIBLE);
        retrofit.create(ApiInterface.class)
                .getGenrePodcasts(Constants.REST_TERM, genre.getId(), Constants.REST_LIMIT, Constants.REST_SORT_POPULAR)
                .enqueue(new Callback<Results>() {
                    @Override
                    public void onResponse(Call<Results> call, Response<Results> response) {
                        progressBar.setVisibility(View.GONE);
                        Results results = response.body();
                        // Retrofit gives a null body for a non-success HTTP status. That case and
                        // a missing results list are both reported as no items, instead of opening
                        // an empty genre screen.
                        if (results == null || results.getResults() == null) {
                            Utils.showToast(PodcastsActivity.this, getString(R.string.no_available_items));
                            return;
                        }
                        Intent intent = new Intent(PodcastsActivity.this, GenreActivity.class);
                        // putParcelableArrayListExtra takes a list of Parcelable items, so Podcast
                        // has to implement Parcelable for this line to compile.
                        intent.putParcelableArrayListExtra(Constants.PODCAST_LIST, results.getResults());
                        intent.putExtra(Constants.PODCAST_TITLE, cover);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Call<Results> call, Throwable t) {
                        // Network and parse failures end here; the bar is hidden so it does not
                        // keep spinning after the toast.
                        progressBar.setVisibility(View.GONE);
                        Utils.showToast(PodcastsActivity.this, getString(R.string.connecting_error));
                    }
                });
    }
}
