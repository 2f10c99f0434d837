/*
 * Runs the audiobook screen. At creation it scans the device's audio files into `allAudios` and
 * `folders`, then shows a play fragment in one frame. Other fragments replace it there: a folder
 * picker opened by the add button, and a file list opened from that picker. The chosen folder or
 * file is passed to the next fragment through its arguments bundle, and the add button comes back
 * whenever the play fragment does. When the screen stops while audio plays, an ongoing
 * notification with stop and play buttons is posted. A local broadcast receiver, registered on
 * pause, maps incoming messages to `disableBook` or `playPauseBook`, and call-state changes pause
 * or restart the player.
 */
package com.garlato.silkaudiolistenin;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlato.silkaudiolistenin.fragment.AudioBookFileFragment;
import com.garlato.silkaudiolistenin.fragment.AudioBookFolderFragment;
import com.garlato.silkaudiolistenin.fragment.AudioBookPlayFragment;
import com.garlato.silkaudiolistenin.model.AudioFiles;
import com.garlato.silkaudiolistenin.model.MyPreferences;
import com.garlato.silkaudiolistenin.utils.Constants;
import com.garlato.silkaudiolistenin.service.AudioBookService;
import com.garlato.silkaudiolistenin.utils.Constants;

import java.util.ArrayList;

/**
 * The three fragments are created once in `onCreate` and reused on every swap, so each keeps its
 * own state between visits.
 */
public class AudioBookActivity  extends AppCompatActivity{

    private AudioBookPlayFragment audioBookPlayFragment;

    private AudioBookFolderFragment audioBookFolderFragment;

    private AudioBookFileFragment audioBookFileFragment;

    private LinearLayout llFabLoad;

    /**
     * Shared across instances and appended to by getAllAudio, never replaced. onCreate and
     * onDestroy clear it so each activity rebuilds the album list from scratch, even while an
     * older instance still lives (the notification opens a new one on top of it).
     */
    public static ArrayList<AudioFiles> folders = new ArrayList<>();
    /**
     * Replaced by the result of each `getAllAudio` call: once at creation, and again when the add
     * button is pressed while `folders` is empty.
     */
    public static ArrayList<AudioFiles> allAudios;

    private FloatingActionButton fabAdd;

    private Context context = this;

    /**
     * Reflects only the toggles made through `playPauseBook`, and it picks the notification's play
     * or pause icon. It starts false, so the first notification shows the pause icon.
     */
    private boolean isBookPaused = false;

    private InterstitialAd interstitial;

    /**
     * Set only by the ad listener when a shown interstitial closes.
     */
    private boolean isInterstitialShowed = false;

    public static final String CHANNEL_ID = "silkaudiolistenin_audiobook";

    /**
     * Stays null until `showNotification` first runs, which is why `disableBook` and `onDestroy`
     * check it before `cancelAll`.
     */
    private NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audiobook);

        MyPreferences myPreferences = new MyPreferences(context);

        LinearLayout root_ll = findViewById(R.id.ll_main);
        root_ll.setBackground(myPreferences.getBackground());

        folders.clear();
        // Besides returning every file, this call appends one entry per album to the static
        // `folders` list.
        allAudios = getAllAudio(this);

        audioBookPlayFragment = new AudioBookPlayFragment();
        audioBookFolderFragment = new AudioBookFolderFragment();
        audioBookFileFragment = new AudioBookFileFragment();

        // `add` puts the first fragment in the empty container, and every later swap uses
        // `replace` on the same container.
        getSupportFragmentManager().beginTransaction().add(R.id.framelayout,audioBookPlayFragment).commit();

        llFabLoad = findViewById(R.id.ll_fab);
        fabAdd = findViewById(R.id.fab_add);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The play fragment's arguments are dropped before the picker opens. The media
                // query runs again only when no album was found earlier, so a second press can
                // pick up files that appeared later.
                audioBookPlayFragment.clearArguments();
                if (folders.isEmpty()) {
                    allAudios = getAllAudio(AudioBookActivity.this);
                }
                replaceFragment(R.id.framelayout,audioBookFolderFragment);
                // The add button stays hidden and unclickable while a picker is shown. The three
                // methods that bring the play fragment back make it visible again.
                llFabLoad.setVisibility(View.INVISIBLE);
                fabAdd.setVisibility(View.INVISIBLE);
                fabAdd.setClickable(false);
            }
        });

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Devices without a telephony service return null here and simply get no call handling.
        if (telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        creatNotificationChannel();

        // With ads off, `interstitial` stays null, and `showInterstitial` checks for that before
        // using it.
        if (!myPreferences.isAdsOff()) {
            MobileAds.initialize(this);
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.interstitial_id));
            if (!isInterstitialShowed) {
                loadInterstitial();
            }
        }
    }

    /**
     * Skips a new request while one is in flight or an ad is already waiting, so repeated calls do
     * not stack loads.
     */
    private void loadInterstitial() {
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Called on every resume, but it shows an ad only when one has finished loading. The listener
     * is attached only after `show`, just to record the close.
     */
    private void showInterstitial() {
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdClosed() {
                        isInterstitialShowed = true;
                    }
                });
            }
        }
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Returning to idle restarts playback even if it was paused before the call.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Ringing
                audioBookPlayFragment.pauseMediaPlayer();
            }
            else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Off hook
                audioBookPlayFragment.pauseMediaPlayer();
            }
            else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // Idle
                audioBookPlayFragment.startMediaPlayer();
            }
        }
    };

    /**
     * Notification channels exist only from API 26, so older versions skip this. Calling it on
     * each creation with the same `CHANNEL_ID` updates one channel rather than adding another.
     */
    private void creatNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Rebuilds the whole notification from the play fragment's current title and from
     * `isBookPaused`. Each button gets a service `PendingIntent`.
     */
    public void showNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AudioBookActivity.this, CHANNEL_ID);
        PendingIntent pendStop;
        PendingIntent pendPlay;
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.audiobook_notif);
        view.setTextViewText(R.id.book_name, audioBookPlayFragment.getAudioTitle());
        if (isBookPaused) {
            view.setImageViewResource(R.id.play, R.drawable.ic_play);
        }
        else {
            view.setImageViewResource(R.id.play, R.drawable.ic_pause24);
        }

        Intent playStop = new Intent(AudioBookActivity.this, AudioBookService.class);
        playStop.setAction(Constants.BOOK_STOP);
        // Both service intents use request code 0 but carry different actions. The system
        // therefore keeps them as two separate `PendingIntent`s, and `FLAG_UPDATE_CURRENT`
        // refreshes each in place.
        pendStop = PendingIntent.getService(AudioBookActivity.this,
                0, playStop, PendingIntent.FLAG_UPDATE_CURRENT);

        view.setOnClickPendingIntent(R.id.stop, pendStop);

        Intent playPause = new Intent(AudioBookActivity.this, AudioBookService.class);
        playPause.setAction(Constants.BOOK_PLAY);
        pendPlay = PendingIntent.getService(AudioBookActivity.this,
                0, playPause, PendingIntent.FLAG_UPDATE_CURRENT);

        view.setOnClickPendingIntent(R.id.play,pendPlay);

        // Ongoing, so the user cannot swipe it away, and it alerts only once, so re-posting after
        // each toggle stays silent. Tapping its body starts `AudioBookActivity` again.
        mBuilder.setContent(view)
                .setSmallIcon(R.drawable.ic_notif32)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(AudioBookActivity.this,
                        0, new Intent(AudioBookActivity.this, AudioBookActivity.class), 0));
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // A fixed id of 1 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(1, notification);
    }

    /**
     * `cancelAll` removes every notification posted by the app, not only id 1. `finish` then leads
     * to `onDestroy`, which cancels again and releases the player a second time.
     */
    public void disableBook() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        audioBookPlayFragment.cancelPlayerOnClose();
        AudioBookActivity.this.finish();
    }

    /**
     * Both branches call the same `playButtonClick`, so only the flag and the icon differ. For
     * example, the first call sets the flag to true, and the re-posted notification then shows the
     * play icon.
     */
    public void playPauseBook() {
        if (!isBookPaused) {
            audioBookPlayFragment.playButtonClick();
            isBookPaused = true;
        } else {
            audioBookPlayFragment.playButtonClick();
            isBookPaused = false;
        }
        showNotification();
    }


    private final BroadcastReceiver notifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two checks are independent, and each compares the `message` extra with one
            // action constant. Any other value does nothing.
            String message = intent.getStringExtra("message");
            if (message.equals(Constants.BOOK_STOP)) {
                disableBook();
            }
            if (message.equals(Constants.BOOK_PLAY)) {
                playPauseBook();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        showInterstitial();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered when the activity leaves the foreground, so notification buttons reach it
        // while it is in the background. It is unregistered only in onDestroy, and before each
        // registration, so that each button acts once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifReceiver);
        // Every pause adds the registration again, right after removing the previous one.
        LocalBroadcastManager.getInstance(this).registerReceiver(notifReceiver,
                new IntentFilter(Constants.BOOK_NOTIFICATION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        folders.clear();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifReceiver);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // The player goes with the screen (rotation, or the system closing it), as on exit
        audioBookPlayFragment.cancelPlayerOnClose();
    }

    /**
     * The file fragment reads the chosen folder under the key `folder`.
     */
    public void replaceWithFileFragment(String folder) {
        Bundle args = new Bundle();
        args.putString("folder",folder);
        audioBookFileFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,
                audioBookFileFragment).commit();
    }
    /**
     * Returns to the play fragment with whatever arguments it already holds. It then restores the
     * add button that the picker hid.
     */
    public void replaceFolderWithBackPlayFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,
                audioBookPlayFragment).commit();
        llFabLoad.setVisibility(View.VISIBLE);
        fabAdd.setVisibility(View.VISIBLE);
        fabAdd.setClickable(true);

    }

    public void replaceFileWithBackFolderFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,
                audioBookFolderFragment).commit();
    }
    /**
     * `setArguments` replaces the play fragment's whole bundle. After this it holds only `folder`.
     */
    public void replaceFolderWithPlayFragment(String folder) {
        Bundle args = new Bundle();
        args.putString("folder",folder);
        audioBookPlayFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,
                audioBookPlayFragment).commit();
        llFabLoad.setVisibility(View.VISIBLE);
        fabAdd.setVisibility(View.VISIBLE);
        fabAdd.setClickable(true);

    }
    /**
     * The new bundle holds only the `file` key, so any earlier `folder` argument on the play
     * fragment is dropped.
     */
    public void replaceFileWithPlayFragment(String folder, String file) {

        Bundle args = new Bundle();
        args.putString("file",file);
        audioBookPlayFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,audioBookPlayFragment).commit();
        llFabLoad.setVisibility(View.VISIBLE);
        fabAdd.setVisibility(View.VISIBLE);
        fabAdd.setClickable(true);

    }

    // Loads all audio files; the first file of each album is also added to folders.
    public ArrayList<AudioFiles> getAllAudio(Context context) {
        // Album names already seen in this call. Because it is local, de-duplication works only
        // within one call. For example, rows with albums A, A and B yield three files, while
        // `folders` gains only the first A and the B.
        ArrayList<String> duplicate = new ArrayList<>();
        ArrayList<AudioFiles> audioFiles = new ArrayList<>();

        String[] projection = {
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media._ID
        };

        Uri uri;
        // From Android Q the external volume is addressed through `getContentUri`, and older
        // versions use the fixed external URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        else {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        // No selection, arguments or sort order are given, so every row of the audio table comes
        // back in the provider's default order.
        String selection = null;

        Cursor cursor = context.getContentResolver().query(
                uri,
                projection,
                selection,
                null,
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The column indices follow the projection order above. The constructor below
                // takes the values in a different order: title, artist, path, album, duration.
                String album = cursor.getString(0);
                String title = cursor.getString(1);
                String duration = cursor.getString(2);
                String path = cursor.getString(3);
                String artist = cursor.getString(4);
                cursor.getString(5);

                AudioFiles audioFile = new AudioFiles(title,artist,path,album,duration);
                audioFiles.add(audioFile);

                if (!duplicate.contains(album)) {
                    folders.add(audioFile);
                    duplicate.add(album);
                }

            }
            // The cursor is closed only on the non-null path. A null cursor leaves both lists
            // unchanged, and an empty list is returned.
            cursor.close();
        }
        return audioFiles;
    }

    private void replaceFragment(int container, Fragment fragment) {

        // `executePendingTransactions` runs the commit at once, so the folder fragment is attached
        // before the click handler goes on to hide the button.
        getSupportFragmentManager().beginTransaction().replace(container,fragment).commit();
        getSupportFragmentManager().executePendingTransactions();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The notification is posted only if audio is playing when the screen leaves view. Its
        // icon reflects the last toggle through `playPauseBook`, not a fresh read of the player.
        if (audioBookPlayFragment.isAudioPlaying()) {
            showNotification();
        }
    }

    /**
     * Reuses the delete-dialog layout with exit texts. OK releases the player and closes the
     * activity, while Cancel only dismisses the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.delete_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getString(R.string.exit));
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(getString(R.string.want_exit));
        dialog.findViewById(R.id.button_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioBookPlayFragment.cancelPlayerOnClose();
                        dialog.cancel();
                        finish();
                    }
                });
        dialog.findViewById(R.id.button_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always asks before exiting, whichever fragment is shown. None of the swaps shown
        // here add to the back stack, so the pickers are left only through the replace methods.
        showExitDialog();
    }

}
