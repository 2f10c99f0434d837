/*
 * Tests the radio screen end to end under Robolectric. Most tests open the station list through
 * open(), then act on the station, history and favourites pages, the bottom sheet, menu items,
 * dialogs, the telephony state and the playback service, and check player state, toasts,
 * notifications and stored lists. The helpers find a page fragment by class, its list view and
 * adapter, and read or click rows as the adapter builds them, so tests address rows by position.
 * Since VLCPlayer is reached through static calls, tearDown stops it after every test so one
 * test's playback is not seen by the next.
 */
package com.garlato.silkaudiolistenin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garlato.silkaudiolistenin.fragment.FavoritesFragment;
import com.garlato.silkaudiolistenin.fragment.HistoryFragment;
import com.garlato.silkaudiolistenin.fragment.RadioListFragment;
import com.garlato.silkaudiolistenin.model.RadioPrefs;
import com.garlato.silkaudiolistenin.model.VLCPlayer;
import com.garlato.silkaudiolistenin.network.Dokk;
import com.garlato.silkaudiolistenin.service.RadioService;
import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * Set by open() or by a direct launch; every row, tab and dialog helper reads pages through
     * it.
     */
    private RadioActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails midway, so a stream left playing does not leak into the next
        // test.
        VLCPlayer.stop();
    }

    /** Opens Radio from the launcher and waits for the first page of stations. */
    private void open() throws Exception {
        activity = AppHost.launch(R.id.button_radio, RadioActivity.class);
        // Thirty rows is one full page, the same page size the query test checks with LIMIT 30.
        AppHost.waitFor(() -> count(RadioListFragment.class) == 30);
    }

    /**
     * Returns the first fragment of the given class the activity holds. Throwing AssertionError
     * makes a missing page fail the test with the class named, instead of a null pointer further
     * on.
     */
    private <T extends Fragment> T page(Class<T> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError("no page " + page);
    }

    private ListView list(Class<? extends Fragment> page) {
        View view = page(page).getView();
        // Only the station page uses list_stations; every other page, favourites included, is
        // looked up under list_history.
        return view.findViewById(page == RadioListFragment.class ? R.id.list_stations : R.id.list_history);
    }

    private int count(Class<? extends Fragment> page) {
        ListAdapter adapter = list(page).getAdapter();
        // A list with no adapter yet counts as empty, which is what the no-network test relies on.
        return adapter == null ? 0 : adapter.getCount();
    }

    @SuppressWarnings("unchecked")
    private String name(Class<? extends Fragment> page, int position) {
        // Rows are string maps keyed by "name"; the cast is unchecked, so a different row type
        // would fail here at runtime.
        return ((HashMap<String, String>) list(page).getAdapter().getItem(position)).get("name");
    }

    /** Clicks a button on a row of a page's list, as the list shows the row. */
    private void click(Class<? extends Fragment> page, int position, int buttonId) {
        ListView listView = list(page);
        // Passing a null convertView makes the adapter build a fresh row with its listeners
        // attached, so the click reaches the same handler a tapped row would, without the list
        // being laid out.
        listView.getAdapter().getView(position, null, listView).findViewById(buttonId).performClick();
    }

    private void selectTab(int tab) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        AppHost.idle(10);
    }

    private void confirmDialog() throws Exception {
        // Assumes the most recent dialog has an OK button; idling afterwards lets what the confirm
        // posts run before the caller checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_ok).performClick();
        AppHost.idle(10);
    }

    private void play(int position) throws Exception {
        click(RadioListFragment.class, position, R.id.button_play);
        AppHost.idle(10);
    }

    @Test
    public void stationListLoadsPagesByNameAsTheListScrollsAndStopsAtTheEnd() throws Exception {
        open();
        assertEquals("Radio", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Alpine Morning Radio", name(RadioListFragment.class, 0));
        ListView listView = list(RadioListFragment.class);
        // scrolling on while the next page loads does not ask for it again
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(listView, "mOnScrollListener");
        // With the first visible row 22 and 8 visible rows, the last visible row is 29, the end of
        // a 30-row list, which starts the next page request captured below.
        scroll.onScroll(listView, 22, 8, 30);
        Request<?> next = ReflectionHelpers.getField(page(RadioListFragment.class), "apiRequest");
        // 23 + 8 also reaches past the end; the captured request not being cancelled shows this
        // second scroll leaves it running.
        scroll.onScroll(listView, 23, 8, 30);
        assertFalse(next.isCanceled());
        // Selecting the last row loads the second page (60 rows); at row 59 the third page brings
        // only 10 more, giving 70.
        listView.setSelection(29);
        AppHost.waitFor(() -> count(RadioListFragment.class) == 60);
        listView.setSelection(59);
        AppHost.waitFor(() -> count(RadioListFragment.class) == 70);
        assertEquals("Zen Garden Radio", name(RadioListFragment.class, 69));
        // the empty fourth page ends the list: scrolling on asks for nothing more
        listView.setSelection(69);
        // Idling, a real half-second sleep and idling again give a request on another thread time
        // to finish and post, so a stray load would show in the count below.
        AppHost.idle(500);
        Thread.sleep(500);
        AppHost.idle(500);
        // Scrolling back up after the end must not load anything either; the count stays 70.
        listView.setSelection(40);
        AppHost.idle(500);
        assertEquals(70, count(RadioListFragment.class));
    }

    @Test
    public void searchBoxListsMatchingNamesCaseInsensitivelyWithQuotesEscaped() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.search);
        EditText search = activity.findViewById(R.id.edittext_search);
        // Upper case with an apostrophe still finds exactly one row, showing both the
        // case-insensitive match and that the quote reaches the query escaped.
        search.setText("JOE'S");
        AppHost.waitFor(() -> count(RadioListFragment.class) == 1);
        assertEquals("Joe's Diner Radio", name(RadioListFragment.class, 0));
        search.setText("jazz");
        AppHost.waitFor(() -> count(RadioListFragment.class) == 4);
        for (int i = 0; i < 4; i++) {
            // Each of the four rows matches "jazz" in any case.
            assertTrue(name(RadioListFragment.class, i).toLowerCase().contains("jazz"));
        }
        // a name the directory refuses as a pattern ends the progress with a toast
        search.setText("(");
        AppHost.waitFor(() -> activity.getString(R.string.error_loading_stations).equals(ShadowToast.getTextOfLatestToast()));
        // The error path hides the progress bar as well as showing the toast.
        assertEquals(View.GONE, page(RadioListFragment.class).getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void noNetworkGivesAToastAndNoList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = AppHost.launch(R.id.button_radio, RadioActivity.class);
        AppHost.idle(500);
        assertEquals(activity.getString(R.string.connecting_error), ShadowToast.getTextOfLatestToast());
        // No request is made, so the list never gets an adapter and counts as zero.
        assertEquals(0, count(RadioListFragment.class));
    }

    @Test
    public void playStreamsShowsTheSheetRecordsHistoryNotifiesAndPausesAndStops() throws Exception {
        open();
        play(2);
        String station = name(RadioListFragment.class, 2);
        assertTrue(VLCPlayer.isRadioPlaying());
        assertEquals(station, ((TextView) activity.findViewById(R.id.radio_name)).getText().toString());
        // The sheet is expanded once a station plays.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.radio_buttons_sheet));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // The played station becomes the newest history row.
        assertEquals(station, name(HistoryFragment.class, 0));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Playback posts exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // The same button pauses and resumes.
        activity.findViewById(R.id.button_pause).performClick();
        assertFalse(VLCPlayer.isRadioPlaying());
        activity.findViewById(R.id.button_pause).performClick();
        assertTrue(VLCPlayer.isRadioPlaying());
        // another station chosen while paused streams, and the button then pauses it
        activity.findViewById(R.id.button_pause).performClick();
        // While paused, picking row 3 starts streaming; the following pause click then pauses it
        // instead of resuming it.
        play(3);
        assertTrue(VLCPlayer.isRadioPlaying());
        activity.findViewById(R.id.button_pause).performClick();
        assertFalse(VLCPlayer.isRadioPlaying());

        // Stop clears playback, hides the sheet and removes the notification.
        activity.findViewById(R.id.button_stop).performClick();
        AppHost.idle(10);
        assertFalse(VLCPlayer.isRadioPlaying());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void favouritesAreAddedFromListAndHistoryRemovedAndClearedAfterConfirm() throws Exception {
        open();
        // A station row's favourites button adds it and toasts.
        click(RadioListFragment.class, 0, R.id.button_favs);
        assertEquals(activity.getString(R.string.added_favs), ShadowToast.getTextOfLatestToast());
        play(5);
        // The history row is station 5 (just played); adding it puts it at the front of
        // favourites, ahead of station 0.
        click(HistoryFragment.class, 0, R.id.button_favs);
        assertEquals(2, count(FavoritesFragment.class));
        assertEquals(name(RadioListFragment.class, 5), name(FavoritesFragment.class, 0));

        // On the favourites page the same button removes the row, leaving station 0.
        click(FavoritesFragment.class, 0, R.id.button_favs);
        assertEquals(1, count(FavoritesFragment.class));
        assertEquals(name(RadioListFragment.class, 0), name(FavoritesFragment.class, 0));

        click(RadioListFragment.class, 1, R.id.button_favs);
        // Tab 0 is the favourites page, so the delete menu item clears favourites once confirmed,
        // both on screen and in stored prefs.
        selectTab(0);
        shadowOf(activity).clickMenuItem(R.id.delete);
        confirmDialog();
        assertEquals(0, count(FavoritesFragment.class));
        assertTrue(RadioPrefs.loadFavoriteStations(activity).isEmpty());
    }

    @Test
    public void historyIsNewestFirstWithoutDuplicatesAndClearedAfterConfirm() throws Exception {
        open();
        // Playing 0, 1, 0 keeps two rows, with the replayed station 0 moved back to the front.
        play(0);
        play(1);
        play(0);
        assertEquals(2, count(HistoryFragment.class));
        assertEquals(name(RadioListFragment.class, 0), name(HistoryFragment.class, 0));
        assertEquals(name(RadioListFragment.class, 1), name(HistoryFragment.class, 1));

        // Tab 2 is the history page, so delete clears history here.
        selectTab(2);
        shadowOf(activity).clickMenuItem(R.id.delete);
        confirmDialog();
        assertEquals(0, count(HistoryFragment.class));
    }

    @Test
    public void listsKeepTheNewest32AndMoveARepeatToTheFront() throws Exception {
        open();
        // Adds 33 stations, s0 to s32, to both history and favourites; a cap of 32 drops the
        // oldest, s0.
        for (int i = 0; i < 33; i++) {
            HashMap<String, String> station = new HashMap<>();
            station.put("name", "s" + i);
            RadioPrefs.addNewPlayedRadio(activity, station);
            RadioPrefs.addToFavsList(activity, station);
        }
        HashMap<String, String> repeat = new HashMap<>();
        repeat.put("name", "s5");
        // Replaying s5 moves it to the front instead of adding a second copy.
        RadioPrefs.addNewPlayedRadio(activity, repeat);
        for (ArrayList<HashMap<String, String>> stations : java.util.Arrays.asList(
                RadioPrefs.retrieveLastPlayed(activity), RadioPrefs.loadFavoriteStations(activity))) {
            assertEquals(32, stations.size());
            // A row prints as {name=s0}, so "s0}" finds only s0; s10, s20 and s30 end in "0}" but
            // not "s0}".
            assertFalse(stations.toString().contains("s0}"));
        }
        ArrayList<HashMap<String, String>> history = RadioPrefs.retrieveLastPlayed(activity);
        assertEquals("s5", history.get(0).get("name"));
        // After the moved s5 comes s32, the newest of the first batch.
        assertEquals("s32", history.get(1).get("name"));
        assertEquals(1, history.stream().filter(s -> "s5".equals(s.get("name"))).count());
    }

    @Test
    public void shareSendsTheStreamUrlThroughAChooser() throws Exception {
        open();
        // Row 3's share button starts a chooser wrapping a send intent.
        click(RadioListFragment.class, 3, R.id.button_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://stream.example.org/"
                        + name(RadioListFragment.class, 3).toLowerCase().replace(' ', '-'),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sleepTimerCountsDownAndStopsTheRadioOrIsCancelled() throws Exception {
        open();
        play(0);
        TextView timer = activity.findViewById(R.id.text_timer);

        // Confirming the dialog with no minutes entered sets no timer and toasts.
        shadowOf(activity).clickMenuItem(R.id.timer);
        confirmDialog();
        assertEquals(activity.getString(R.string.timer_not_seted), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.timer);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_minutes)).setText("1");
        confirmDialog();
        // With one minute set, after this idle the shown countdown reads 00:00:5x, under a minute
        // left.
        AppHost.idle(2000);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.getText().toString().startsWith("00:00:5"));
        // Picking the timer item while it runs cancels it: the text hides, and the radio still
        // plays after idling past the minute.
        shadowOf(activity).clickMenuItem(R.id.timer);
        assertEquals(View.INVISIBLE, timer.getVisibility());
        AppHost.idle(61000);
        assertTrue(VLCPlayer.isRadioPlaying());

        // Left to run, the timer stops the radio and hides its text.
        shadowOf(activity).clickMenuItem(R.id.timer);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_minutes)).setText("1");
        confirmDialog();
        AppHost.idle(61000);
        assertFalse(VLCPlayer.isRadioPlaying());
        assertEquals(View.INVISIBLE, timer.getVisibility());

        // a timer running when the radio is stopped does not stop the next station
        play(0);
        shadowOf(activity).clickMenuItem(R.id.timer);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_minutes)).setText("1");
        confirmDialog();
        AppHost.idle(2000);
        activity.findViewById(R.id.button_stop).performClick();
        play(1);
        AppHost.idle(61000);
        assertTrue(VLCPlayer.isRadioPlaying());
    }

    @Test
    public void notificationButtonsToggleAndStopTheRadioThroughTheService() throws Exception {
        open();
        play(0);
        // a second station must not make each button act twice
        play(1);
        Application app = RuntimeEnvironment.getApplication();
        // A radio_play intent to the service toggles playback: the first pauses, the second
        // resumes, each acting once even though two stations were started.
        app.startService(new Intent(app, RadioService.class).setAction("radio_play"));
        AppHost.idle(10);
        assertFalse(VLCPlayer.isRadioPlaying());
        app.startService(new Intent(app, RadioService.class).setAction("radio_play"));
        AppHost.idle(10);
        assertTrue(VLCPlayer.isRadioPlaying());
        // radio_stop stops playback and finishes the activity.
        app.startService(new Intent(app, RadioService.class).setAction("radio_stop"));
        AppHost.idle(10);
        assertFalse(VLCPlayer.isRadioPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneCallPausesAndResumesAndBackAsksBeforeStopping() throws Exception {
        open();
        play(0);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses the stream and returning to idle resumes it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(VLCPlayer.isRadioPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(VLCPlayer.isRadioPlaying());

        // Back only shows a confirm dialog; the activity keeps running and playing until OK is
        // clicked.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(VLCPlayer.isRadioPlaying());
        confirmDialog();
        assertTrue(activity.isFinishing());
        assertFalse(VLCPlayer.isRadioPlaying());

        // once that screen is gone, a call while a new one is paused by the user leaves it paused
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        open();
        play(0);
        activity.findViewById(R.id.button_pause).performClick();
        TelephonyManager now = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE}) {
            // Each state goes to both the old and the new telephony managers, so a listener left
            // on either one would resume the user's pause.
            for (TelephonyManager each : Arrays.asList(tm, now)) {
                shadowOf(each).setCallState(state);
            }
        }
        assertFalse(VLCPlayer.isRadioPlaying());
    }

    @Test
    public void queriesEscapeTheNameAndPageByThirty() throws Exception {
        // A name with a quote and a backslash, and an offset of 60, the first row of the third
        // page.
        String url = Dokk.buildQuery("a\"b\\c", 60);
        assertTrue(url.startsWith(Dokk.SPARQL_URL + "?format=json&query="));
        // Skips the six characters of "query=" and decodes the rest.
        String query = URLDecoder.decode(url.substring(url.indexOf("query=") + 6), "UTF-8");
        // In the decoded query the quote becomes \" and the backslash \\ inside the
        // case-insensitive REGEX filter.
        assertTrue(query, query.contains("FILTER REGEX (?name, \"a\\\"b\\\\c\", \"i\")"));
        // The offset is used as given and the page size is always 30.
        assertTrue(query.contains("OFFSET 60 LIMIT 30"));
    }
}
