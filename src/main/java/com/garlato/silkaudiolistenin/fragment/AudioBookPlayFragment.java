/*
 * Plays a playlist of audio tracks with one MediaPlayer for the track at index position, and lets
 * the user move through the list, seek, set bookmarks, run a sleep timer and control volume.
 * onCreateView builds the list from the saved playlist and puts in front of it any tracks from
 * AudioBookActivity.allAudios whose album or title matches the "folder" or "file" argument. It
 * then loads index 0 without starting it. Each change of track stops and releases the old player,
 * creates one for the new index, refreshes art, title and total time, and restarts a handler loop
 * that moves the seek bar and time label once a second. The playlist is stored as Gson JSON in the
 * "bookslist" preferences on every onStop and read back in onCreateView. Bookmarks live in the
 * "audiobookmarks" preferences and are filtered by the current track's title.
 */
package com.garlato.silkaudiolistenin.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlato.silkaudiolistenin.AudioBookActivity;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.adapter.AudioBookAdapter;
import com.garlato.silkaudiolistenin.adapter.BookmarksListAdapter;
import com.garlato.silkaudiolistenin.listener.AudioBookPlayClickListener;
import com.garlato.silkaudiolistenin.listener.BookmarkListItemClickListener;
import com.garlato.silkaudiolistenin.model.AudioFiles;
import com.garlato.silkaudiolistenin.model.Bookmark;
import com.garlato.silkaudiolistenin.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Serves as the click listener for both the track adapter and the bookmark adapter, and as the
 * completion listener of each MediaPlayer it creates, so the end of a track moves on to the next
 * one.
 */
public class AudioBookPlayFragment extends Fragment implements AudioBookPlayClickListener,
        BookmarkListItemClickListener, MediaPlayer.OnCompletionListener {

    /**
     * Created only in onCreateView, and only when the list has tracks at that point.
     */
    private AudioBookAdapter audioBookAdapter;
    private ImageView folderImage;
    /**
     * Static, so every instance of this class shares one list. loadPlayerLists replaces it on each
     * onCreateView, and every index held by the adapters, position and the remove handler points
     * into it.
     */
    private static ArrayList<AudioFiles> audioFiles;
    /**
     * The single player for the track at position. Each track change releases it and assigns a new
     * one. Clearing the list and cancelPlayerOnClose leave it null.
     */
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView currentTime, totalTime;
    private ImageButton btnPlay, btnNext, btnPrevous, btnVolume, btnTimer;
    /**
     * Index into audioFiles of the current track. Next and previous wrap it around the ends of the
     * list.
     */
    private int position = 0;
    /**
     * Built from the path of the track at position before each MediaPlayer.create. onCompletion
     * reads it again after goToNextAudio has moved it on.
     */
    private Uri uri;
    /**
     * Runs the once-a-second seek bar loop on the main looper. removeCallbacksAndMessages(null)
     * stops the whole loop at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read from the "folder" and "file" arguments in onCreateView and set to null again in
     * onPause.
     */
    private String folderName, fileName;
    /**
     * Set when the user clears the playlist, so that onDestroy also empties the argument bundle.
     */
    private boolean isArgumentsReaded = false;
    private LinearLayoutManager layoutManager;
    /**
     * Mute is applied to the player with setVolume, not to the system stream. A new player plays
     * at full volume, so the flag is applied again to each new player.
     */
    private boolean isVolumeMuted = false;
    private AudioManager audioManager;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private BookmarksListAdapter bookmarksListAdapter;
    private Dialog dialogBookmarks;
    /**
     * Held so the timer button can cancel a running countdown.
     */
    private CountDownTimer countDownTimer;
    private TextView txtTimer, txtNoBookmarks;
    /**
     * Becomes true from the timer's tick callback, not when the timer is started, and false on
     * finish or when cancelled.
     */
    private boolean isTimerEnabled = false;
    /**
     * Every saved bookmark, for all tracks. It is reloaded from preferences before it is read or
     * added to, and written back whole.
     */
    private ArrayList<Bookmark> bookmarks = new ArrayList<>();
    /**
     * Only the bookmarks of the current title. The bookmark dialog's adapter shows this list, and
     * the positions it reports index into it.
     */
    private ArrayList<Bookmark> bookmarksList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audiobook_play, container, false);

        // Set up toolbar
        Toolbar firstToolbar = view.findViewById(R.id.toolbar_play);
        ((AudioBookActivity) getActivity()).setSupportActionBar(firstToolbar);
        // Back navigation does not leave straight away: it opens a confirmation, and confirming
        // releases the player and finishes the activity.
        firstToolbar.setNavigationIcon(R.drawable.ic_back);
        firstToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        collapsingToolbarLayout = view.findViewById(R.id.toolbar_layout);
        // The app name is the default title. A folder or file match, or a track change, replaces
        // it.
        collapsingToolbarLayout.setTitle(getString(R.string.app_name));

        // Get selected folder or file from arguments
        if (getArguments() != null) {
            // "folder" is matched against each track's album and "file" against its title. Either
            // one may be missing.
            folderName = getArguments().getString("folder");
            fileName = getArguments().getString("file");
        }

        // set up player views
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_play);
        // Kept as a field so track changes can scroll the list to the current row.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        folderImage = view.findViewById(R.id.audio_image);

        txtTimer = view.findViewById(R.id.text_timer);
        // The countdown text stays hidden until a sleep timer is set.
        txtTimer.setVisibility(View.INVISIBLE);

        // Get audio files from selected folders
        audioFiles = new ArrayList<>();
        // load from sharedpreferences
        loadPlayerLists();
        // Matches are inserted at index j counting from 0, so they go in front of the saved
        // playlist and keep library order. For example, saved [A, B] with album matches X and Y
        // gives [X, A, B] and then [X, Y, A, B]. A match that is already saved is inserted again
        // as a second row.
        if (folderName != null) {
            int j = 0;
            for (int i = 0; i < AudioBookActivity.allAudios.size(); i++) {
                if (folderName.equals(AudioBookActivity.allAudios.get(i).getAlbum())) {
                    audioFiles.add(j, AudioBookActivity.allAudios.get(i));
                    j++;
                }
            }
            // Index 0 is the first folder match when there is one, so the title shows the chosen
            // album. With no track at all the title stays as it is.
            if (!audioFiles.isEmpty()) {
                collapsingToolbarLayout.setTitle(audioFiles.get(0).getAlbum());
            }
        }
        // Title matches are also inserted from index 0, so when both arguments are given they end
        // up in front of the album matches.
        if (fileName != null) {
            int j = 0;
            for (int i = 0; i < AudioBookActivity.allAudios.size(); i++) {
                if (fileName.equals(AudioBookActivity.allAudios.get(i).getTitle())) {
                    audioFiles.add(j, AudioBookActivity.allAudios.get(i));
                    j++;
                }
            }
            // When nothing matched but the saved list has tracks, index 0 is the first saved
            // track, and its title is shown.
            if (!audioFiles.isEmpty()) {
                collapsingToolbarLayout.setTitle(audioFiles.get(0).getTitle());
            }
        }

        currentTime = view.findViewById(R.id.current_time);
        seekBar = view.findViewById(R.id.seekbar_play);
        totalTime = view.findViewById(R.id.total_time);
        ImageButton cancel = view.findViewById(R.id.cancel);
        btnPrevous = view.findViewById(R.id.prev);
        btnPlay = view.findViewById(R.id.play);
        btnNext = view.findViewById(R.id.next);
        btnVolume = view.findViewById(R.id.volume);

        // The first track is loaded but not started; playback begins with the play button. With an
        // empty list no player is created, so mediaPlayer stays null.
        if (audioFiles.size() != 0) {
            // Set adapter to RecycleViewer
            audioBookAdapter = new AudioBookAdapter(getContext(), audioFiles, this);
            recyclerView.setAdapter(audioBookAdapter);
            position = 0;
            // uri must be set before setAudiotoPlay, which passes it to MediaPlayer.create.
            uri = Uri.parse(audioFiles.get(position).getPath());
            setAudiotoPlay();
        } else {
            // An empty list shows the folder placeholder instead of any artwork.
            Glide.with(this).load(R.drawable.ic_audio_folder).into(folderImage);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButtonClick();
            }
        });

        ImageButton clearList = view.findViewById(R.id.clear_list);
        clearList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear dialog is offered only when there is something to clear.
                if (audioFiles.size() > 0) {
                    showClearPlayListDialog();
                } else {
                    Utils.showToast(getActivity(), getString(R.string.empty_list));
                }
            }
        });

        ImageButton btnRewind = view.findViewById(R.id.reward);
        btnRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips back 5000 ms, and only while playing. A paused or missing player just
                // shows the not-playing toast.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        int rewind = currentPosition - 5000;
                        mediaPlayer.seekTo(rewind);
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.not_playing));
                    }
                } else {
                    Utils.showToast(getActivity(), getString(R.string.not_playing));
                }
            }
        });

        ImageButton btnForward = view.findViewById(R.id.forward);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead 5000 ms under the same rules as rewind.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        int forward = currentPosition + 5000;
                        mediaPlayer.seekTo(forward);
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.not_playing));
                    }
                } else {
                    Utils.showToast(getActivity(), getString(R.string.not_playing));
                }
            }
        });

        ImageButton btnAddBookmark = view.findViewById(R.id.bookmark);
        btnAddBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bookmark can be added only while playing, because the dialog is filled in from
                // the current playback position.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        showAddBookmarkDialog();
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.not_playing));
                    }
                } else {
                    Utils.showToast(getActivity(), getString(R.string.not_playing));
                }

            }
        });

        ImageButton btnLoadBookmarks = view.findViewById(R.id.bookmarks);
        btnLoadBookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bookmarks are read again from preferences, so any added or removed since the
                // last opening are included.
                loadBookmarks();
                // Rebuilt on every opening: tapping a bookmark or back closes the dialog without
                // the cancel button's clear.
                bookmarksList.clear();
                // The bookmarks shown are those of the current title, so an empty list has none
                if (bookmarks.size() > 0 && audioFiles.size() > 0) {
                    // Keeps only the bookmarks whose stored audio title equals the current track's
                    // title, so two tracks with the same title share bookmarks.
                    for (int i = 0; i < bookmarks.size(); i++) {
                        String bookmarkTile = bookmarks.get(i).getAudioTitle();
                        if (getAudioTitle().equals(bookmarkTile)) {
                            bookmarksList.add(bookmarks.get(i));
                        }
                    }
                    if (bookmarksList.size() > 0) {
                        showBookmarksListDialog();
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.bookmarks_not_created));
                    }
                } else {
                    Utils.showToast(getActivity(), getString(R.string.bookmarks_not_created));
                }

            }
        });



        // Used only by the volume dialog, which reads and sets the music stream volume.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        btnVolume = view.findViewById(R.id.volume);
        // The new view's button shows the volume on, as the new player plays it
        isVolumeMuted = false;
        // A tap toggles mute on the player. A long press opens the stream volume dialog.
        btnVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteVolume();
            }
        });
        btnVolume.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSetVolumeDialog();
                return false;
            }
        });

        btnTimer = view.findViewById(R.id.timer);
        btnTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer button toggles. Once the countdown has ticked, a tap cancels it and
                // restores the icon. Otherwise a new timer can be set only while audio is playing.
                if (isTimerEnabled) {
                    countDownTimer.cancel();
                    txtTimer.setVisibility(View.INVISIBLE);
                    btnTimer.setImageResource(R.drawable.ic_timer_on);
                    isTimerEnabled = false;
                } else if (isAudioPlaying()) {
                    showTimerDialog();
                } else {
                    Utils.showToast(getActivity(), getString(R.string.not_playing));
                }

            }
        });

        return view;
    }

    /**
     * Stops playback and returns to the start, leaving a prepared player that play can start
     * again. The sleep timer's finish calls it too, and the update loop, if running, then shows
     * 0:00 on its next tick.
     */
    private void cancelButtonClick() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
            // A stopped player must be prepared again before it can start
            try {
                mediaPlayer.prepare();
            } catch (IOException ignored) {
                // the file was read when the player was created
            }
            seekBar.setProgress(0);
            currentTime.setText("0:00");
            btnPlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Opens the sleep timer dialog. The entered number of minutes starts a countdown that updates
     * the label each second and calls cancelButtonClick when it ends.
     */
    private void showTimerDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.timer_dialog);

        final EditText etMins = dialog.findViewById(R.id.edittext_minutes);

        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a toast and starts no timer. The dialog still closes below.
                if (TextUtils.isEmpty(etMins.getText().toString())) {
                    Utils.showToast(getActivity(), getString(R.string.timer_not_seted));
                } else {
                    btnTimer.setImageResource(R.drawable.ic_timer_off);
                    // Minutes are turned into milliseconds. For example, 15 becomes 15 * 60 * 1000
                    // = 900000, counted down in 1000 ms ticks.
                    long minutes = Long.parseLong(etMins.getText().toString());
                    long milis = minutes * 60 * 1000;
                    txtTimer.setVisibility(View.VISIBLE);
                    countDownTimer = new CountDownTimer((int) milis, 1000) {
                        @Override
                        public void onTick(long l) {
                            // The remaining milliseconds are split into fields. For example,
                            // 3723000 gives 3723 s, so seconds 3, minutes 62 % 60 = 2, hours 1,
                            // shown as "01:02:03". Hours are taken modulo 24.
                            int seconds = (int) (l / 1000) % 60;
                            int minutes = (int) ((l / (1000 * 60)) % 60);
                            int hours = (int) ((l / (1000 * 60 * 60)) % 24);
                            txtTimer.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                            isTimerEnabled = true;
                        }

                        @Override
                        public void onFinish() {
                            txtTimer.setVisibility(View.INVISIBLE);
                            // When time runs out, playback stops and goes back to the start, and
                            // the button returns to its set-timer icon.
                            cancelButtonClick();
                            btnTimer.setImageResource(R.drawable.ic_timer_on);
                            isTimerEnabled = false;
                        }
                    }.start();
                }
                // Closes the dialog whether or not a timer was started.
                dialog.cancel();
            }
        });


        ImageButton btnCancel = dialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Empties the argument bundle, so a view built again later finds no "folder" or "file" and
     * does not add those tracks a second time.
     */
    public void clearArguments() {
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    /**
     * Opens the add-bookmark dialog with the current position split into hour, minute and second
     * fields. On OK it saves a bookmark for the current title under the entered name.
     */
    private void showAddBookmarkDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.bookmark_dialog);

        final EditText editTextName = dialog.findViewById(R.id.edittext_name);
        final EditText editTextHour = dialog.findViewById(R.id.edittext_hour);
        final EditText editTextMin = dialog.findViewById(R.id.edittext_min);
        final EditText editTextSec = dialog.findViewById(R.id.edittext_sec);

        // An hour-long duration forces the "hh:mm:ss" format
        String formattedTime = formattedTime(mediaPlayer.getCurrentPosition(), 1 * 60 * 60 * 1000);
        // The hh:mm:ss form always splits into three parts. For example, 125000 ms gives
        // "00:02:05", which splits into "00", "02" and "05".
        String[] temp = formattedTime.split(":");
        editTextHour.setText(temp[0]);
        editTextMin.setText(temp[1]);
        editTextSec.setText(temp[2]);

        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing name shows a toast, and the dialog then closes through the cancel
                // below without saving.
                if (TextUtils.isEmpty(editTextName.getText().toString())) {
                    Utils.showToast(getActivity(), getString(R.string.empty_name));
                } else {
                    String audioTitle = getAudioTitle();
                    String bookmarkTitle = editTextName.getText().toString();
                    // The edited fields are joined back into "hh:mm:ss". getMillisFromString
                    // accepts it only if each part has two characters and minutes and seconds are
                    // at most 59.
                    String bookmarkTime = editTextHour.getText().toString() + ":" + editTextMin.getText().toString() + ":" + editTextSec.getText().toString();
                    try {
                        getMillisFromString(bookmarkTime);
                    } catch (NumberFormatException e) {
                        // A time that bookmarkListItemClick can't read back is not saved. The
                        // dialog stays open for the user to correct it.
                        Utils.showToast(getActivity(), getString(R.string.invalid_time));
                        return;
                    }
                    // The bookmark stores the audio title, its own name and the time string. Names
                    // are not checked for duplicates.
                    Bookmark bookmark = new Bookmark(audioTitle, bookmarkTitle, bookmarkTime);
                    // Load saved bookmarks first so they are not overwritten
                    loadBookmarks();
                    bookmarks.add(bookmark);
                    saveBookmarks();
                    Utils.showToast(getActivity(), getString(R.string.bookmark_created));
                }
                dialog.cancel();
            }
        });


        ImageButton btnCancel = dialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Shows bookmarksList in a dialog held in dialogBookmarks, so a tap on a row can seek and
     * close it. The adapter is given the same list object that bookmarkRemoveClick edits.
     */
    private void showBookmarksListDialog() {
        dialogBookmarks = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialogBookmarks.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBookmarks.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogBookmarks.setContentView(R.layout.bookmarks);

        // Kept so the empty-list message can be shown once the last row is removed.
        txtNoBookmarks = dialogBookmarks.findViewById(R.id.dialog_text);

        RecyclerView recyclerView = dialogBookmarks.findViewById(R.id.recyclerview_bookmarks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bookmarksListAdapter = new BookmarksListAdapter(getActivity(), bookmarksList, this);
        recyclerView.setAdapter(bookmarksListAdapter);

        ImageButton btnCancel = dialogBookmarks.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button empties the filtered list as it closes. The bookmarks button
                // rebuilds it on the next opening.
                bookmarksList.clear();
                dialogBookmarks.cancel();
            }
        });

        dialogBookmarks.show();
    }

    /**
     * False when there is no player as well as when it is paused or stopped.
     */
    public boolean isAudioPlaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the title of the track at position. An empty list makes get throw, so the bookmarks
     * button checks the list size before calling it.
     */
    public String getAudioTitle() {
        return audioFiles.get(position).getTitle();
    }

    /**
     * Reads the artist of the track at position, under the same rule on an empty list.
     */
    public String getAudioArtist() {
        return audioFiles.get(position).getArtist();
    }

    /**
     * Toggles the mute flag and icon, and sets the player volume to 0 or 1 when a player exists.
     * With no player only the flag and icon change, and the flag is applied to the next player
     * that is created.
     */
    public void muteVolume() {
        if (isVolumeMuted) {
            btnVolume.setImageResource(R.drawable.ic_volume_on32);
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            isVolumeMuted = false;
        } else {
            btnVolume.setImageResource(R.drawable.ic_volume_off32);
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
            isVolumeMuted = true;
        }

    }

    /**
     * Opens a dialog whose seek bar sets the system music stream volume live, from 0 up to the
     * stream's maximum. Cancel restores the volume read when the dialog opened.
     */
    private void showSetVolumeDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.volume_dialog);

        final SeekBar seekbar = dialog.findViewById(R.id.seekbar_volume);
        final TextView txtVolume = dialog.findViewById(R.id.txt_volume_value);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekbar.setMax(maxVolume);
        final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Starts at the current stream volume. Setting this before the listener is attached means
        // no change callback fires for it.
        seekbar.setProgress(volume);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                txtVolume.setText(" " + i);
                // Each move writes the stream volume at once with no flags, so no system volume
                // panel appears.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK changes the mute icon only when the stream volume is now 0. isVolumeMuted is
                // left as it is.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    btnVolume.setImageResource(R.drawable.ic_volume_off32);
                }
                dialog.cancel();
            }
        });

        ImageButton btnCancel = dialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the progress back fires onProgressChanged, which writes the starting
                // volume to the stream again.
                seekbar.setProgress(volume);
                dialog.cancel();

            }
        });

        dialog.show();
    }

    /**
     * Shows the artwork for the track at position, replaces the player with one created from uri,
     * shows the total time and installs the seek bar listener. The new player is not started.
     */
    private void setAudiotoPlay() {
        // load or set album art
        byte[] art = getAlbumImage(audioFiles.get(position).getPath());
        // if art exists set image with glide
        if (art != null) {
            // Glide decodes the embedded image bytes. A track without art gets the audio-file
            // placeholder.
            Glide.with(this).load(art).into(folderImage);
        } else {
            Glide.with(this).load(R.drawable.ic_audio_file).into(folderImage);
        }

        // set and prepare audio to play
        if (mediaPlayer != null) {
            // Any earlier player is stopped and released before the new one takes the field.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(getActivity(), uri);
        } else {
            mediaPlayer = MediaPlayer.create(getActivity(), uri);
        }
        // Completion advances through onCompletion.
        mediaPlayer.setOnCompletionListener(this);
        // show total audio duration
        getDuration(uri);
        // Seek bar units are whole seconds. For example, dragging to 90 seeks to 90000 ms. Only
        // user drags seek, so the update loop's setProgress calls do not feed back into the
        // player.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Refreshes the artwork and the title for the current position, and keeps a new player muted
     * while the volume is muted.
     */
    private void updateMediaData() {
        // load or set album art
        byte[] art = getAlbumImage(audioFiles.get(position).getPath());
        // if art exists set image with glide
        if (art != null) {
            // The same art lookup as setAudiotoPlay, run on every track change.
            Glide.with(this).load(art).into(folderImage);
        } else {
            Glide.with(this).load(R.drawable.ic_audio_file).into(folderImage);
        }

        collapsingToolbarLayout.setTitle(audioFiles.get(position).getTitle());
        if (isVolumeMuted) {
            // A newly created player plays at full volume, so the mute flag is applied to it again
            // here.
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    /**
     * Asks before clearing. OK releases the player, empties the list and its saved preferences,
     * and resets the artwork and title.
     */
    private void showClearPlayListDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.clearlist_dialog);


        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is released and set to null first, so the update loop and the next
                // and previous buttons see no player.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (audioFiles.size() != 0) {
                    position = 0;
                    audioFiles.clear();
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("bookslist", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // clear() removes every key in the "bookslist" file, not just the playlist
                    // entry.
                    editor.clear();
                    editor.apply();
                    audioBookAdapter.notifyDataSetChanged();
                    Glide.with(getActivity()).load(R.drawable.ic_audio_file).into(folderImage);
                    collapsingToolbarLayout.setTitle(getString(R.string.app_name));
                    // Lets onDestroy also empty the argument bundle.
                    isArgumentsReaded = true;

                }
                dialog.cancel();
            }
        });

        ImageButton btnCancel = dialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        dialog.show();
    }

    /**
     * Formats a position in milliseconds as "mm:ss", or as "hh:mm:ss" when either the position or
     * the duration reaches an hour. For example, 3725000 ms gives 3725 s, so 62 min gives hours 1
     * and minutes 2, shown as "01:02:05". Hours are not wrapped, so 100 or more hours give three
     * digits.
     */
    private String formattedTime(long current, long duration) {
        String finalTimerString;
        String secondsString;
        String minutesString;
        String hoursString;

        // Convert current position into time
        long totalSeconds = current / 1000;
        long totalMinutes = totalSeconds / 60;
        long totalHours = totalMinutes / 60;
        long seconds = totalSeconds % 60;
        long minutes = totalMinutes % 60;
        long hours = totalHours;

        // prepending 0 to seconds if it becomes less than 10
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }

        if (hours < 10) {
            hoursString = "0" + hours;
        } else {
            hoursString = "" + hours;
        }

        // Show hours only if the position or the duration reaches an hour
        if (hours <= 0 && duration / (1000 * 60 * 60) <= 0) {
            finalTimerString = minutesString + ":" + secondsString;
        } else {
            finalTimerString = hoursString + ":" + minutesString + ":" + secondsString;
        }

        // return timer string
        return finalTimerString;
    }

    /**
     * Parses "mm:ss" or "hh:mm:ss" into milliseconds. Each part must be exactly two characters,
     * and minutes and seconds at most 59. Any other shape throws NumberFormatException, as
     * Integer.parseInt also does for non-digits.
     */
    private long getMillisFromString(String s) {
        long result;
        // The -1 limit keeps trailing empty parts. For example, "01:" splits into "01" and "", and
        // the empty part then fails the length check.
        String[] parts = s.split(":", -1);
        if (parts.length == 2 || parts.length == 3) {
            for (String part : parts) {
                if (part.length() != 2)
                    throw new NumberFormatException("Illegal time format.");
            }
        } else {
            throw new NumberFormatException("Illegal time format.");
        }

        // Seconds are always the last part and minutes the one before it, whether there are two
        // parts or three.
        int s_offset = parts.length - 1;
        int m_offset = s_offset - 1;

        int seconds = Integer.parseInt(parts[s_offset]);
        int minutes = Integer.parseInt(parts[m_offset]);

        if (seconds > 59 || minutes > 59) {
            throw new NumberFormatException("Illegal time format.");
        } else {
            // For example, "02:05" gives 5 * 1000 + 2 * 60000 = 125000 ms.
            result = (seconds * 1000) + (minutes * 60 * 1000);
        }

        if (parts.length == 3) {
            int hours = Integer.parseInt(parts[0]);
            // Hours are added only in the three-part form, limited to 0 to 99 by the two-character
            // rule. For example, "01:02:05" gives 125000 + 3600000 = 3725000.
            result += hours * 60 * 60 * 1000;
        }

        return result;
    }

    /**
     * Sets the total-time label from the duration string stored on the track at position, read as
     * milliseconds. The same value is passed as the duration, so a track of 5400000 ms shows
     * "01:30:00". A missing or non-numeric duration makes parseInt throw.
     */
    private void getDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.toString());
        } catch (RuntimeException ex) {
            // unreadable source is ignored
        }
        String duration = audioFiles.get(position).getDuration();
        totalTime.setText(formattedTime(Integer.parseInt(duration), Integer.parseInt(duration)));
        try {
            retriever.release();
        } catch (IOException ignored) {
            // release declares IOException from API 29 on
        }
    }

    // getting album art
    private byte[] getAlbumImage(String path) {
        // Returns the embedded picture bytes of the file at path, or null when it has none.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException ex) {
            // unreadable source is ignored
        }
        byte[] art = retriever.getEmbeddedPicture();
        try {
            retriever.release();
        } catch (IOException ignored) {
            // release declares IOException from API 29 on
        }
        return art;
    }

    /**
     * Attaches the play, next and previous listeners on every resume.
     */
    @Override
    public void onResume() {
        playButtonThread();
        nextButtonThread();
        prevousButtonThread();
        super.onResume();
    }

    private void playButtonThread() {
        // The new thread only sets the click listener. The clicks themselves are delivered on the
        // main thread.
        Thread playThread = new Thread() {
            @Override
            public void run() {
                super.run();
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playButtonClick();
                    }
                });
            }
        };
        playThread.start();
    }

    private void nextButtonThread() {
        Thread nextThread = new Thread() {
            @Override
            public void run() {
                super.run();
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Next needs an existing player. After the list is cleared it only shows a
                        // toast.
                        if (mediaPlayer != null) {
                            nextButtonClick();
                        } else {
                            Utils.showToast(getActivity(), getString(R.string.not_playing));
                        }

                    }
                });
            }
        };
        nextThread.start();
    }

    private void prevousButtonThread() {
        Thread previousThread = new Thread() {
            @Override
            public void run() {
                super.run();
                btnPrevous.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Previous follows the same rule as next.
                        if (mediaPlayer != null) {
                            prevousButtonClick();
                        } else {
                            Utils.showToast(getActivity(), getString(R.string.not_playing));
                        }

                    }
                });
            }
        };
        previousThread.start();
    }

    /**
     * Toggles play and pause for the current track, and on either path restarts the once-a-second
     * update loop. With an empty list it only shows a toast.
     */
    public void playButtonClick() {
        if (audioFiles.size() != 0) {
            if (mediaPlayer.isPlaying()) {
                btnPlay.setImageResource(R.drawable.ic_play);
                mediaPlayer.pause();
                // The seek bar maximum is the duration in whole seconds. For example, 185400 ms
                // gives 185.
                seekBar.setMax(mediaPlayer.getDuration() / 1000);

                // Only one update loop runs: the one started here replaces the earlier one
                handler.removeCallbacksAndMessages(null);
                if (getActivity() != null) {
                    // Clicks arrive on the main thread, so runOnUiThread runs the first update at
                    // once. The runnable then posts itself again every 1000 ms.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loop keeps running after the player is released and nulled by
                            // clearing the list or exiting, until the fragment is destroyed, so
                            // each tick checks for null.
                            if (mediaPlayer != null) {
                                int mediaDuration = mediaPlayer.getDuration();
                                int mediaPosition = mediaPlayer.getCurrentPosition();
                                seekBar.setProgress(mediaPosition / 1000);
                                currentTime.setText(formattedTime(mediaPosition, mediaDuration));
                            }

                            // Each tick schedules the next one, so the loop keeps running until it
                            // is removed from the handler.
                            handler.postDelayed(this, 1000);
                        }
                    });
                }
            } else {
                btnPlay.setImageResource(R.drawable.ic_pause24);
                mediaPlayer.start();
                // Refreshes the art and title, and applies the mute flag to the player once it has
                // started.
                updateMediaData();
                // Update selected song
                audioBookAdapter.updatePositionBack(position);
                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                handler.removeCallbacksAndMessages(null);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                int mediaDuration = mediaPlayer.getDuration();
                                int mediaPosition = mediaPlayer.getCurrentPosition();
                                seekBar.setProgress(mediaPosition / 1000);
                                currentTime.setText(formattedTime(mediaPosition, mediaDuration));
                            }

                            handler.postDelayed(this, 1000);
                        }
                    });
                }
            }

        } else {
            Utils.showToast(getActivity(), getString(R.string.no_audio_loaded));
        }
    }

    /**
     * Moves back one track, wrapping from the first to the last. If the old track was playing, the
     * new one starts; otherwise it is loaded and left paused with the play icon showing.
     */
    public void prevousButtonClick() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Wrap-around: in a list of four, position 0 goes to 3 and position 2 goes to 1.
            position = ((position - 1) < 0) ? (audioFiles.size() - 1) : (position - 1);
            uri = Uri.parse(audioFiles.get(position).getPath());
            // The new player is created only after the old one is stopped and released.
            mediaPlayer = MediaPlayer.create(getActivity(), uri);
            getDuration(uri);
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            handler.removeCallbacksAndMessages(null);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            int mediaDuration = mediaPlayer.getDuration();
                            int mediaPosition = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(mediaPosition / 1000);
                            currentTime.setText(formattedTime(mediaPosition, mediaDuration));
                        }
                        handler.postDelayed(this, 1000);
                    }
                });
            }
            mediaPlayer.setOnCompletionListener(this);
            btnPlay.setImageResource(R.drawable.ic_pause24);
            mediaPlayer.start();
            updateMediaData();
            // Update selected song
            audioBookAdapter.updatePositionBack(position);
            // Scroll to selected position
            layoutManager.scrollToPositionWithOffset(position - 1, 0);


        } else {
            mediaPlayer.stop();
            mediaPlayer.release();
            position = ((position - 1) < 0) ? (audioFiles.size() - 1) : (position - 1);
            uri = Uri.parse(audioFiles.get(position).getPath());
            mediaPlayer = MediaPlayer.create(getActivity(), uri);
            updateMediaData();
            getDuration(uri);
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            handler.removeCallbacksAndMessages(null);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            int mediaDuration = mediaPlayer.getDuration();
                            int mediaPosition = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(mediaPosition / 1000);
                            currentTime.setText(formattedTime(mediaPosition, mediaDuration));
                        }
                        handler.postDelayed(this, 1000);
                    }
                });
            }
            mediaPlayer.setOnCompletionListener(this);
            btnPlay.setImageResource(R.drawable.ic_play);
            // Update selected song
            audioBookAdapter.updatePositionBack(position);
            // Scroll to selected position
            layoutManager.scrollToPositionWithOffset(position - 1, 0);


        }
    }

    /**
     * Moves forward one track, wrapping from the last to the first. Like previous, it starts the
     * new track only if the old one was playing.
     */
    public void nextButtonClick() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // The modulo wraps around the end: in a list of four, position 3 goes to 0.
            position = ((position + 1) % audioFiles.size());
            uri = Uri.parse(audioFiles.get(position).getPath());
            mediaPlayer = MediaPlayer.create(getActivity(), uri);
            getDuration(uri);
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            handler.removeCallbacksAndMessages(null);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            int mediaDuration = mediaPlayer.getDuration();
                            int mediaPosition = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(mediaPosition / 1000);
                            currentTime.setText(formattedTime(mediaPosition, mediaDuration));
                        }
                        handler.postDelayed(this, 1000);
                    }
                });
            }
            mediaPlayer.setOnCompletionListener(this);
            btnPlay.setImageResource(R.drawable.ic_pause24);
            mediaPlayer.start();
            updateMediaData();
            // Update selected song
            audioBookAdapter.updatePositionBack(position);
            // Scroll to selected position
            if (position > 1) {
                layoutManager.scrollToPositionWithOffset(position - 1, 0);
            }


        } else {
            mediaPlayer.stop();
            mediaPlayer.release();
            position = ((position + 1) % audioFiles.size());
            uri = Uri.parse(audioFiles.get(position).getPath());
            mediaPlayer = MediaPlayer.create(getActivity(), uri);
            getDuration(uri);
            updateMediaData();
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            handler.removeCallbacksAndMessages(null);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            int mediaDuration = mediaPlayer.getDuration();
                            int mediaPosition = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(mediaPosition / 1000);
                            currentTime.setText(formattedTime(mediaPosition, mediaDuration));
                        }
                        handler.postDelayed(this, 1000);
                    }
                });
            }
            mediaPlayer.setOnCompletionListener(this);
            btnPlay.setImageResource(R.drawable.ic_play);
            // Update selected song
            audioBookAdapter.updatePositionBack(position);
            // Scroll to selected position
            if (position > 1) {
                layoutManager.scrollToPositionWithOffset(position - 1, 0);
            }


        }
    }

    /**
     * Advances to the next track for onCompletion. It replaces the player, refreshes the view,
     * restarts the update loop and shows the pause icon, but does not start the player;
     * onCompletion does that.
     */
    private void goToNextAudio() {
        mediaPlayer.stop();
        mediaPlayer.release();
        position = ((position + 1) % audioFiles.size());
        uri = Uri.parse(audioFiles.get(position).getPath());
        mediaPlayer = MediaPlayer.create(getActivity(), uri);
        getDuration(uri);
        updateMediaData();
        // Update selected song
        audioBookAdapter.updatePositionBack(position);
        // Scroll to selected position
        if (position > 1) {
            layoutManager.scrollToPositionWithOffset(position - 1, 0);
        }
        seekBar.setMax(mediaPlayer.getDuration() / 1000);
        handler.removeCallbacksAndMessages(null);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        int mediaDuration = mediaPlayer.getDuration();
                        int mediaPosition = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress(mediaPosition / 1000);
                        currentTime.setText(formattedTime(mediaPosition, mediaDuration));
                    }
                    handler.postDelayed(this, 1000);
                }
            });
        }
        mediaPlayer.setOnCompletionListener(this);
        btnPlay.setImageResource(R.drawable.ic_pause24);
    }

    /**
     * Returns a value from 0 to i inclusive. i must be at least 0, since nextInt throws
     * IllegalArgumentException for a bound that is not positive.
     */
    private int getRandom(int i) {
        return new Random().nextInt(i + 1);
    }

    /**
     * Jumps to the tapped row and starts it, whether or not the old track was playing. With no
     * player, a tap does nothing.
     */
    private void playItemClick(int currentPosition) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // The adapter's row index becomes the current position.
                position = currentPosition;
                uri = Uri.parse(audioFiles.get(position).getPath());
                mediaPlayer = MediaPlayer.create(getActivity(), uri);
                getDuration(uri);
                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                handler.removeCallbacksAndMessages(null);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                int mediaDuration = mediaPlayer.getDuration();
                                int mediaPosition = mediaPlayer.getCurrentPosition();
                                seekBar.setProgress(mediaPosition / 1000);
                                currentTime.setText(formattedTime(mediaPosition, mediaDuration));
                            }
                            handler.postDelayed(this, 1000);
                        }
                    });
                }
                mediaPlayer.setOnCompletionListener(this);
                btnPlay.setImageResource(R.drawable.ic_pause24);
                mediaPlayer.start();
                updateMediaData();
                // Update selected song
                audioBookAdapter.updatePositionBack(position);
                // Scroll to selected position
                if (position > 1) {
                    layoutManager.scrollToPositionWithOffset(position - 1, 0);
                }


            } else {
                mediaPlayer.stop();
                mediaPlayer.release();
                position = currentPosition;
                uri = Uri.parse(audioFiles.get(position).getPath());
                mediaPlayer = MediaPlayer.create(getActivity(), uri);
                getDuration(uri);
                updateMediaData();
                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                handler.removeCallbacksAndMessages(null);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                int mediaDuration = mediaPlayer.getDuration();
                                int mediaPosition = mediaPlayer.getCurrentPosition();
                                seekBar.setProgress(mediaPosition / 1000);
                                currentTime.setText(formattedTime(mediaPosition, mediaDuration));
                            }
                            handler.postDelayed(this, 1000);
                        }
                    });
                }
                mediaPlayer.setOnCompletionListener(this);
                btnPlay.setImageResource(R.drawable.ic_pause24);
                mediaPlayer.start();
                // Update selected song
                audioBookAdapter.updatePositionBack(position);
                // Scroll to selected position
                if (position > 1) {
                    layoutManager.scrollToPositionWithOffset(position - 1, 0);
                }


            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Nothing happens once the list is empty.
        if (audioFiles.size() != 0) {
            goToNextAudio();
            if (this.mediaPlayer != null) {
                // The player goToNextAudio made is released before its place is taken
                this.mediaPlayer.release();
                // The new player is created from uri, which goToNextAudio has already moved to the
                // next track, so the next track starts with the mute flag applied.
                this.mediaPlayer = MediaPlayer.create(getActivity(), uri);
                if (isVolumeMuted) {
                    this.mediaPlayer.setVolume(0.0f, 0.0f);
                }
                this.mediaPlayer.start();
                this.mediaPlayer.setOnCompletionListener(this);
            }
        }
    }

    /**
     * Pauses only a playing player and switches the icon. The update loop is left running.
     */
    public void pauseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btnPlay.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Resumes only a player that is not playing and shows the pause icon.
     */
    public void startMediaPlayer() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                btnPlay.setImageResource(R.drawable.ic_pause24);
            }
        }
    }

    /**
     * Reuses the delete-dialog layout with exit texts. OK releases the player and finishes the
     * activity, which leads on to onStop, where the playlist is saved.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.delete_dialog);

        TextView title = dialog.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.exit));
        TextView message = dialog.findViewById(R.id.dialog_message);
        message.setText(getString(R.string.want_exit));

        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelPlayerOnClose();
                dialog.cancel();
                getActivity().finish();

            }
        });

        ImageButton btnCancel = dialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        dialog.show();
    }

    /**
     * Afterwards mediaPlayer is null, which the update loop and the buttons check for.
     */
    public void cancelPlayerOnClose() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // Save list of audios when close
    private void savePlayerLists() {
        // Serializes the whole current list with Gson under "booklists". apply() writes to disk in
        // the background.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("bookslist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(audioFiles);
        editor.putString("booklists", json);
        editor.apply();

    }

    // Load saved list audios when app launch
    private void loadPlayerLists() {
        // A missing key gives null, Gson returns null for null input, and that becomes an empty
        // list. Entries whose files no longer exist are then dropped.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("bookslist", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("booklists", null);
        Type type = new TypeToken<ArrayList<AudioFiles>>() {
        }.getType();
        // Replaces the static list completely; the caller's fresh list is discarded.
        audioFiles = gson.fromJson(json, type);
        if (audioFiles == null) {
            audioFiles = new ArrayList<>();
        }
        if (audioFiles.size() != 0) {
            for (int i = 0; i < audioFiles.size(); i++) {
                File file = new File(audioFiles.get(i).getPath());
                if (!file.exists()) {
                    // For example, with [A, B, C] where B's file is gone, removing at i = 1 gives
                    // [A, C]. The index then steps back so C, now at index 1, is checked next.
                    audioFiles.remove(i);
                    // stay on this index, the next item has moved into it
                    i--;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved on every stop, so tracks added through the arguments stay in the playlist next
        // time. The arguments are then cleared, so a rebuilt view does not add them again.
        savePlayerLists();
        clearArguments();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the fields are reset here. The argument bundle itself stays until onStop.
        folderName = null;
        // The arguments read in onCreateView have already been used, so the fields are no longer
        // needed.
        fileName = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The update loop ends with the fragment
        handler.removeCallbacksAndMessages(null);

        // Arguments are also cleared here after the playlist has been cleared by the user.
        if (isArgumentsReaded) {
            if (getArguments() != null) {
                getArguments().clear();
                isArgumentsReaded = false;
            }
        }
    }

    // Item clicks from AudioBookAdapter
    @Override
    public void audioBookPlayItemClick(int position) {
        // Both adapter tap events lead to the same jump-and-play path.
        playItemClick(position);
    }

    @Override
    public void audioBookPlayClick(int position) {
        playItemClick(position);
    }

    /**
     * Removes the track at the given index and refreshes the adapter. position keeps pointing at
     * the current track, or at the new last row when the removed one was last.
     */
    @Override
    public void audioBookRemoveClick(int position) {
        // Either way the row is removed and the adapter refreshed. The player keeps whatever it
        // was playing.
        if (mediaPlayer.isPlaying()) {
            audioFiles.remove(position);
            audioBookAdapter.notifyDataSetChanged();
        } else {
            audioFiles.remove(position);
            audioBookAdapter.notifyDataSetChanged();
        }
        // && binds tighter than ||. For example, with current 2 and row 0 removed, position
        // becomes 1. In a list of three with current 2 and row 2 removed, the size drops to 2,
        // position equals it and moves to 1.
        if (position < this.position || this.position == audioFiles.size() && this.position > 0) {
            this.position--;
        }
    }

    // Share audio
    @Override
    public void audioBookShareClick(int position) {
        if (getActivity() != null) {
            File file = new File(audioFiles.get(position).getPath());
            // getUriForFile gives a content URI for the given authority, and throws
            // IllegalArgumentException if the file lies outside the provider's configured paths.
            Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.garlato.silkaudiolistenin.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
        }

    }

    // Bookmarks item clicks

    @Override
    public void bookmarkListItemClick(int position) {
        // The index points into the filtered bookmarksList. Times saved through the add dialog
        // have already passed the same parse.
        String itemTime = bookmarksList.get(position).getBookmarkTime();
        long millis = getMillisFromString(itemTime);
        if (mediaPlayer != null) {
            // Seeks to the stored time. The dialog closes only when a player exists.
            mediaPlayer.seekTo((int)millis);
            dialogBookmarks.cancel();
        }
    }

    @Override
    public void bookmarkRemoveClick(int position) {
        // Removal is keyed on the bookmark name plus audio title, read before the row is removed
        // from the filtered list.
        String title = bookmarksList.get(position).getBookmarkTitle();
        String fileTitle = bookmarksList.get(position).getAudioTitle();

        // Walks the full store, so every saved bookmark with the same name on the same track goes,
        // while only the tapped row leaves the shown list.
        Iterator<Bookmark> it = bookmarks.iterator();
        while (it.hasNext()) {
            Bookmark bookmark = it.next();
                if (bookmark.getBookmarkTitle().equals(title) & bookmark.getAudioTitle().equals(fileTitle)) {
                    it.remove();
                }
        }
        bookmarksList.remove(position);
        bookmarksListAdapter.notifyDataSetChanged();
        // Writes the reduced store back at once.
        saveBookmarks();

        // Shows the empty message when the last row of this track is gone.
        if (bookmarksList.size() < 1) {
            txtNoBookmarks.setVisibility(View.VISIBLE);
        }

    }
    //Save bookmarks
    private void saveBookmarks() {
        // Writes every bookmark, for all tracks, as one JSON string under "bookmark".
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("audiobookmarks", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(bookmarks);
        editor.putString("bookmark", json);
        editor.apply();

    }

    private void loadBookmarks() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("audiobookmarks", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("bookmark", null);
        Type type = new TypeToken<ArrayList<Bookmark>>() {
        }.getType();
        // Replaces the field with the stored list. A missing key gives an empty list.
        bookmarks = gson.fromJson(json, type);
        if (bookmarks == null) {
            bookmarks = new ArrayList<>();
        }

    }
}
