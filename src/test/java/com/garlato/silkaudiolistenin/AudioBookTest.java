/*
 * Drives the audiobook section through its screens as a user would, always starting from the
 * launcher. The media store answers with the five TRACKS rows, and empty files on external storage
 * are known to the media player shadow by their durations. setUp prepares the host and registers
 * that provider before each test. Helpers open the section, click buttons, choose popup menu items
 * and dialog buttons, and idle the main looper so timers and posted work run. Each test then
 * checks visible texts, icons, toasts and the player fragment's state. tearDown destroys each
 * recorded activity still alive, so no player or listener carries into the next test.
 */
package com.garlato.silkaudiolistenin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.garlato.silkaudiolistenin.fragment.AudioBookPlayFragment;
import com.garlato.silkaudiolistenin.service.AudioBookService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The audiobook section (J14-J17), each from the app's start, on a device whose media store holds
 * five tracks in two albums; the phone is tall enough for the player's list to show every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AudioBookTest {

    /** The device's audio: album, title, duration (ms), file name, artist; the albums interleave. */
    private static final String[][] TRACKS = {
            {"Dune", "Dune 1", "600000", "dune1.mp3", "Herbert"},
            {"Emma", "Emma 1", "1200000", "emma1.mp3", "Austen"},
            {"Dune", "Dune 2", "3725000", "dune2.mp3", "Herbert"},
            {"Emma", "Emma 2", "2400000", "emma2.mp3", "Austen"},
            {"Dune", "Dune 3", "1500000", "dune3.mp3", "Herbert"},
    };

    /**
     * Every AudioBookActivity a test opened, including ones rebuilt by recreate or reopened from
     * the notification, so tearDown can destroy those left alive.
     */
    private final List<AudioBookActivity> launched = new ArrayList<>();
    /**
     * The Audiobooks folder on external storage. It is set in setUp and used again when a test
     * deletes track files.
     */
    private File dir;

    /** The media store's audio table, as the platform's "media" provider answers it. */
    private static class MediaStoreRows extends AppHost.QueryProvider {
        /**
         * The folder the rows' file paths point into, so each path names a file that setUp
         * created.
         */
        private final File dir;

        MediaStoreRows(File dir) {
            this.dir = dir;
        }

        /**
         * Ignores the selection, arguments and sort order: every query returns all five tracks in
         * TRACKS order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's projection supplies the column names, but values are placed by
            // position: album, title, duration, path, artist, id. The app's projection therefore
            // has to list its columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < TRACKS.length; i++) {
                String[] t = TRACKS[i];
                // The sixth value is a one-based id, so TRACKS[0] gets id 1.
                cursor.addRow(new Object[] {t[0], t[1], t[2], new File(dir, t[3]).getPath(), t[4], i + 1});
            }
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs first, so each test starts with no cached services and with the manifest's
        // providers created, before the media provider is replaced below.
        AppHost.start();
        dir = new File(Environment.getExternalStorageDirectory(), "Audiobooks");
        // mkdirs returns false when the folder already exists, hence the isDirectory check first;
        // createNewFile below is guarded the same way.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        for (String[] t : TRACKS) {
            File file = new File(dir, t[3]);
            assertTrue(file.isFile() || file.createNewFile());
            // Registers each file with the media player shadow, so preparing it succeeds and
            // reports the track's duration. The second argument is the preparation delay; 0 makes
            // prepare complete at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(t[2]), 0));
        }
        // Queries to the "media" authority now reach MediaStoreRows, so the app sees the five
        // tracks.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreRows(dir));
    }

    @After
    public void tearDown() {
        // as the system does after finish(): nothing of one test reaches the next
        for (AudioBookActivity activity : launched) {
            // An activity already destroyed by leave is skipped, so it is not destroyed twice.
            if (!activity.isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
    }

    private AudioBookActivity open() throws Exception {
        // Each call builds a fresh launcher and presses its button, so the section starts from the
        // intent a real press makes.
        AudioBookActivity activity = AppHost.launch(R.id.button_audiobooks, AudioBookActivity.class);
        launched.add(activity);
        // 100 ms of main-looper time let the section's posted setup finish before the test reads
        // the screen.
        AppHost.idle(100);
        return activity;
    }

    /**
     * The player fragment sits in R.id.framelayout; the cast fails if another fragment is shown
     * there.
     */
    private AudioBookPlayFragment player(AudioBookActivity activity) {
        return (AudioBookPlayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    /** The laid-out row at the given position of a list. */
    private View row(RecyclerView list, int position) throws Exception {
        // A short idle first, so that a list changed by the previous step is laid out before its
        // holder is looked up. A row that is not laid out fails the assertion, which names its
        // position.
        AppHost.idle(10);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private String rowText(RecyclerView list, int position) throws Exception {
        // Every list read here, whether folders, files, the player list or bookmarks, shows its
        // title in R.id.book_name.
        return ((TextView) row(list, position).findViewById(R.id.book_name)).getText().toString();
    }

    private RecyclerView list(AudioBookActivity activity, int id) {
        return activity.findViewById(id);
    }

    private void click(AudioBookActivity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        // the player's play, next and previous listeners are set from threads on resume
        AppHost.waitFor(view::hasOnClickListeners);
        view.performClick();
        AppHost.idle(10);
    }

    private void clickDialog(int id) throws Exception {
        // Only the newest dialog is searched, so the test must click inside the dialog it opened
        // last.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHost.idle(10);
    }

    /** From the start: the album's play button on the add screen loads it into the player. */
    private AudioBookActivity openWithAlbum(int album) throws Exception {
        AudioBookActivity activity = open();
        click(activity, R.id.fab_add);
        // The album index is the folder row position; 0 and 1 are the two albums in the order the
        // add screen lists them.
        row(list(activity, R.id.recyclerView_folder), album).findViewById(R.id.button_play).performClick();
        AppHost.idle(100);
        return activity;
    }

    private String text(AudioBookActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void rowMenu(RecyclerView list, int position, int item) throws Exception {
        row(list, position).findViewById(R.id.button_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is chosen through the menu's listener, and the listener must report it handled
        // by returning true.
        assertTrue(shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item)));
        AppHost.idle(10);
    }

    private int icon(AudioBookActivity activity, int id) {
        // Returns the resource id the view's drawable was created from, so icons compare directly
        // with R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void setTimer(AudioBookActivity activity, String minutes) throws Exception {
        // The timer button opens the minutes dialog. After OK, the icon switching to its off image
        // is the proof checked that the timer is set.
        click(activity, R.id.timer);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_minutes)).setText(minutes);
        clickDialog(R.id.button_ok);
        assertEquals(R.drawable.ic_timer_off, icon(activity, R.id.timer));
    }

    /** The user leaves the section: the system pauses, stops and destroys the activity. */
    private void leave(AudioBookActivity activity) {
        // Pause and stop come before destroy, the order the system uses.
        background(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** The app goes to the background: the system pauses and stops the activity. */
    private void background(AudioBookActivity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
    }

    /** Back from the background: the system restarts and resumes the activity. */
    private void foreground(AudioBookActivity activity) {
        // Restart, start and resume, the order the system uses after a stop.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    public void libraryListsAlbumsThenTracksSearchableAndPlaysThemAtTheHead() throws Exception {
        AudioBookActivity activity = open();
        click(activity, R.id.fab_add);
        RecyclerView folders = list(activity, R.id.recyclerView_folder);
        // The five tracks fold into two albums even though their rows interleave in the media
        // store.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Dune", rowText(folders, 0));
        assertEquals("Emma", rowText(folders, 1));

        row(folders, 0).performClick();
        AppHost.idle(100);
        RecyclerView files = list(activity, R.id.recyclerView_file);
        // The first album has three of the five tracks, and row 1 is its second track, so the
        // tracks keep their media store order.
        assertEquals(3, files.getAdapter().getItemCount());
        assertEquals("Dune 2", rowText(files, 1));
        // to the background and back: the rows stay, and the search still finds them
        background(activity);
        foreground(activity);
        assertEquals(3, files.getAdapter().getItemCount());
        Toolbar toolbar = activity.findViewById(R.id.toolbar_load);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.search, 0));
        EditText search = activity.findViewById(R.id.edittext_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Only the third track's title contains "3", so one row remains. The second track's
        // duration, 3725000, also contains a 3, yet it is not matched.
        search.setText("3");
        assertEquals(1, files.getAdapter().getItemCount());
        assertEquals("Dune 3", rowText(files, 0));

        // play on a track: it leads the player list
        row(files, 0).findViewById(R.id.button_play).performClick();
        AppHost.idle(100);
        assertEquals("Dune 3", player(activity).getAudioTitle());
        // One row here means the player list held nothing before this play.
        assertEquals(1, list(activity, R.id.recyclerView_play).getAdapter().getItemCount());

        // play on an album: its tracks go ahead of the list
        click(activity, R.id.fab_add);
        row(list(activity, R.id.recyclerView_folder), 1).findViewById(R.id.button_play).performClick();
        AppHost.idle(100);
        RecyclerView play = list(activity, R.id.recyclerView_play);
        // The second album's two tracks plus the one already there make three, with the album
        // first.
        assertEquals(3, play.getAdapter().getItemCount());
        assertEquals("Emma 1", rowText(play, 0));
        assertEquals("Emma 2", rowText(play, 1));
        assertEquals("Dune 3", rowText(play, 2));
        assertEquals("Emma 1", player(activity).getAudioTitle());

        // a lower row plays, then an album: the player is prepared on the album's first track
        row(play, 2).performClick();
        click(activity, R.id.fab_add);
        row(list(activity, R.id.recyclerView_folder), 0).findViewById(R.id.button_play).performClick();
        AppHost.idle(100);
        // Although the third row was playing, the player is now prepared on the new album's first
        // track.
        assertEquals("Dune 1", player(activity).getAudioTitle());
        // That track lasts 600000 ms, which is ten minutes; being under an hour, it shows as
        // mm:ss.
        assertEquals("10:00", text(activity, R.id.total_time));

        // the phone turns: the screen is made again and lists the album once, six rows in all
        activity.recreate();
        AppHost.idle(100);
        AudioBookActivity turned = (AudioBookActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).stream().filter(a -> a instanceof AudioBookActivity).findFirst().get();
        // Recorded so that tearDown also destroys the rebuilt activity.
        launched.add(turned);
        // Before the turn the list held the second album's two tracks, the first album's third
        // track and then the first album's three tracks: six rows. Adding the album again on the
        // turn would give nine.
        assertEquals(6, list(turned, R.id.recyclerView_play).getAdapter().getItemCount());
    }

    @Test
    public void playerPlaysPausesStepsWrappingAndSeeks() throws Exception {
        AudioBookActivity activity = openWithAlbum(0);
        AudioBookPlayFragment player = player(activity);
        assertEquals("10:00", text(activity, R.id.total_time));
        // Before anything plays, forward only shows a toast.
        click(activity, R.id.forward);
        assertEquals("Nothing is playing", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.play);
        assertTrue(player.isAudioPlaying());
        // Ten seconds of looper time advance the shadow player's position, shown as 00:10.
        AppHost.idle(10000);
        assertEquals("00:10", text(activity, R.id.current_time));
        click(activity, R.id.forward);
        AppHost.idle(1000);
        // Forward jumps five seconds: 10 + 5, plus the one second of idle, gives 16.
        assertEquals("00:16", text(activity, R.id.current_time));
        click(activity, R.id.reward);
        AppHost.idle(1000);
        // Back jumps five seconds: 16 − 5 + 1 gives 12.
        assertEquals("00:12", text(activity, R.id.current_time));
        // the user drags the seek bar, which counts seconds
        SeekBar seekBar = activity.findViewById(R.id.seekbar_play);
        // The bar's maximum is the track length in seconds: 600000 ms / 1000 = 600.
        assertEquals(600, seekBar.getMax());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 120, true);
        AppHost.idle(1000);
        // Progress 120 seeks to two minutes, and the bar keeps that progress.
        assertEquals("02:00", text(activity, R.id.current_time));
        assertEquals(120, seekBar.getProgress());

        click(activity, R.id.play);
        assertFalse(player.isAudioPlaying());
        assertEquals(R.drawable.ic_play, icon(activity, R.id.play));
        AppHost.idle(5000);
        // Five seconds of idle while paused move the shown time by only one second, from 02:00 to
        // 02:01.
        assertEquals("02:01", text(activity, R.id.current_time));
        click(activity, R.id.play);
        assertTrue(player.isAudioPlaying());

        click(activity, R.id.next);
        assertEquals("Dune 2", player.getAudioTitle());
        // 3725000 ms is 1 h 2 min 5 s, so the total gains an hours field.
        assertEquals("01:02:05", text(activity, R.id.total_time));
        assertTrue(player.isAudioPlaying());
        // Two more steps pass the album's third track and wrap round to its first.
        click(activity, R.id.next);
        click(activity, R.id.next);
        assertEquals("Dune 1", player.getAudioTitle());
        click(activity, R.id.prev);
        // Previous from the first track wraps to the last, and playback continues.
        assertEquals("Dune 3", player.getAudioTitle());
        assertTrue(player.isAudioPlaying());
        // the playing last row is removed: the row above it becomes the current one
        rowMenu(list(activity, R.id.recyclerView_play), 2, R.id.remove);
        assertEquals("Dune 2", player.getAudioTitle());
    }

    @Test
    public void playerRowsPlayRemoveShareAndClearAfterConfirming() throws Exception {
        AudioBookActivity activity = openWithAlbum(0);
        AudioBookPlayFragment player = player(activity);
        RecyclerView play = list(activity, R.id.recyclerView_play);
        // Tapping a player row plays it at once, without pressing play.
        row(play, 2).performClick();
        AppHost.idle(10);
        assertEquals("Dune 3", player.getAudioTitle());
        assertTrue(player.isAudioPlaying());
        row(play, 0).performClick();
        AppHost.idle(10);
        assertEquals("Dune 1", player.getAudioTitle());

        // Removing row 1 while row 0 plays keeps the current track, and the third track moves up
        // to row 1.
        rowMenu(play, 1, R.id.remove);
        assertEquals(2, play.getAdapter().getItemCount());
        assertEquals("Dune 3", rowText(play, 1));
        assertEquals("Dune 1", player.getAudioTitle());

        rowMenu(play, 1, R.id.share);
        // Share wraps an ACTION_SEND in a chooser, giving the file as a content URI of the app's
        // provider rather than a file path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.garlato.silkaudiolistenin.provider", stream.getAuthority());
        // The URI path keeps the folder and file name, so the shared file is the one the row
        // points to.
        assertTrue(stream.getPath().endsWith("/Audiobooks/dune3.mp3"));

        click(activity, R.id.clear_list);
        // Cancel on the confirmation dialog leaves both rows.
        clickDialog(R.id.button_cancel);
        assertEquals(2, play.getAdapter().getItemCount());
        click(activity, R.id.clear_list);
        clickDialog(R.id.button_ok);
        // OK empties the list and stops playback.
        assertEquals(0, play.getAdapter().getItemCount());
        assertFalse(player.isAudioPlaying());
        // Clearing a list that is already empty only shows a toast, with no dialog.
        click(activity, R.id.clear_list);
        assertEquals("The list is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeMutesAndSetsTheStreamAndSleepTimerStopsOrIsCancelled() throws Exception {
        AudioBookActivity activity = openWithAlbum(0);
        AudioBookPlayFragment player = player(activity);
        // A short press toggles mute; the test checks only the icon here.
        click(activity, R.id.volume);
        assertEquals(R.drawable.ic_volume_off32, icon(activity, R.id.volume));
        click(activity, R.id.volume);
        assertEquals(R.drawable.ic_volume_on32, icon(activity, R.id.volume));

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A long press opens a volume dialog over the music stream, whose bar range equals the
        // stream's maximum.
        activity.findViewById(R.id.volume).performLongClick();
        SeekBar volume = ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_volume);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(before + 1);
        // Moving the bar sets the stream volume at once, before OK is pressed.
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        clickDialog(R.id.button_cancel);
        // Cancel restores the volume the stream had when the dialog opened.
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.volume).performLongClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_volume)).setProgress(0);
        clickDialog(R.id.button_ok);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Setting a volume of zero through the dialog also shows the muted icon.
        assertEquals(R.drawable.ic_volume_off32, icon(activity, R.id.volume));

        click(activity, R.id.timer);
        // With nothing playing, the timer button refuses with a toast.
        assertEquals("Nothing is playing", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.play);
        click(activity, R.id.timer);
        // OK with no minutes entered sets no timer.
        clickDialog(R.id.button_ok);
        assertEquals("Timer not set", ShadowToast.getTextOfLatestToast());
        TextView timer = activity.findViewById(R.id.text_timer);
        setTimer(activity, "1");
        AppHost.idle(10000);
        // One minute minus ten seconds of idle leaves 00:00:50 on the countdown.
        assertEquals("00:00:50", timer.getText().toString());
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Pressing the timer button while a timer runs cancels it and hides the countdown.
        click(activity, R.id.timer);
        assertEquals(View.INVISIBLE, timer.getVisibility());
        AppHost.idle(60000);
        // A full minute later playback still runs, so the cancelled timer did not fire.
        assertTrue(player.isAudioPlaying());

        setTimer(activity, "1");
        AppHost.idle(59000);
        assertTrue(player.isAudioPlaying());
        // After 59 seconds the minute has not ended; two more seconds pass it and the timer stops
        // playback.
        AppHost.idle(2000);
        assertFalse(player.isAudioPlaying());
        assertEquals(View.INVISIBLE, timer.getVisibility());
        // The icon returns to its on image, ready to set a new timer.
        assertEquals(R.drawable.ic_timer_on, icon(activity, R.id.timer));
    }

    @Test
    public void playerListIsSavedOnStopAndRestoredWithoutTracksWhoseFileIsGone() throws Exception {
        AudioBookActivity first = openWithAlbum(0);
        click(first, R.id.fab_add);
        row(list(first, R.id.recyclerView_folder), 1).findViewById(R.id.button_play).performClick();
        AppHost.idle(100);
        // The second album went ahead of the first: two rows plus three gives five.
        assertEquals(5, list(first, R.id.recyclerView_play).getAdapter().getItemCount());
        // The activity is stopped and destroyed, so the reopened section has to rebuild its list
        // from what was saved.
        leave(first);

        // Emma 2 and Dune 1 follow each other in the list; Dune 3 ends it
        assertTrue(new File(dir, "emma2.mp3").delete());
        assertTrue(new File(dir, "dune1.mp3").delete());
        assertTrue(new File(dir, "dune3.mp3").delete());
        AudioBookActivity second = open();
        RecyclerView play = list(second, R.id.recyclerView_play);
        // Of the five saved rows, the three whose files are gone are dropped, leaving the rows
        // that were first and fourth.
        assertEquals(2, play.getAdapter().getItemCount());
        assertEquals("Emma 1", rowText(play, 0));
        assertEquals("Dune 2", rowText(play, 1));
        // The player starts on the first remaining row.
        assertEquals("Emma 1", player(second).getAudioTitle());
    }

    @Test
    public void bookmarksAreAddedNamedListedPerTitleJumpedToAndRemoved() throws Exception {
        AudioBookActivity activity = openWithAlbum(0);
        AudioBookPlayFragment player = player(activity);
        click(activity, R.id.bookmark);
        assertEquals("Nothing is playing", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.play);
        // After 75 seconds of playback, the dialog splits the position into hours, minutes and
        // seconds: 00, 01 and 15.
        AppHost.idle(75000);
        click(activity, R.id.bookmark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("00", ((EditText) dialog.findViewById(R.id.edittext_hour)).getText().toString());
        assertEquals("01", ((EditText) dialog.findViewById(R.id.edittext_min)).getText().toString());
        assertEquals("15", ((EditText) dialog.findViewById(R.id.edittext_sec)).getText().toString());
        // OK without a name is refused, and the next press opens a fresh dialog.
        clickDialog(R.id.button_ok);
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.bookmark);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_name)).setText("Sandworm");
        // a time field cut to one digit is refused, and the dialog stays to correct it
        EditText sec = dialog.findViewById(R.id.edittext_sec);
        sec.setText("5");
        clickDialog(R.id.button_ok);
        assertEquals("Enter a valid time", ShadowToast.getTextOfLatestToast());
        sec.setText("15");
        clickDialog(R.id.button_ok);
        // With a name and two-digit time fields, the bookmark is saved.
        assertEquals("Bookmark created", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.next);
        // Bookmarks are kept per title, so the next track has none.
        click(activity, R.id.bookmarks);
        assertEquals("No bookmarks yet", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.prev);
        // Another 200 seconds on the first track move the position well away from the bookmark, so
        // the jump is visible.
        AppHost.idle(200000);
        click(activity, R.id.bookmarks);
        dialog = ShadowDialog.getLatestDialog();
        RecyclerView marks = dialog.findViewById(R.id.recyclerview_bookmarks);
        assertEquals(1, marks.getAdapter().getItemCount());
        assertEquals("Sandworm", ((TextView) row(marks, 0).findViewById(R.id.bookmark_name)).getText().toString());
        assertEquals("00:01:15", ((TextView) row(marks, 0).findViewById(R.id.bookmark_time)).getText().toString());
        // Tapping the bookmark closes the dialog and seeks to its time.
        row(marks, 0).performClick();
        AppHost.idle(1000);
        assertFalse(dialog.isShowing());
        assertEquals("01:15", text(activity, R.id.current_time));

        click(activity, R.id.bookmarks);
        dialog = ShadowDialog.getLatestDialog();
        marks = dialog.findViewById(R.id.recyclerview_bookmarks);
        assertEquals(1, marks.getAdapter().getItemCount());
        // Removing the only bookmark keeps the dialog open and shows its empty-list text.
        row(marks, 0).findViewById(R.id.button_remove).performClick();
        AppHost.idle(10);
        assertEquals(0, marks.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_text).getVisibility());
        clickDialog(R.id.button_cancel);
        click(activity, R.id.bookmarks);
        // The removal is stored, so reopening finds no bookmarks.
        assertEquals("No bookmarks yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationStopAndPlayReachThePlayerThroughTheService() throws Exception {
        AudioBookActivity activity = openWithAlbum(0);
        AudioBookPlayFragment player = player(activity);
        // the last row plays while the rows above it are removed
        RecyclerView play = list(activity, R.id.recyclerView_play);
        row(play, 2).performClick();
        // Row 0 is removed twice, taking away both rows above the playing track, which remains
        // alone.
        rowMenu(play, 0, R.id.remove);
        rowMenu(play, 0, R.id.remove);
        // to the background twice: each notification button must still act once
        background(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        background(activity);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two trips to the background still leave exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        // The notification's custom content view is inflated in order to read the title it shows.
        View shown = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(app, null);
        assertEquals("Dune 3", ((TextView) shown.findViewById(R.id.book_name)).getText().toString());

        // The service turns the action into a local broadcast, and AppHost.idle runs the started
        // service. The first play press pauses the playing track.
        app.startService(new Intent(app, AudioBookService.class).setAction("book_play"));
        AppHost.idle(10);
        assertFalse(player.isAudioPlaying());
        // Pausing keeps the notification.
        assertEquals(1, shadowOf(notifications).size());
        app.startService(new Intent(app, AudioBookService.class).setAction("book_play"));
        AppHost.idle(10);
        // The same action again resumes playback, so "book_play" toggles between the two.
        assertTrue(player.isAudioPlaying());

        app.startService(new Intent(app, AudioBookService.class).setAction("book_stop"));
        AppHost.idle(10);
        assertFalse(player.isAudioPlaying());
        // Stop ends playback, removes the notification and finishes the activity.
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneCallPausesAndItsEndResumesAndBackAsksBeforeLeaving() throws Exception {
        AudioBookActivity activity = openWithAlbum(0);
        AudioBookPlayFragment player = player(activity);
        click(activity, R.id.play);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(R.drawable.ic_pause24, icon(activity, R.id.play));
        // A ringing call pauses playback and switches the button to the play icon.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isAudioPlaying());
        assertEquals(R.drawable.ic_play, icon(activity, R.id.play));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Playback stays paused while the call is active.
        assertFalse(player.isAudioPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // When the call returns to idle, the playback it paused resumes.
        assertTrue(player.isAudioPlaying());
        assertEquals(R.drawable.ic_pause24, icon(activity, R.id.play));

        // Back opens an exit confirmation instead of leaving at once.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Cancel keeps both the screen and playback.
        clickDialog(R.id.button_cancel);
        assertFalse(activity.isFinishing());
        assertTrue(player.isAudioPlaying());
        activity.onBackPressed();
        clickDialog(R.id.button_ok);
        // OK finishes the activity and stops the player.
        assertTrue(activity.isFinishing());
        assertFalse(player.isAudioPlaying());

        // a screen the system closes while playing stops its player and no longer hears calls
        activity = openWithAlbum(0);
        player = player(activity);
        click(activity, R.id.play);
        leave(activity);
        assertFalse(player.isAudioPlaying());
        // LISTEN_NONE shows that the phone-state listener was removed when the activity was
        // destroyed.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void stopThenPlayPlaysAgainMuteHoldsOnEveryNewTrackAndOneTimeLoopRuns() throws Exception {
        // players as a device makes them: at full volume, and a call in the wrong state throws
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Runs for every media player created and records its shadow, so the test can check each
        // player's volume and state.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            // ASSERT makes any call the player's current state forbids fail the test instead of
            // being ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            mediaPlayer.setVolume(1f, 1f);
            players.add(shadow);
        });
        AudioBookActivity activity = openWithAlbum(0);
        AudioBookPlayFragment player = player(activity);
        click(activity, R.id.play);
        // Play after cancel has to start again without any call that the ASSERT setting would
        // reject.
        click(activity, R.id.cancel);
        click(activity, R.id.play);
        assertTrue(player.isAudioPlaying());

        // muted, then the next track, which ends: the one after it plays muted too
        click(activity, R.id.volume);
        click(activity, R.id.next);
        // The newest player, made for the next track, is at volume 0, although every player is
        // created at full volume.
        assertEquals(0f, players.get(players.size() - 1).getLeftVolume(), 0f);
        // Counts each change of the shown current time from here on.
        int[] shown = {0};
        ((TextView) activity.findViewById(R.id.current_time)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown[0]++;
            }
        });
        SeekBar seekBar = activity.findViewById(R.id.seekbar_play);
        // Seeks five seconds before the end. For the second track, whose maximum is 3725, that is
        // 3720, so it ends within the ten-second idle and the third track starts.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, seekBar.getMax() - 5, true);
        AppHost.idle(10000);
        assertEquals("Dune 3", player.getAudioTitle());
        assertTrue(player.isAudioPlaying());
        // the time shows once a second, however many buttons were pressed
        assertEquals(10, shown[0]);
        ShadowMediaPlayer current = players.get(players.size() - 1);
        assertEquals(0f, current.getLeftVolume(), 0f);
        for (ShadowMediaPlayer old : players.subList(0, players.size() - 1)) {
            // Every earlier player has been released, which the shadow reports as the END state.
            assertEquals(ShadowMediaPlayer.State.END, old.getState());
        }

        // another album rebuilds the screen, whose volume button shows the volume on: tracks play aloud
        click(activity, R.id.fab_add);
        row(list(activity, R.id.recyclerView_folder), 1).findViewById(R.id.button_play).performClick();
        AppHost.idle(100);
        click(activity, R.id.play);
        click(activity, R.id.next);
        assertEquals(R.drawable.ic_volume_on32, icon(activity, R.id.volume));
        // On the rebuilt screen the next track plays at full volume.
        assertEquals(1f, players.get(players.size() - 1).getLeftVolume(), 0f);

        // a bookmark, then the list is cleared: the bookmarks button finds none to show
        click(activity, R.id.bookmark);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_name)).setText("Arrakis");
        clickDialog(R.id.button_ok);
        click(activity, R.id.clear_list);
        clickDialog(R.id.button_ok);
        click(activity, R.id.bookmarks);
        assertEquals("No bookmarks yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlbumGoneFromTheLibraryOpensAsAnEmptyList() throws Exception {
        AudioBookActivity activity = openWithAlbum(0);
        click(activity, R.id.play);
        click(activity, R.id.fab_add);
        background(activity);
        // the device's audio is gone when the notification opens the section again
        ShadowContentResolver.registerProviderInternal("media", new AppHost.QueryProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new MatrixCursor(projection);
            }
        });
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent opens the section again while the first screen still
        // exists.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        AudioBookActivity again = AppHost.next(activity, AudioBookActivity.class);
        launched.add(again);
        AppHost.idle(100);
        // Back and OK on the second screen, then the system closes it.
        again.onBackPressed();
        clickDialog(R.id.button_ok);
        leave(again);

        // back on the first screen's album list, which still shows the album
        foreground(activity);
        row(list(activity, R.id.recyclerView_folder), 0).performClick();
        AppHost.idle(100);
        // The album row still opens, with the album's name as the toolbar title.
        assertEquals("Dune", ((Toolbar) activity.findViewById(R.id.toolbar_load)).getTitle().toString());
        // The store now returns no rows, and the file list is left with no adapter.
        assertNull(list(activity, R.id.recyclerView_file).getAdapter());
    }

    @Test
    public void timesFormatWithHoursWhenDueAndParseBackOrAreRejected() throws Exception {
        AudioBookPlayFragment player = player(open());
        // The two private methods are reached through reflection. formattedTime takes the position
        // and then the total length, and the total decides whether hours are shown.
        Method format = AudioBookPlayFragment.class.getDeclaredMethod("formattedTime", long.class, long.class);
        Method parse = AudioBookPlayFragment.class.getDeclaredMethod("getMillisFromString", String.class);
        format.setAccessible(true);
        parse.setAccessible(true);
        // 65 s of a 200 s track: the total is under an hour, so the result is mm:ss, "01:05".
        assertEquals("01:05", format.invoke(player, 65000L, 200000L));
        // The same 65 s against a one-hour total gains the hours field.
        assertEquals("00:01:05", format.invoke(player, 65000L, 3600000L));
        // a long book: 61 h 2 min 5 s keeps its hours and comes back whole
        long late = ((61 * 60 + 2) * 60 + 5) * 1000L;
        assertEquals("61:02:05", format.invoke(player, late, late));
        assertEquals(late, parse.invoke(player, "61:02:05"));
        assertEquals(65000L, parse.invoke(player, "01:05"));
        // Each string must make the method throw NumberFormatException, which reflection wraps in
        // InvocationTargetException. They cover one-digit fields, 60 in a minutes or seconds
        // field, four fields, no colon, letters and empty fields.
        for (String bad : new String[] {"1:05", "01:02:5", "01:60", "60:00", "01:02:03:04", "0105", "ab:cd", "01:02:", ":01:05"}) {
            try {
                parse.invoke(player, bad);
                fail(bad + " was taken");
            } catch (InvocationTargetException e) {
                assertTrue(bad, e.getCause() instanceof NumberFormatException);
            }
        }
    }

    @Test
    public void albumsAreListedOnceEvenWhenTheNotificationOpensTheSectionAgain() throws Exception {
        AudioBookActivity activity = openWithAlbum(0);
        click(activity, R.id.play);
        background(activity);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reopening from the notification creates a second activity while the first is still
        // alive.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        AudioBookActivity again = AppHost.next(activity, AudioBookActivity.class);
        launched.add(again);
        AppHost.idle(100);
        click(again, R.id.fab_add);
        RecyclerView folders = list(again, R.id.recyclerView_folder);
        // The reopened screen still lists two albums, not four.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Dune", rowText(folders, 0));
        assertEquals("Emma", rowText(folders, 1));
    }
}
