/*
 * Plays a podcast's episodes through the app-wide playlist manager and mirrors its state in the
 * views and in a status-bar notification. onCreate builds or reuses the playlist from
 * EpisodesDataCache and starts playback at the chosen index. onResume registers this activity as
 * playlist and progress listener and replays the manager's current state through those same
 * callbacks, and onPause unregisters it. State callbacks switch a loading indicator, the
 * play/pause icon and the notification, while progress callbacks drive the seek bar unless the
 * user is dragging it. A call-state listener, a notification broadcast receiver, a mute toggle and
 * a sleep timer all act through the manager, and onDestroy stops playback unless the screen is
 * only being recreated for a configuration change.
 */
package com.garlato.silkaudiolistenin.ui;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.garlato.silkaudiolistenin.MyApplication;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.model.AudioItem;
import com.garlato.silkaudiolistenin.model.MyPreferences;
import com.garlato.silkaudiolistenin.podcast.EpisodesDataCache;
import com.garlato.silkaudiolistenin.podcast.Item;
import com.garlato.silkaudiolistenin.podcast.Podcast;
import com.garlato.silkaudiolistenin.service.PodcastNotifService;
import com.garlato.silkaudiolistenin.service.PodcastPlaylistManager;
import com.garlato.silkaudiolistenin.utils.Constants;
import com.garlato.silkaudiolistenin.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public class EpisodePlayActivity extends AppCompatActivity implements PlaylistListener<AudioItem>, ProgressListener {
    /**
     * Key under which onSaveInstanceState stores the current playlist position; onCreate prefers
     * it over the intent extra.
     */
    public static final String SELECTED_INDEX = "selected_index";
    /**
     * Evaluated when the instance is constructed; it is the activity itself, used for preferences
     * and toasts.
     */
    private Context context = EpisodePlayActivity.this;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    /**
     * Set in onCreate from the cached podcast's collection id and compared with the manager's id
     * to decide whether the playlist must be rebuilt.
     */
    private long playlistId = 0;
    private PodcastPlaylistManager podcastPlaylistManager;
    /**
     * True while the seek bar is being dragged; onProgressUpdated then leaves the bar and the
     * position text to the user.
     */
    private boolean userInteracting;
    /**
     * Raised on each item change so that the next progress update with a positive duration sets
     * the seek bar max and the duration text, once per item.
     */
    private boolean shouldSetDuration;
    private ImageView episodeBackground;
    private TextView episodeTitle;
    private TextView episodeDescription;
    private TextView episodePosition;
    private TextView episodeDuration;
    /**
     * Episode to play: from saved state if present, else the intent extra, defaulting to 0.
     */
    private int selectedIndex;
    private ImageButton playPauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton muteButton;
    private Picasso picasso;
    public static final String CHANNEL_ID = "silkaudiolistenin_podcast";
    /**
     * Holds the current episode title, set in setEpisodeDetail and shown in the notification.
     */
    private String podcastName;
    /**
     * Assigned only in showNotification, so until a notification has been posted it is null and
     * every cancel call is skipped.
     */
    private NotificationManager notificationManager;
    private AudioManager audioManager;
    private boolean isVolumeMuted = false;
    /**
     * Duration in ms of the current item, taken from its first progress update with a positive
     * duration; rewind and forward step by 5% of it.
     */
    private long totalDuration;
    private CountDownTimer countDownTimer;
    /**
     * Set on each timer tick and cleared when the timer finishes or is cancelled from the menu; it
     * decides whether the menu item cancels a timer or opens the dialog.
     */
    private boolean isTimerEnabled = false;
    private TextView txtTimer;
    private MyPreferences myPreferences;
    /**
     * Records that a call state paused playback, so that only that pause is undone when the call
     * ends.
     */
    private boolean pausedByCall = false;

    /**
     * Registered for call-state changes in onCreate and unregistered in onDestroy.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The manager has only a toggle: ringing and an active call use it to pause playing
            // audio, and returning to idle uses it to resume only what a call paused, so the idle
            // state reported at registration changes nothing.
            boolean playing = podcastPlaylistManager.getCurrentPlaybackState() == PlaylistServiceCore.PlaybackState.PLAYING;
            if (state == TelephonyManager.CALL_STATE_RINGING) { //Incoming call: Pause music
                if (playing) {
                    pausedByCall = true;
                    podcastPlaylistManager.invokePausePlay();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) { //A call is dialing, active or on hold
                if (playing) {
                    pausedByCall = true;
                    podcastPlaylistManager.invokePausePlay();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) { //Call is finished
                if (pausedByCall && !playing) {
                    podcastPlaylistManager.invokePausePlay();
                }
                pausedByCall = false;
            }
        }
    };
    /**
     * Handles local broadcasts with action PODCAST_NOTIFICATION, whose "message" extra names the
     * notification button that was pressed.
     */
    private final BroadcastReceiver notifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("message");
            // Stop clears notifications, stops the manager and closes the screen; a message
            // matching neither check is ignored.
            if (action.equals(Constants.PODCAST_STOP)) {
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                podcastPlaylistManager.invokeStop();
                EpisodePlayActivity.this.finish();
            }
            if (action.equals(Constants.PODCAST_PLAY)) {
                podcastPlaylistManager.invokePausePlay();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up first; the playlist is then built or reused, and playback
        // started, before the notification channel is created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.episodeplay);
        myPreferences = new MyPreferences(context);
        RelativeLayout relativeLayout = findViewById(R.id.rl_main);
        relativeLayout.setBackground(myPreferences.getBackground());
        Toolbar toolbar = findViewById(R.id.toolbarplay);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(getString(R.string.podcast_player));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Hidden until a retrieving, preparing or seeking state arrives.
        progressBar.setVisibility(View.GONE);
        episodeBackground = findViewById(R.id.episode_thumbnail);
        episodeTitle = findViewById(R.id.episode_title);
        episodeDescription = findViewById(R.id.episode_description);
        episodePosition = findViewById(R.id.current_time);
        episodeDuration = findViewById(R.id.total_time);
        seekBar = findViewById(R.id.seekbar_play);
        playPauseButton = findViewById(R.id.play);
        prevButton = findViewById(R.id.prev);
        nextButton = findViewById(R.id.next);
        ImageButton cancelButton = findViewById(R.id.cancel);
        ImageButton rewindButton = findViewById(R.id.reward);
        ImageButton forwardButton = findViewById(R.id.forward);
        muteButton = findViewById(R.id.volume);
        seekBar.setOnSeekBarChangeListener(new SeekBarChanged());
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                podcastPlaylistManager.invokePausePlay();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                podcastPlaylistManager.invokePrevious();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                podcastPlaylistManager.invokeNext();
            }
        });

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //seek back by 5% of the total duration
                int progress = seekBar.getProgress() - (int) (totalDuration * 5L) / 100;
                podcastPlaylistManager.invokeSeekEnded(progress);
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //seek forward by 5% of the total duration
                int progress = seekBar.getProgress() + (int) (totalDuration * 5L) / 100;
                podcastPlaylistManager.invokeSeekEnded(progress);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Stop playback
                podcastPlaylistManager.invokeStop();
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                EpisodePlayActivity.this.finish();
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muteVolume();
            }
        });
        txtTimer = findViewById(R.id.text_timer);
        txtTimer.setVisibility(View.INVISIBLE);
        // Shared Picasso instance, used to load each item's artwork.
        picasso = Picasso.get();

        // The podcast's collection id identifies the playlist in the manager.
        playlistId = Long.valueOf(EpisodesDataCache.getInstance().getPodcast().getCollectionId());
        // Saved state wins, so a recreated screen continues with the episode that was playing
        // rather than the one first picked.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(SELECTED_INDEX);
        } else {
            selectedIndex = getIntent().getIntExtra(Constants.EPISODE_SELECTED, 0);
        }
        // setupPlaylistManager must run first: it assigns podcastPlaylistManager and reports
        // whether the playlist was just replaced.
        startPlayback(setupPlaylistManager());

        // The channel exists before onResume registers the listeners whose callbacks post the
        // notification.
        createNotificationChannel();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.podcast),
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    /**
     * Builds a custom notification with the episode title and play and stop buttons that reach
     * PodcastNotifService. playing true shows ic_play and false shows ic_pause24, the same mapping
     * as updatePlayPauseImage.
     */
    public void showNotification(boolean playing) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // build a Remote view
        RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.radio_notif);
        // Set a title
        mContentView.setTextViewText(R.id.station_name, podcastName);
        if (playing) {
            mContentView.setImageViewResource(R.id.play, R.drawable.ic_play);
        } else {
            mContentView.setImageViewResource(R.id.play, R.drawable.ic_pause24);
        }

        // Stop action
        Intent stopIntent = new Intent(this, PodcastNotifService.class);
        stopIntent.setAction(Constants.PODCAST_STOP);
        // Both service PendingIntents use request code 0, but their different actions keep them
        // separate; FLAG_UPDATE_CURRENT refreshes an existing one.
        PendingIntent stop = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //stop button clicked
        mContentView.setOnClickPendingIntent(R.id.stop, stop);
        // Setup the play button
        Intent playIntent = new Intent(this, PodcastNotifService.class);
        playIntent.setAction(Constants.PODCAST_PLAY);
        PendingIntent play = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.play, play);

        // Notification Content
        notificationBuilder.setContent(mContentView)
                .setSmallIcon(R.drawable.ic_notif32)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true);
        Intent notificationIntent = new Intent(this, EpisodePlayActivity.class);
        // Brings back this screen rather than a new one that would start episode 0 again.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // Fixed id 1, so each call replaces the one notification instead of adding another.
        notificationManager.notify(1, notification);
    }

    /**
     * Toggles the mute of the whole music stream and swaps the icon; isVolumeMuted tracks only
     * this screen's toggles and starts false.
     */
    public void muteVolume() {
        if (isVolumeMuted) {
            muteButton.setImageResource(R.drawable.ic_volume_on32);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            isVolumeMuted = false;
        } else {
            muteButton.setImageResource(R.drawable.ic_volume_off32);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            isVolumeMuted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, no callbacks arrive; onResume re-registers and replays the current state,
        // so missed updates are caught up.
        podcastPlaylistManager.unRegisterPlaylistListener(this);
        podcastPlaylistManager.unRegisterProgressListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The episode playing now, so a recreated screen carries on with it.
        outState.putInt(SELECTED_INDEX, podcastPlaylistManager.getCurrentPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume but removed only in onDestroy, so notification actions are
        // still handled while this screen is paused. It is also removed before each registration,
        // so that each button acts once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(notifReceiver, new IntentFilter(Constants.PODCAST_NOTIFICATION));
        // Fetched again, although onCreate already assigned it through setupPlaylistManager.
        podcastPlaylistManager = MyApplication.getsPlaylistManager();
        podcastPlaylistManager.registerPlaylistListener(this);
        podcastPlaylistManager.registerProgressListener(this);
        // Syncs the views with whatever the manager did while this screen was not listening.
        updateCurrentPlaybackInformation();
    }

    @Override
    public boolean onPlaylistItemChanged(AudioItem currentItem, boolean hasNext, boolean hasPrevious) {
        shouldSetDuration = true;
        nextButton.setEnabled(hasNext);
        prevButton.setEnabled(hasPrevious);
        if (currentItem != null) {
            picasso.load(currentItem.getArtworkUrl()).error(R.drawable.podcast_no_image).into(episodeBackground);
        }
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(PlaylistServiceCore.PlaybackState playbackState) {
        // Loading states show the progress indicator; PLAYING and PAUSED restore the buttons and
        // update icon and notification; ERROR leaves the views as they are; STOPPED closes the
        // screen.
        switch (playbackState) {
            case RETRIEVING:
            case PREPARING:
            case SEEKING:
                restartLoading();
                break;
            case PLAYING:
                doneLoading(true);
                break;
            case PAUSED:
                doneLoading(false);
                break;
            case ERROR:
                break;
            case STOPPED:
                // finish leads to onDestroy, which cancels notifications again and, outside a
                // configuration change, calls invokeStop.
                EpisodePlayActivity.this.finish();
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onProgressUpdated(MediaProgress mediaProgress) {
        // The first updates of an item may report a duration of 0; the flag stays raised until a
        // positive one arrives.
        if (shouldSetDuration && mediaProgress.getDuration() > 0) {
            shouldSetDuration = false;
            setDuration(mediaProgress.getDuration());
            this.totalDuration = mediaProgress.getDuration();
        }
        if (!userInteracting) {
            // Buffered part in ms: a 600000 ms episode at buffer fraction 0.5 gives secondary
            // progress 300000, in the same units as the max.
            seekBar.setSecondaryProgress((int) (mediaProgress.getDuration() * mediaProgress.getBufferPercentFloat()));
            seekBar.setProgress((int) mediaProgress.getPosition());
            episodePosition.setText(TimeFormatUtil.formatMs(mediaProgress.getPosition()));
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_episode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_timer) {
            switchSetTimer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu item either cancels a running timer and hides its text, or asks for a new duration.
     */
    private void switchSetTimer() {
        if (isTimerEnabled) {
            countDownTimer.cancel();
            txtTimer.setVisibility(View.INVISIBLE);
            isTimerEnabled = false;
        } else {
            showTimerDialog();
        }
    }

    private void showTimerDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.timer_dialog);

        final EditText etMins = dialog.findViewById(R.id.edittext_minutes);
        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etMins.getText().toString())) {
                    Utils.showToast(context, getString(R.string.timer_not_seted));
                } else {
                    // Minutes to milliseconds, e.g. 5 gives 300000.
                    int millis = (int) (Long.parseLong(etMins.getText().toString()) * 60000);
                    txtTimer.setVisibility(View.VISIBLE);
                    // Ticks every 1000 ms until millis has elapsed.
                    countDownTimer = new CountDownTimer(millis, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Example: 3725000 ms left gives 1 h, 2 min, 5 s, shown as "01:02:05";
                            // hours wrap at 24.
                            int seconds = (int) (millisUntilFinished / 1000) % 60;
                            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                            int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                            txtTimer.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                            isTimerEnabled = true;
                        }

                        @Override
                        public void onFinish() {
                            isTimerEnabled = false;
                            txtTimer.setVisibility(View.INVISIBLE);
                            podcastPlaylistManager.invokeStop();
                            if (notificationManager != null) {
                                notificationManager.cancelAll();
                            }
                            EpisodePlayActivity.this.finish();
                        }
                    }.start();
                }
                // The dialog closes after OK whether or not a timer was started.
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
     * Returns false, leaving the playlist untouched, when the manager already holds this podcast's
     * playlist. Otherwise it wraps each cached Item as an AudioItem, in order so that
     * selectedIndex matches, hands the list to the manager with that index and tags it with
     * playlistId, returning true.
     */
    private boolean setupPlaylistManager() {
        podcastPlaylistManager = MyApplication.getsPlaylistManager();
        if (podcastPlaylistManager.getId() == playlistId) {
            return false;
        }

        List<AudioItem> audioItems = new LinkedList<>();
        List<Item> itemList = EpisodesDataCache.getInstance().getChannel().getItemList();
        Podcast podcast = EpisodesDataCache.getInstance().getPodcast();
        for (Item i : itemList) {
            audioItems.add(new AudioItem(i, podcast));
        }

        podcastPlaylistManager.setParameters(audioItems, selectedIndex);
        podcastPlaylistManager.setId(playlistId);
        return true;
    }

    private void startPlayback(boolean switchingPlaylists) {
        // Playback restarts from 0 ms at selectedIndex only when the playlist was just replaced, a
        // different episode was picked or nothing plays. Reopening the episode that is already
        // current leaves its playback running.
        if (switchingPlaylists || podcastPlaylistManager.getCurrentPosition() != selectedIndex
                || podcastPlaylistManager.getCurrentPlaybackState() == PlaylistServiceCore.PlaybackState.STOPPED) {
            podcastPlaylistManager.setCurrentPosition(selectedIndex);
            podcastPlaylistManager.play(0, false);
        }
    }

    /**
     * The title is also kept in podcastName for the notification; nothing changes while the
     * manager has no current item.
     */
    private void setEpisodeDetail() {
        if (podcastPlaylistManager.getCurrentItem() != null) {
            String title = podcastPlaylistManager.getCurrentItem().getTitle();
            podcastName = title;
            episodeTitle.setText(title);
            String description = podcastPlaylistManager.getCurrentItem().getEpisodeDescription();
            episodeDescription.setText(description);
        }
    }

    private void setDuration(long duration) {
        // The max is in ms, matching the positions passed to setProgress.
        seekBar.setMax((int) duration);
        episodeDuration.setText(TimeFormatUtil.formatMs(duration));
    }

    private void restartLoading() {
        // INVISIBLE rather than GONE keeps the controls' space, so the layout does not shift while
        // loading.
        playPauseButton.setVisibility(View.INVISIBLE);
        prevButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Also refreshes the title and description shown for the current item.
     */
    public void loadCompleted() {
        playPauseButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        setEpisodeDetail();
    }

    private void updatePlayPauseImage(boolean playing) {
        int imageRes = playing ? R.drawable.ic_play : R.drawable.ic_pause24;
        playPauseButton.setImageResource(imageRes);
    }

    private void doneLoading(boolean playing) {
        // loadCompleted runs first because it sets podcastName, which showNotification reads.
        loadCompleted();
        updatePlayPauseImage(playing);
        showNotification(playing);
    }

    private void updateCurrentPlaybackInformation() {
        PlaylistItemChange<AudioItem> change = podcastPlaylistManager.getCurrentItemChange();

        if (change != null) {
            onPlaylistItemChanged(change.getCurrentItem(), change.hasNext(), change.hasPrevious());
        }

        PlaylistServiceCore.PlaybackState playbackState = podcastPlaylistManager.getCurrentPlaybackState();
        // STOPPED is not replayed, since onPlaybackStateChanged would then close the screen as it
        // opens.
        if (playbackState != PlaylistServiceCore.PlaybackState.STOPPED) {
            onPlaybackStateChanged(playbackState);
        }

        MediaProgress mediaProgress = podcastPlaylistManager.getCurrentProgress();
        if (mediaProgress != null) {
            onProgressUpdated(mediaProgress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling notifications here covers every way the screen is destroyed.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // Cancelling the pending timer keeps its onFinish from stopping playback after the screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Leaving this screen by any route, including back and the toolbar arrow, ends in this
        // stop; a screen recreated for a configuration change, e.g. a rotation, carries on.
        if (!isChangingConfigurations()) {
            podcastPlaylistManager.invokeStop();
        }
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // Stops call-state callbacks that would otherwise keep calling into the manager.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifReceiver);
    }

    @Override
    public void onBackPressed() {
        // Only finishes; onDestroy then stops playback.
        finish();
    }

    /**
     * A drag raises userInteracting and tells the manager a seek started, user moves update the
     * position text, and release seeks to the last position and lowers the flag.
     */
    private class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        /**
         * -1 means no drag in progress; it is reset after every drag.
         */
        private int seekPosition = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from onProgressUpdated also land here and are ignored.
            if (!fromUser) {
                return;
            }

            seekPosition = progress;
            episodePosition.setText(TimeFormatUtil.formatMs(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userInteracting = true;
            // Starts at the current progress, so a touch without movement seeks to where playback
            // already was.
            seekPosition = seekBar.getProgress();
            podcastPlaylistManager.invokeSeekStarted();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userInteracting = false;
            podcastPlaylistManager.invokeSeekEnded(seekPosition);
            seekPosition = -1;
        }
    }
}
