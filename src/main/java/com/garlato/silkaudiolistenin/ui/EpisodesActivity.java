/*
 * Shows one podcast's details and episode list, taking both from the shared EpisodesDataCache,
 * which must hold a podcast and a channel before this activity is created (GenreActivity stores
 * them before starting it). onCreate wires the views, then displayContent fills the header from
 * the channel with the podcast as fallback and binds the episode list. setupAppBar shows the
 * podcast name in the collapsing toolbar once it is fully collapsed. The adapter reports clicks
 * back through the listener methods, which use the position to pick from the channel's item list
 * and then record history and open the player, or add the episode to the playlist.
 */
package com.garlato.silkaudiolistenin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.adapter.PodcastEpisodesAdapter;
import com.garlato.silkaudiolistenin.listener.PodcastEpisodeClickListener;
import com.garlato.silkaudiolistenin.model.MyPreferences;
import com.garlato.silkaudiolistenin.model.PodcastPrefs;
import com.garlato.silkaudiolistenin.podcast.Channel;
import com.garlato.silkaudiolistenin.podcast.EpisodesDataCache;
import com.garlato.silkaudiolistenin.podcast.Image;
import com.garlato.silkaudiolistenin.podcast.Item;
import com.garlato.silkaudiolistenin.podcast.Podcast;
import com.garlato.silkaudiolistenin.service.PodUtils;
import com.garlato.silkaudiolistenin.utils.Constants;
import com.garlato.silkaudiolistenin.utils.Utils;

import java.util.List;

public class EpisodesActivity extends AppCompatActivity implements PodcastEpisodeClickListener {

    private Context context = this;
    private String podcastName;
    private TextView podcastTitle;
    private TextView podcastAuthor;
    private TextView podcastDescription;
    private TextView podcastGenre;
    private ImageView podcastThumbnail;
    private RecyclerView recyclerView;
    private Podcast podcast;
    /**
     * The click handlers also read channel, so it must stay the same list the adapter was built
     * from for the reported positions to match.
     */
    private Channel channel;//for the items in episode list and other details

    private String imageUrl;
    private Item item; //for episode selected

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.episodes);

        //setup background
        MyPreferences myPreferences = new MyPreferences(context);
        CoordinatorLayout coordinatorLayout = findViewById(R.id.cl_main);
        coordinatorLayout.setBackground(myPreferences.getBackground());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        podcastTitle = findViewById(R.id.podcast_title);
        podcastAuthor = findViewById(R.id.podcast_author);
        podcastDescription = findViewById(R.id.podcast_description);
        podcastGenre = findViewById(R.id.podcast_genre);
        podcastThumbnail = findViewById(R.id.podcast_thumbnail);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        podcast = EpisodesDataCache.getInstance().getPodcast();
        channel = EpisodesDataCache.getInstance().getChannel();
        // If either cache value is missing, the header and list stay empty and no adapter is set,
        // so no episode click can reach the handlers below.
        if (podcast != null && channel != null) {
            displayContent(podcast, channel);
            setupAppBar();
        }

    }

    /**
     * Each header field prefers the channel's feed value and falls back to the podcast's value;
     * the channel value must be non-null and non-empty, while the fallback only needs to be
     * non-null. For example, a channel title of "" with a track name of "Daily News" shows "Daily
     * News".
     */
    private void displayContent(Podcast podcast, Channel channel) {
        //get podcast title
        if (channel.getTitle() != null && !channel.getTitle().isEmpty()) {
            podcastName = PodUtils.htmlToStringParser(channel.getTitle());
        } else if (podcast.getTrackName() != null) {
            podcastName = PodUtils.htmlToStringParser(podcast.getTrackName());
        } else {
            // A single space keeps podcastName non-null for the collapsing toolbar title set in
            // setupAppBar.
            podcastName = " ";
        }
        podcastTitle.setText(podcastName);
        //get author
        if (channel.getAuthor() != null && !channel.getAuthor().isEmpty()) {
            podcastAuthor.setText(PodUtils.htmlToStringParser(channel.getAuthor()));
        } else if (podcast.getArtistName() != null) {
            podcastAuthor.setText(PodUtils.htmlToStringParser(podcast.getArtistName()));
        } else {
            podcastAuthor.setText("");
        }

        //get podcast description
        if (channel.getDescription() != null && !channel.getDescription().isEmpty()) {
            podcastDescription.setText(PodUtils.htmlToStringParser(channel.getDescription()));
        } else if (podcast.getCollectionName() != null) {
            podcastDescription.setText(PodUtils.htmlToStringParser(podcast.getCollectionName()));
        } else {
            podcastDescription.setText("");
        }
        //get podcast genre
        if (podcast.getPrimaryGenreName() != null && !podcast.getPrimaryGenreName().isEmpty()) {
            // Produces text such as "Genre : Comedy".
            podcastGenre.setText(String.format("%s%s", "Genre : ", podcast.getPrimaryGenreName()));
        }


        //get thumbnail
        if (podcast.getArtworkUrl600() != null && !podcast.getArtworkUrl600().isEmpty()) {
            PodUtils.loadPreviewWithGlide(context, podcast.getArtworkUrl600(), podcastThumbnail);
        } else {
            PodUtils.loadPreviewWithGlide(context, R.drawable.podcast_no_image, podcastThumbnail);
        }

        // podcast image: first image with a url
        List<Image> images = channel.getImages();
        if (images != null) {
            for (Image image : images) {
                if (image.getUrl() != null) {
                    imageUrl = image.getUrl();
                    break;
                }
            }
        }

        // podcast episodes
        final List<Item> items = channel.getItemList();
        // An empty or missing item list leaves the recycler without an adapter.
        if (items != null && items.size() > 0) {
            // The adapter gets this activity as its click listener, so every position it reports
            // indexes into this same items list.
            PodcastEpisodesAdapter adapter = new PodcastEpisodesAdapter(items, this);
            recyclerView.setAdapter(adapter);
        }

    }

    private void setupAppBar() {
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        final AppBarLayout appbar = findViewById(R.id.app_bar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once, on the first offset callback, and reused after
                // that.
                if (scrollRange == -1) {
                    scrollRange = appbar.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // fully collapsed. With a range of 300, an offset of -300 sums to 0 and shows the
                // name, while -120 sums to 180 and, if the name was showing, blanks it. isShow
                // keeps the blanking from repeating on every scroll step.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(podcastName);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    @Override
    public void episodeItemClick(int position) {
        // Records the chosen episode in history before opening the player; only the position
        // travels in the intent, under Constants.EPISODE_SELECTED.
        item = channel.getItemList().get(position);
        PodcastPrefs.addtoHistory(context, item);

        final Intent intent = new Intent(this,
                EpisodePlayActivity.class);
        intent.putExtra(Constants.EPISODE_SELECTED, position);
        startActivity(intent);
    }

    @Override
    public void episodePlayClick(int position) {
        // Does the same as episodeItemClick: adds the episode to history and opens the player at
        // this position.
        item = channel.getItemList().get(position);
        PodcastPrefs.addtoHistory(context, item);

        final Intent intent = new Intent(this,
                EpisodePlayActivity.class);
        intent.putExtra(Constants.EPISODE_SELECTED, position);
        startActivity(intent);
    }

    @Override
    public void episodePlayListClick(int position) {
        // Adds the episode to the playlist and confirms with a toast, without leaving this screen.
        item = channel.getItemList().get(position);
        PodcastPrefs.addtoPlaylist(context, item);
        Utils.showToast(this, getString(R.string.added_to_playlist));
    }


}
