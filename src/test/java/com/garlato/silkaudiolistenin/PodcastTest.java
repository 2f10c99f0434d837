/*
 * Drives the podcast screens end to end under Robolectric, from the launcher's podcasts button
 * through the genre list, a genre's podcasts and a podcast's episodes to the player. The helpers
 * lay out RecyclerView rows, read TextViews and wait through AppHost until an asynchronous answer
 * starts the next activity or shows a toast; every test relies on AppHost.start having run in
 * setUp. Playback is checked through the PodcastPlaylistManager that MyApplication hands out, the
 * shadowed NotificationManager and the notification service's pending intents, while the shadowed
 * MediaPlayer gives every source the same length. The last tests cover the country preference
 * behind the search base URL, and how the episodes header prefers channel values over podcast
 * values.
 */
package com.garlato.silkaudiolistenin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore.PlaybackState;
import com.garlato.silkaudiolistenin.model.MyPreferences;
import com.garlato.silkaudiolistenin.model.PodcastPrefs;
import com.garlato.silkaudiolistenin.podcast.EpisodesDataCache;
import com.garlato.silkaudiolistenin.podcast.Feed;
import com.garlato.silkaudiolistenin.podcast.Podcast;
import com.garlato.silkaudiolistenin.service.PodcastNotifService;
import com.garlato.silkaudiolistenin.service.PodcastPlaylistManager;
import com.garlato.silkaudiolistenin.ui.EpisodePlayActivity;
import com.garlato.silkaudiolistenin.ui.EpisodesActivity;
import com.garlato.silkaudiolistenin.ui.GenreActivity;
import com.garlato.silkaudiolistenin.ui.PodcastsActivity;
import com.garlato.silkaudiolistenin.utils.Constants;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

    /**
     * Adapter positions in the genre list; row 10 is the one the first test expects to read
     * "Music".
     */
    private static final int ARTS = 0;
    private static final int MUSIC = 10;
    /**
     * Length in ms that the shadowed MediaPlayer reports for every source: ten minutes, which the
     * player shows as 10:00. The expected forward step is LENGTH_MS / 20 = 30000 ms.
     */
    private static final int LENGTH_MS = 600000;

    /**
     * Set in setUp, so each test reads the application of its own run.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // The second argument is a preparation delay of zero, so each source is prepared at once
        // and playback can start within a short idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
    }

    /** A row of a list, laid out as the screen would show it. */
    private static View row(Activity activity, int listId, int position) {
        // The RecyclerView is measured and laid out at an exact 1080 by 8000 px first, so that
        // holders are bound for the rows that fit. A position with no bound holder makes
        // findViewHolderForAdapterPosition return null, and the dereference below then throws.
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity activity, int listId) {
        // A list whose adapter is not set yet counts as empty rather than throwing.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so any view in the activity's window can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for the answer that makes the activity start the next one, then launches it. */
    private static <T extends Activity> T await(Activity from, Class<T> next) throws Exception {
        // peekNextStartedActivity leaves the recorded intent in place, so AppHost.next still
        // receives the start that ended the wait.
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppHost.next(from, next);
    }

    /**
     * The count is the running total of toasts shown during the test, not a count since the last
     * call. A caller expecting its third toast therefore passes 3.
     */
    private static void awaitToast(int count) throws Exception {
        AppHost.waitFor(() -> ShadowToast.shownToastCount() == count);
    }

    private GenreActivity openGenre(int genre) throws Exception {
        // Clicks the genre row, which makes PodcastsActivity start GenreActivity once its answer
        // arrives.
        PodcastsActivity podcasts = AppHost.launch(R.id.button_podcasts, PodcastsActivity.class);
        row(podcasts, R.id.recyclerView, genre).performClick();
        return await(podcasts, GenreActivity.class);
    }

    private EpisodesActivity openPodcast(int genre, int podcast) throws Exception {
        GenreActivity genreActivity = openGenre(genre);
        // The podcast is picked by its row position within the genre list.
        row(genreActivity, R.id.recycler_view, podcast).performClick();
        return await(genreActivity, EpisodesActivity.class);
    }

    /** Opens an episode with its play button; the player is built as the system would. */
    private ActivityController<EpisodePlayActivity> openEpisode(EpisodesActivity episodes, int position)
            throws Exception {
        // Clicks the play button inside the row, not the row itself.
        row(episodes, R.id.recyclerView, position).findViewById(R.id.button_play).performClick();
        // getNextStartedActivity removes the intent it returns, so it is no longer queued on the
        // episodes screen.
        Intent intent = shadowOf(episodes).getNextStartedActivity();
        assertEquals(EpisodePlayActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start. The player is built by hand from that intent, and
        // setup() takes it through create, start, resume and to visible.
        ActivityController<EpisodePlayActivity> player =
                Robolectric.buildActivity(EpisodePlayActivity.class, intent).setup();
        // Gives the player and the playback service 100 ms of looper time to start the episode
        // before the tests read its state.
        AppHost.idle(100);
        return player;
    }

    private static PodcastPlaylistManager manager() {
        // Every test reads playback state and progress from this one manager.
        return MyApplication.getsPlaylistManager();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sends the notification button's pending intent, as a tap on it would. */
    private void tapNotification(String action) throws Exception {
        Intent intent = new Intent(app, PodcastNotifService.class).setAction(action);
        // FLAG_NO_CREATE yields null unless a pending intent with the same request code 0 and this
        // action already exists. So the assertion also proves that the notification built this
        // button.
        PendingIntent pending = PendingIntent.getService(app, 0, intent, PendingIntent.FLAG_NO_CREATE);
        assertNotNull(action, pending);
        // Delivers the intent to PodcastNotifService, as a tap on the button would; the idle then
        // lets the service act on it.
        pending.send();
        AppHost.idle(100);
    }

    @Test
    public void genreListsTheGenresAndOpensItsPodcasts() throws Exception {
        PodcastsActivity podcasts = AppHost.launch(R.id.button_podcasts, PodcastsActivity.class);
        // The genre list shows 25 rows, and the Music genre holds 3 podcasts.
        assertEquals(25, count(podcasts, R.id.recyclerView));
        View music = row(podcasts, R.id.recyclerView, MUSIC);
        assertEquals("Music", text(music, R.id.genre_name));
        music.performClick();
        GenreActivity genre = await(podcasts, GenreActivity.class);
        assertEquals("Genre: Music", genre.getSupportActionBar().getTitle().toString());
        assertEquals(3, count(genre, R.id.recycler_view));
        View first = row(genre, R.id.recycler_view, 0);
        assertEquals("Backstage Sessions", text(first, R.id.podcast_name));
        assertEquals("Rita Okafor", text(first, R.id.podcast_artist));
    }

    @Test
    public void podcastOpensItsEpisodesOrShowsWhyNot() throws Exception {
        // The Arts genre holds 7 podcasts. Rows 3 to 6 have broken feeds, in the order of the
        // comment below.
        GenreActivity genre = openGenre(ARTS);
        assertEquals(7, count(genre, R.id.recycler_view));
        // feed URL "", feed 404, feed without items, feed that is not XML
        String[] toasts = {
                app.getString(R.string.item_not_available),
                app.getString(R.string.error_downloading_episode_list),
                app.getString(R.string.error_downloading_episode_list),
                app.getString(R.string.no_available_items)};
        for (int i = 0; i < toasts.length; i++) {
            // Each broken row must show its own toast and start nothing. Since the toast count
            // accumulates, the i-th click waits for a total of i + 1.
            row(genre, R.id.recycler_view, 3 + i).performClick();
            awaitToast(i + 1);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(genre).getNextStartedActivity());
        }
        row(genre, R.id.recycler_view, 0).performClick();
        EpisodesActivity episodes = await(genre, EpisodesActivity.class);
        // The selected podcast is kept in the EpisodesDataCache singleton, which EpisodesActivity
        // then reads.
        assertEquals("Canvas Conversations", EpisodesDataCache.getInstance().getPodcast().getTrackName());
        assertEquals(3, count(episodes, R.id.recyclerView));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same row that just worked shows the connection error at
        // once, without a wait, and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(genre, R.id.recycler_view, 0).performClick();
        assertEquals(app.getString(R.string.connecting_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(genre).getNextStartedActivity());
    }

    @Test
    public void episodesShowTheHeaderAndListAndOpenThePlayerOrThePlaylist() throws Exception {
        EpisodesActivity episodes = openPodcast(ARTS, 0);
        assertEquals("Canvas Conversations", text(episodes, R.id.podcast_title));
        assertEquals("Mira Holt", text(episodes, R.id.podcast_author));
        assertEquals("Painters talk about their work, their tools & their doubts.",
                text(episodes, R.id.podcast_description));
        assertEquals("Genre : Arts", text(episodes, R.id.podcast_genre));
        ((AppBarLayout) episodes.findViewById(R.id.app_bar)).setExpanded(false, false);
        AppHost.idle(100);
        CollapsingToolbarLayout collapsing = episodes.findViewById(R.id.collapsing_toolbar);
        assertEquals("Canvas Conversations", collapsing.getTitle());
        assertEquals(3, count(episodes, R.id.recyclerView));
        View second = row(episodes, R.id.recyclerView, 1);
        assertEquals("Colour theory for beginners", text(second, R.id.episode_name));

        // The playlist button stores the episode in the saved playlist and shows a toast, but
        // opens no screen.
        second.findViewById(R.id.button_playlist).performClick();
        assertEquals(app.getString(R.string.added_to_playlist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(episodes).getNextStartedActivity());
        assertEquals("Colour theory for beginners",
                PodcastPrefs.loadPlaylist(app, PodcastPrefs.PC_PLAYLIST).get(0).getTitle());

        // A tap on the row itself opens the player. It passes the row position as
        // "episode_selected" and adds the episode, keyed by its media URL, to the saved history.
        second.performClick();
        Intent intent = shadowOf(episodes).getNextStartedActivity();
        assertEquals(EpisodePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("episode_selected", -1));
        assertEquals(1, PodcastPrefs.loadHistory(app, PodcastPrefs.PC_HISTORY).size());
        assertEquals("https://itunes.apple.com/media/1301001-2.mp3",
                PodcastPrefs.loadHistory(app, PodcastPrefs.PC_HISTORY).get(0).getMediaUrl());
    }

    @Test
    public void playerPlaysTheEpisodeThroughTheServiceAndItsControlsWork() throws Exception {
        EpisodesActivity episodes = openPodcast(ARTS, 0);
        // Position 1 is the second of the three episodes.
        EpisodePlayActivity player = openEpisode(episodes, 1).get();
        assertEquals(PlaybackState.PLAYING, manager().getCurrentPlaybackState());
        assertEquals("Colour theory for beginners", text(player, R.id.episode_title));
        // The description text keeps the angle brackets, so they are shown as written.
        assertEquals("Warm vs. cool, and why <grey> is never just grey.", text(player, R.id.episode_description));
        // 600000 ms is shown as 10:00 in minutes and seconds.
        assertEquals("10:00", text(player, R.id.total_time));
        // While playing, exactly one notification is posted.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

        // The same play button toggles between playing and paused.
        player.findViewById(R.id.play).performClick();
        AppHost.idle(100);
        assertEquals(PlaybackState.PAUSED, manager().getCurrentPlaybackState());
        SeekBar seekBar = player.findViewById(R.id.seekbar_play);
        // Worked case: about 100 ms have played, so the paused progress p is well under 30000.
        // Forward gives p + 30000, and rewind gives back p.
        int paused = seekBar.getProgress();
        player.findViewById(R.id.forward).performClick();
        AppHost.idle(100);
        assertEquals(paused + LENGTH_MS / 20, seekBar.getProgress());
        player.findViewById(R.id.reward).performClick();
        AppHost.idle(100);
        assertEquals(paused, seekBar.getProgress());
        // A second rewind from p would go below zero, so the test expects the progress to stop at
        // 0.
        player.findViewById(R.id.reward).performClick();
        AppHost.idle(100);
        assertEquals(0, seekBar.getProgress());
        // Simulates a drag by calling the listener directly.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // While the drag is in progress, current_time follows the thumb: 300000 ms shows as 5:00.
        drag.onProgressChanged(seekBar, 300000, true);
        assertEquals("5:00", text(player, R.id.current_time));
        // Only releasing the thumb seeks the manager to 300000 ms.
        drag.onStopTrackingTouch(seekBar);
        AppHost.idle(100);
        assertEquals(300000, manager().getCurrentProgress().getPosition());
        player.findViewById(R.id.play).performClick();
        // After resuming and two seconds of looper time, the bar must have moved at least 1000 ms
        // past the seek point.
        AppHost.idle(2000);
        assertEquals(PlaybackState.PLAYING, manager().getCurrentPlaybackState());
        assertTrue(seekBar.getProgress() >= 301000);

        // From the second episode, next plays the third and last. The next button is then
        // disabled.
        player.findViewById(R.id.next).performClick();
        AppHost.idle(100);
        assertEquals("Selling your first painting", text(player, R.id.episode_title));
        assertFalse(player.findViewById(R.id.next).isEnabled());
        // Two taps on prev go back to the first episode, which disables prev; playback carries on.
        player.findViewById(R.id.prev).performClick();
        player.findViewById(R.id.prev).performClick();
        AppHost.idle(100);
        assertEquals("Starting with a blank canvas", text(player, R.id.episode_title));
        assertEquals(PlaybackState.PLAYING, manager().getCurrentPlaybackState());
        assertFalse(player.findViewById(R.id.prev).isEnabled());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume button toggles the mute of the music stream.
        player.findViewById(R.id.volume).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        player.findViewById(R.id.volume).performClick();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playerStopsByItsButtonTheNotificationOrTheSleepTimer() throws Exception {
        EpisodesActivity episodes = openPodcast(ARTS, 0);
        ActivityController<EpisodePlayActivity> player = openEpisode(episodes, 0);
        // The cancel button finishes the screen, stops playback and removes the notification.
        player.get().findViewById(R.id.cancel).performClick();
        AppHost.idle(100);
        assertTrue(player.get().isFinishing());
        assertEquals(PlaybackState.STOPPED, manager().getCurrentPlaybackState());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // Takes the finished controller through the rest of its lifecycle, so the next player
        // starts without it.
        player.pause().stop().destroy();
        AppHost.idle(100);

        // the same episode again: it plays again; once the screen has been left, come back to
        // and left again, the notification's play pauses it and its stop ends it
        player = openEpisode(episodes, 0);
        assertEquals(PlaybackState.PLAYING, manager().getCurrentPlaybackState());
        assertEquals("Starting with a blank canvas", text(player.get(), R.id.episode_title));
        // The screen is left, brought back and left again. The notification buttons are then used
        // while no player screen is in front.
        player.pause().stop().restart().resume().pause().stop();
        // The notification's play action pauses an episode that is playing.
        tapNotification("podcast_play");
        assertEquals(PlaybackState.PAUSED, manager().getCurrentPlaybackState());
        // The notification's stop action also finishes the player screen.
        tapNotification("podcast_stop");
        assertTrue(player.get().isFinishing());
        assertEquals(PlaybackState.STOPPED, manager().getCurrentPlaybackState());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        player.pause().stop().destroy();
        AppHost.idle(100);

        // sleep timer: an empty field is refused; one minute stops the player at zero
        player = openEpisode(episodes, 2);
        EpisodePlayActivity activity = player.get();
        shadowOf(activity).clickMenuItem(R.id.action_timer);
        // Pressing OK with the minutes field empty shows a toast and leaves the timer text hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(app.getString(R.string.timer_not_seted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_timer).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_timer);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_minutes)).setText("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Thirty seconds into a one-minute timer, the countdown is visible and reads under a
        // minute, and playback goes on.
        AppHost.idle(30000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_timer).getVisibility());
        assertTrue(text(activity, R.id.text_timer).startsWith("00:00:"));
        assertEquals(PlaybackState.PLAYING, manager().getCurrentPlaybackState());
        // A further 31 s brings the total to 61 s, past the minute, so the timer ends playback,
        // closes the screen and clears the notification.
        AppHost.idle(31000);
        assertTrue(activity.isFinishing());
        assertEquals(PlaybackState.STOPPED, manager().getCurrentPlaybackState());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** A call state, as the phone reports it to every registered listener. */
    private void call(int state) throws Exception {
        // Setting the shadow's call state reports it to the registered listeners; the idle lets
        // them act on it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        AppHost.idle(100);
    }

    @Test
    public void playerCarriesOnThroughARotationPausesForACallAndForgetsAClosedScreen() throws Exception {
        EpisodesActivity episodes = openPodcast(ARTS, 0);
        ActivityController<EpisodePlayActivity> player = openEpisode(episodes, 1);
        // Moves to the third episode and lets it play for two seconds before the rotation.
        player.get().findViewById(R.id.next).performClick();
        AppHost.idle(2000);
        // a rotation keeps the episode playing where it was
        player.recreate();
        AppHost.idle(100);
        EpisodePlayActivity rotated = player.get();
        assertEquals(PlaybackState.PLAYING, manager().getCurrentPlaybackState());
        assertEquals("Selling your first painting", text(rotated, R.id.episode_title));
        // A position of at least 2000 ms shows that playback carried on instead of restarting.
        assertTrue(manager().getCurrentProgress().getPosition() >= 2000);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

        // a call pauses it until the call ends, once for the screen's listener only
        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(PlaybackState.PAUSED, manager().getCurrentPlaybackState());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(PlaybackState.PAUSED, manager().getCurrentPlaybackState());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(PlaybackState.PLAYING, manager().getCurrentPlaybackState());

        // a sleep timer set on a screen that is closed does not stop the next one
        shadowOf(rotated).clickMenuItem(R.id.action_timer);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_minutes)).setText("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // A one-minute timer is set and the screen is closed with back before the minute is up.
        rotated.onBackPressed();
        player.pause().stop().destroy();
        AppHost.idle(100);
        player = openEpisode(episodes, 0);
        // Waiting 61 s covers the whole minute of the old timer, yet the new player keeps playing
        // and is not finishing.
        AppHost.idle(61000);
        assertEquals(PlaybackState.PLAYING, manager().getCurrentPlaybackState());
        assertFalse(player.get().isFinishing());
        player.pause().stop().destroy();
    }

    @Test
    public void countrySettingChangesTheSearchBaseUrl() throws Exception {
        MyPreferences preferences = new MyPreferences(app);
        // With no stored preference, the base URL has no country part.
        assertEquals("https://itunes.apple.com/", preferences.getPodcastLocalePrefs());
        // The value "my_country" makes the base URL take the network country code, here "de/".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("podcast_locale", "my_country").commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        assertEquals("https://itunes.apple.com/de/", preferences.getPodcastLocalePrefs());
        // the search goes to the country's store and still finds the genre's podcasts
        GenreActivity genre = openGenre(ARTS);
        // Opening the genre list copies the base URL into the static Constants.LOCALE_URL. The
        // search still returns the 7 Arts podcasts.
        assertEquals("https://itunes.apple.com/de/", Constants.LOCALE_URL);
        assertEquals(7, count(genre, R.id.recycler_view));
        // "default" returns to the URL without a country.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("podcast_locale", "default").commit();
        assertEquals("https://itunes.apple.com/", preferences.getPodcastLocalePrefs());
    }

    /** Shows a podcast and its feed as GenreActivity would, after reading the feed as its converter does. */
    private static EpisodesActivity episodes(String podcastJson, String feedXml) throws Exception {
        // Fills the cache directly, with Gson for the podcast and a Simple XML Persister for the
        // feed, so no network is involved.
        EpisodesDataCache.getInstance().setPodcast(new Gson().fromJson(podcastJson, Podcast.class));
        EpisodesDataCache.getInstance().setChannel(new Persister().read(Feed.class, feedXml).getChannel());
        // Built without an intent, because the activity reads the podcast and channel from the
        // cache.
        return Robolectric.buildActivity(EpisodesActivity.class).setup().get();
    }

    @Test
    public void realWorldFeedIsReadAndTheHeaderTakesTheChannelFirstThenThePodcast() throws Exception {
        // The &amp; in the track name is shown decoded as "&" once the header falls back to it.
        String podcast = "{\"collectionId\":42,\"trackName\":\"Track &amp; name\",\"artistName\":\"Podcast artist\","
                + "\"collectionName\":\"Collection\",\"primaryGenreName\":\"Arts\"}";
        // iTunes and Google Play tags share their local names with the RSS ones
        EpisodesActivity episodes = episodes(podcast, "<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\""
                + " xmlns:googleplay=\"http://www.google.com/schemas/play-podcasts/1.0\"><channel>"
                + "<title>Channel title</title><itunes:title>Channel title (Apple)</itunes:title>"
                + "<itunes:author>Channel author</itunes:author>"
                + "<googleplay:author>Channel author (Google)</googleplay:author>"
                + "<description><![CDATA[<p>Channel <b>text</b></p>]]></description>"
                + "<googleplay:description>Channel text (Google)</googleplay:description>"
                + "<itunes:image href=\"https://itunes.apple.com/art/a.png\"/>"
                + "<image><url>https://itunes.apple.com/art/b.png</url></image>"
                + "<item><itunes:title>One (Apple)</itunes:title><title>One</title><description>First</description>"
                + "<enclosure url=\"https://itunes.apple.com/media/1.mp3\" type=\"audio/mpeg\"/></item>"
                + "<item><title>Two</title><itunes:title>Two (Apple)</itunes:title>"
                + "<enclosure url=\"https://itunes.apple.com/media/2.mp3\"/></item></channel></rss>");
        // The plain RSS title and itunes:author win over the itunes and googleplay duplicates. The
        // HTML in the CDATA description is reduced to its text.
        assertEquals("Channel title", text(episodes, R.id.podcast_title));
        assertEquals("Channel author", text(episodes, R.id.podcast_author));
        assertEquals("Channel text", text(episodes, R.id.podcast_description));
        assertEquals("Genre : Arts", text(episodes, R.id.podcast_genre));
        // Both items are read. An item's plain title is kept whether its itunes:title comes before
        // it or after it.
        assertEquals(2, count(episodes, R.id.recyclerView));
        assertEquals("Two", text(row(episodes, R.id.recyclerView, 1), R.id.episode_name));

        // an empty or missing channel value falls back to the podcast's
        episodes = episodes(podcast, "<rss><channel><title></title><item><title>One</title></item></channel></rss>");
        // An empty channel title falls back to the podcast's trackName, the author to artistName
        // and the description to collectionName.
        assertEquals("Track & name", text(episodes, R.id.podcast_title));
        assertEquals("Podcast artist", text(episodes, R.id.podcast_author));
        assertEquals("Collection", text(episodes, R.id.podcast_description));

        // neither has one: a blank title and empty texts
        episodes = episodes("{\"collectionId\":43}", "<rss><channel><item><title>One</title></item></channel></rss>");
        // With no value on either side, the title is a single space, and the author, description
        // and genre are empty, without the "Genre : " prefix.
        assertEquals(" ", text(episodes, R.id.podcast_title));
        assertEquals("", text(episodes, R.id.podcast_author));
        assertEquals("", text(episodes, R.id.podcast_description));
        assertEquals("", text(episodes, R.id.podcast_genre));
    }
}
