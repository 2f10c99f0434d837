/*
 * Runs the radio screen. Three tabs (favorites, the full station list and history) share one
 * station callback. Choosing a station plays it through VLCPlayer, records it in history, shows a
 * bottom control sheet and posts an ongoing notification. Playback state lives in static VLCPlayer
 * calls plus the isRadioPaused flag, which the pause button, the notification receiver, the call
 * listener and both stop paths read or write. The options menu built in onCreateOptionsMenu has to
 * exist before tab changes, stop or timer actions run, because they change its items. A sleep
 * timer, a search bar in the action bar, clear-list and exit dialogs, and banner and interstitial
 * ads complete the screen.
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
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.garlato.silkaudiolistenin.adapter.SectionsPagerAdapter;
import com.garlato.silkaudiolistenin.fragment.FavoritesFragment;
import com.garlato.silkaudiolistenin.fragment.HistoryFragment;
import com.garlato.silkaudiolistenin.fragment.RadioListFragment;
import com.garlato.silkaudiolistenin.model.MyPreferences;
import com.garlato.silkaudiolistenin.model.RadioPrefs;
import com.garlato.silkaudiolistenin.model.VLCPlayer;
import com.garlato.silkaudiolistenin.service.RadioService;
import com.garlato.silkaudiolistenin.utils.Constants;
import com.garlato.silkaudiolistenin.utils.Utils;
import com.garlato.silkaudiolistenin.views.CustomViewPager;

import java.util.HashMap;

public class RadioActivity extends AppCompatActivity  {

    /**
     * Kept so that listeners in inner classes can pass the activity as a Context without
     * qualifying this.
     */
    private Context context = this;
    private AdView adView;
    private InterstitialAd interstitial;
    /**
     * Controls the player sheet. It is hidden at start, expanded when a station streams and hidden
     * again by stopRadio.
     */
    private BottomSheetBehavior controlBehavior;
    private ImageButton btnPause;
    /**
     * Assigned only in showNotification, so the cancelAll calls elsewhere do nothing until a
     * notification has been posted.
     */
    private NotificationManager notificationManager;
    /**
     * Name of the station picked last, read from its map under "name" and shown in the
     * notification.
     */
    private String stationName;
    /**
     * Set only after the search bar has been opened once; code that uses it checks isSearchBoxOpen
     * first.
     */
    private EditText editTextSearch;
    private boolean isSearchBoxOpen = false;
    /**
     * Raised by the countdown's ticks and lowered when the timer is cancelled or finishes.
     * switchSetTimer reads it to choose between cancelling and opening the dialog.
     */
    private boolean isTimerEnabled = false;
    /**
     * Records a pause chosen by the user through the sheet or the notification; pauses caused by
     * calls leave it unchanged.
     */
    private boolean isRadioPaused = false;
    private boolean isInterstitialShowed = false;
    /**
     * Tab index from the last selection (0 favorites, 1 stations, 2 history), used to pick which
     * list the delete item clears.
     */
    private int currentPage;
    /**
     * The menu passed to onCreateOptionsMenu, null until that runs; the findItem calls on it
     * depend on that order.
     */
    private Menu mMenu;
    private MenuItem menuItemSearch;
    private MenuItem menuItemTimer;
    private MenuItem menuItemDelete;
    private RadioListFragment radioListFragment;
    private FavoritesFragment favoritesFragment;
    private HistoryFragment historyFragment;
    private TextView txtTimer;
    private CountDownTimer countDownTimer;
    /**
     * Channel id shared by the channel created on API 26 and up and by every notification built
     * here.
     */
    public static final String CHANNEL_ID = "silkaudiolistenin_radio";

    /**
     * Icons in tab order, matching the order in which the fragments are added to the adapter.
     */
    private int[] tabIcons = {
            R.drawable.ic_favs,
            R.drawable.ic_list,
            R.drawable.ic_history
    };

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio);

        // Supplies the background drawable and whether ads are turned off.
        MyPreferences pref = new MyPreferences(context);

        LinearLayout mainLayout = findViewById(R.id.ll_main);
        mainLayout.setBackground(pref.getBackground());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation arrow asks for confirmation instead of leaving at once.
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(getString(R.string.radio));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // The timer text stays hidden until a sleep timer is started.
        txtTimer = findViewById(R.id.text_timer);
        txtTimer.setVisibility(View.INVISIBLE);

        radioListFragment = new RadioListFragment();
        favoritesFragment = new FavoritesFragment();
        historyFragment = new HistoryFragment();

        final CustomViewPager viewPager = findViewById(R.id.viewpager);
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The order of addition sets the tab positions: favorites at 0, stations at 1, history at
        // 2. The tab listener and the delete menu item rely on these positions.
        adapter.addFragments(favoritesFragment, null);
        adapter.addFragments(radioListFragment, null);
        adapter.addFragments(historyFragment, null);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);

        // The stations tab is selected before the listener below is added, so that listener does
        // not run for it. The menu items it changes are set only in onCreateOptionsMenu.
        tabLayout.getTabAt(1).select();

        // Extends the pager listener so the page still follows the tab, then updates the toolbar
        // subtitle and the menu items for the chosen list.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // An open search box only loses its keyboard here; the bar and its text stay.
                if (isSearchBoxOpen) {
                    unfocusSearchBox();
                }
                // If an interstitial has loaded, it is shown on every tab change.
                showInterstitial();
                currentPage = tab.getPosition();
                // Search shows only on the stations tab and delete only on favorites and history.
                // The timer item shows on any tab while VLCPlayer reports playback.
                if (currentPage == 0) {
                    toolbar.setSubtitle(getResources().getString(R.string.favorites));

                    menuItemSearch.setVisible(false);

                    menuItemTimer.setVisible(VLCPlayer.isRadioPlaying());
                    menuItemTimer.setCheckable(VLCPlayer.isRadioPlaying());

                    menuItemDelete.setVisible(true);
                    menuItemDelete.setCheckable(true);
                } else if (currentPage == 1) {
                    toolbar.setSubtitle(getResources().getString(R.string.stations));

                    menuItemSearch.setVisible(true);

                    menuItemTimer.setVisible(VLCPlayer.isRadioPlaying());
                    menuItemTimer.setCheckable(VLCPlayer.isRadioPlaying());

                    menuItemDelete.setVisible(false);
                    menuItemDelete.setCheckable(false);
                } else if (currentPage == 2) {
                    toolbar.setSubtitle(getResources().getString(R.string.history));

                    menuItemSearch.setVisible(false);

                    menuItemTimer.setVisible(VLCPlayer.isRadioPlaying());
                    menuItemTimer.setCheckable(VLCPlayer.isRadioPlaying());

                    menuItemDelete.setVisible(true);
                    menuItemDelete.setCheckable(true);
                }
            }
        });

        // RELATED TO CONTROL SHEET
        controlBehavior = BottomSheetBehavior.from(findViewById(R.id.radio_buttons_sheet));
        // Hideable, so the sheet can be fully hidden until a station plays and again after stop.
        controlBehavior.setHideable(true);
        controlBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        controlBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        final TextView txtRadioName = findViewById(R.id.radio_name);

        btnPause = findViewById(R.id.button_pause);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on isRadioPaused and shows the icon for the next action, then reposts
                // the notification so its play button matches.
                if (!isRadioPaused) {
                    btnPause.setImageResource(R.drawable.ic_play32);
                    VLCPlayer.pause();
                    isRadioPaused = true;
                } else {
                    btnPause.setImageResource(R.drawable.ic_pause32);
                    VLCPlayer.play();
                    isRadioPaused = false;
                }
                showNotification();
            }
        });

        ImageButton btnStop = findViewById(R.id.button_stop);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRadio();
            }
        });

        // CALLBACK LISTENER FOR STATION ACTIONS IN THE LISTS
        StationsListItem stationsListener = new StationsListItem() {
            @Override
            public void stream(HashMap<String, String> radio) {
                // An open search box loses its keyboard before playback starts.
                if (isSearchBoxOpen) {
                    unfocusSearchBox();
                }
                stationName = radio.get("name");

                controlBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                // Starting any stream clears the pause state and restores the pause icon, whatever
                // the previous station was doing.
                VLCPlayer.playStream(RadioActivity.this, radio);
                btnPause.setImageResource(R.drawable.ic_pause32);
                isRadioPaused = false;
                // The station is saved to history and the history tab is reloaded at once, so it
                // appears there while it plays.
                RadioPrefs.addNewPlayedRadio(RadioActivity.this, radio);
                historyFragment.loadHistoryList();

                // The sheet shows the name VLCPlayer reports, not the map entry read above.
                txtRadioName.setText(VLCPlayer.getRadioName());

                menuItemTimer.setVisible(true);
                menuItemTimer.setCheckable(true);

                // The receiver is registered only once a station streams, so notification buttons
                // reach the activity only while a station is active. Unregistering first keeps a
                // single registration when another station starts, so each button acts once.
                LocalBroadcastManager.getInstance(RadioActivity.this).unregisterReceiver(notifReceiver);
                LocalBroadcastManager.getInstance(RadioActivity.this).
                        registerReceiver(notifReceiver, new IntentFilter(Constants.RADIO_NOTIFICATION));

                // Posted last so the notification carries the new stationName and the cleared
                // pause flag.
                showNotification();
            }

            @Override
            public void addToFavs(HashMap<String, String> map) {
                // Saves the station and reloads the favorites tab so the entry appears at once; a
                // toast confirms the addition.
                RadioPrefs.addToFavsList(RadioActivity.this, map);
                favoritesFragment.loadFavsList();
                Utils.showToast(context, getString(R.string.added_favs));
            }

            @Override
            public void removeFromFavs(HashMap<String, String> map) {
                // Removal reloads the favorites tab but shows no toast.
                RadioPrefs.removeFromFavsList(RadioActivity.this, map);
                favoritesFragment.loadFavsList();
            }
        };

        // One listener serves all three fragments, so a station picked from any list takes the
        // same path.
        radioListFragment.setClickCallback(stationsListener);
        historyFragment.setClickCallback(stationsListener);
        favoritesFragment.setClickCallback(stationsListener);

        // SET PHONE LISTENER TO PAUSE/PLAY RADIO ON INCOMING PHONE CALL
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // If the telephony service is unavailable, the listener is never registered and calls do
        // not affect playback.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // CREATE NOTIFICATION CHANNEL FOR API 26+
        createNotificationChannel();

        LinearLayout bannerLayout = findViewById(R.id.ll_ads_banner);

        // With ads off, neither adView nor interstitial is created, so the ad code elsewhere
        // checks them for null.
        if (pref.isAdsOff()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);

            MobileAds.initialize(this);
            adView = findViewById(R.id.adView_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            interstitial = new InterstitialAd(RadioActivity.this);
            interstitial.setAdUnitId(getString(R.string.interstitial_id));
            if (!isInterstitialShowed) {
                loadInterstitial();
            }
        }

    }

    // INTERSTITIAL METHODS
    private void loadInterstitial() {
        // Skips a new request while one is in flight or an ad is already waiting, so repeated
        // calls do not stack requests.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // The null check covers the ads-off case. An ad that has not loaded is skipped silently
        // and the tab change goes ahead.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            // The listener is attached after show and only records that the ad was closed.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    isInterstitialShowed = true;
                }
            });
        }
    }

    // RELATED TO NOTIFICATION
    private void createNotificationChannel() {
        // Channels exist from API 26; below that the builder ignores the channel id. Calling this
        // again with the same id does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.equalizer);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Uses a custom layout whose text and play icon are rebuilt on every call from stationName
        // and isRadioPaused.
        final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.radio_notif);

        remoteViews.setTextViewText(R.id.station_name, stationName);

        // The icon shows the next action: play while paused, pause while playing.
        if (isRadioPaused) {
            remoteViews.setImageViewResource(R.id.play, R.drawable.ic_play);
        } else {
            remoteViews.setImageViewResource(R.id.play, R.drawable.ic_pause24);
        }

        // The buttons send their actions to RadioService, not to this activity. Both
        // PendingIntents use request code 0 but differ in action, so neither replaces the other.
        Intent stopIntent = new Intent(RadioActivity.this, RadioService.class);
        stopIntent.setAction(Constants.RADIO_STOP);
        PendingIntent pendingStop = PendingIntent.getService(RadioActivity.this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.stop, pendingStop);

        Intent playIntent = new Intent(RadioActivity.this, RadioService.class);
        playIntent.setAction(Constants.RADIO_PLAY);
        PendingIntent pendingPlay = PendingIntent.getService(RadioActivity.this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play, pendingPlay);

        // Ongoing, so it stays while a station plays. Only-alert-once keeps the reposts from pause
        // toggles silent after the first. Tapping the notification opens this activity.
        builder.setContent(remoteViews)
                .setSmallIcon(R.drawable.ic_notif32)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(RadioActivity.this, 0,
                        new Intent(RadioActivity.this, RadioActivity.class), 0));

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // The fixed id 1 means each call replaces the previous notification instead of adding
        // another.
        notificationManager.notify(1, notification);
    }

    /**
     * The stop button: hides the control sheet, stops the player, clears the notification, the
     * pause state and the receiver, hides the timer item and ends a running sleep timer.
     */
    private void stopRadio() {
        controlBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        VLCPlayer.stop();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        isRadioPaused = false;
        // From here until the next stream registers it again, notification broadcasts are ignored.
        LocalBroadcastManager.getInstance(RadioActivity.this).unregisterReceiver(notifReceiver);
        menuItemTimer.setVisible(false);
        menuItemTimer.setCheckable(false);
        // The timer icon is reset to its start image even when no timer was running.
        mMenu.findItem(R.id.timer).setIcon(ContextCompat.getDrawable(RadioActivity.this, R.drawable.ic_timer_on));
        // countDownTimer is touched only when the flag shows that it has ticked.
        if (isTimerEnabled) {
            countDownTimer.cancel();
            txtTimer.setVisibility(View.INVISIBLE);
            isTimerEnabled = false;
        }
    }

    /**
     * Handles the notification's stop action. Unlike stopRadio, it finishes the activity, leaving
     * onDestroy to unregister the receiver and the call listener.
     */
    public void disableRadio() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        VLCPlayer.stop();
        this.finish();
    }

    /**
     * The same toggle as the sheet's pause button, driven from the notification's play button and
     * kept in step through the shared isRadioPaused flag.
     */
    public void enableDisableRadio() {
        if (isRadioPaused) {
            VLCPlayer.play();
            btnPause.setImageResource(R.drawable.ic_pause32);
            isRadioPaused = false;
        } else {
            VLCPlayer.pause();
            btnPause.setImageResource(R.drawable.ic_play32);
            isRadioPaused = true;
        }
        showNotification();
    }

    /**
     * Reads the action from the "message" extra of local broadcasts on
     * Constants.RADIO_NOTIFICATION. RADIO_STOP closes the screen, RADIO_PLAY toggles pause, and
     * any other value does nothing.
     */
    private final BroadcastReceiver notifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("message");
            if (action.equals(Constants.RADIO_STOP)) {
                disableRadio();
            }
            if (action.equals(Constants.RADIO_PLAY)) {
                enableDisableRadio();
            }
        }
    };

    /**
     * The timer item toggles: with a timer running it cancels it and restores the start icon,
     * otherwise it asks for minutes.
     */
    private void switchSetTimer() {
        if (isTimerEnabled) {
            countDownTimer.cancel();
            txtTimer.setVisibility(View.INVISIBLE);
            isTimerEnabled = false;
            mMenu.findItem(R.id.timer).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_timer_on));
        } else {
            showTimerDialog();
        }
    }

    private void showTimerDialog() {
        final Dialog dialog = new Dialog(RadioActivity.this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.timer_dialog);

        final EditText etMins = dialog.findViewById(R.id.edittext_minutes);

        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast; the dialog closes either way.
                if (TextUtils.isEmpty(etMins.getText().toString())) {
                    Utils.showToast(context, getString(R.string.timer_not_seted));
                } else {
                    // Converts minutes to milliseconds: entering 5 gives 5 * 60000 = 300000.
                    // Long.parseLong throws on text that is not a whole number.
                    int time = (int) (Long.parseLong(etMins.getText().toString()) * 60000);
                    txtTimer.setVisibility(View.VISIBLE);
                    // The menu icon switches to the cancel-timer image as soon as the countdown is
                    // created.
                    mMenu.findItem(R.id.timer).setIcon(ContextCompat.getDrawable(RadioActivity.this, R.drawable.ic_timer_off));
                    countDownTimer = new CountDownTimer(time, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Example: with 3723000 ms left, 3723 % 60 = 3 seconds, 62 % 60 = 2
                            // minutes and 1 hour, shown as 01:02:03. Hours wrap at 24.
                            int seconds = (int) (millisUntilFinished / 1000) % 60;
                            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                            int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                            String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                            txtTimer.setText(time);
                            // The flag is raised on each tick, so it stays false until the first
                            // tick runs.
                            isTimerEnabled = true;
                        }

                        @Override
                        public void onFinish() {
                            // When the timer runs out it does the same as the stop button. The timer
                            // text is hidden even if no tick has run.
                            txtTimer.setVisibility(View.INVISIBLE);
                            stopRadio();
                            isTimerEnabled = false;
                        }
                    }.start();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.radio_menu, menu);
        // References are kept so that tab changes, streaming and stopping can change the items
        // later.
        menuItemSearch = menu.findItem(R.id.search);
        menuItemTimer = menu.findItem(R.id.timer);
        menuItemDelete = menu.findItem(R.id.delete);

        // The timer starts hidden and appears once a station streams; delete appears when
        // favorites or history is chosen.
        menuItemTimer.setVisible(false);
        menuItemTimer.setVisible(false);

        menuItemDelete.setVisible(false);
        menuItemDelete.setCheckable(false);

        // Stored for the findItem calls that swap the search and timer icons.
        mMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search) {
            switchSearchBox();

            return true;
        } else if (id == R.id.timer) {
            switchSetTimer();

            return true;
        } else if (id == R.id.delete) {
            // Delete clears the list of the current tab. On the stations tab it does nothing, and
            // the item is hidden there.
            if (currentPage == 0) {
                showClearFavoritesDialog();
            }
            if (currentPage == 2) {
                showClearHistoryDialog();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then clears the stored history and reloads the history tab.
     */
    private void showClearHistoryDialog() {
        final Dialog dialog = new Dialog(RadioActivity.this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.clearlist_dialog);

        TextView txtTitle = dialog.findViewById(R.id.dialog_title);
        txtTitle.setText(getString(R.string.clear_history));

        TextView txtMessage = dialog.findViewById(R.id.dialog_message);
        txtMessage.setText(getString(R.string.clear_list_message));

        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioPrefs.clearHistoryList(RadioActivity.this);
                historyFragment.loadHistoryList();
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
     * Asks for confirmation, then clears the stored favorites and reloads the favorites tab.
     */
    private void showClearFavoritesDialog() {
        final Dialog dialog = new Dialog(RadioActivity.this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.clearlist_dialog);

        TextView txtTitle = dialog.findViewById(R.id.dialog_title);
        txtTitle.setText(getString(R.string.clear_playlist));

        TextView txtMessage = dialog.findViewById(R.id.dialog_message);
        txtMessage.setText(getString(R.string.clear_list_message));

        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioPrefs.clearFavsList(RadioActivity.this);
                favoritesFragment.loadFavsList();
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
     * The search item toggles the bar. A press with text in the box only clears the text; a press
     * with an empty box restores the title and closes the bar.
     */
    private void switchSearchBox() {
        ActionBar actionBar = getSupportActionBar();
        if (isSearchBoxOpen) {
            if (editTextSearch.getText().toString().equals("")) {
                actionBar.setDisplayShowCustomEnabled(true);
                mMenu.findItem(R.id.search).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_search));
                unfocusSearchBox();
                actionBar.setCustomView(null);
                actionBar.setDisplayShowTitleEnabled(true);
                isSearchBoxOpen = false;
            } else {
                // Clearing the text fires afterTextChanged, so the station list is searched again
                // with an empty string.
                editTextSearch.setText("");
            }
        } else {
            // Opening needs a network connection; without one, only a toast appears.
            if (Utils.isInternetAvailable(context)) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setCustomView(R.layout.search_bar);
                // Looked up after the custom view is set, because the field lives in the
                // search_bar layout.
                editTextSearch = findViewById(R.id.edittext_search);

                editTextSearch.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit, including the clearing above, passes the whole current text
                        // to the stations fragment's search.
                        String searchText = editTextSearch.getText().toString();
                        radioListFragment.search(searchText);
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
                focusSearchBox();
                mMenu.findItem(R.id.search).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel24));
                isSearchBoxOpen = true;
            } else {
                Utils.showToast(context, getString(R.string.connecting_error));
            }
        }
    }

    private void focusSearchBox() {
        // Focus comes first so the keyboard has a target; SHOW_IMPLICIT is a request the system
        // may decline.
        editTextSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    private void unfocusSearchBox() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only the keyboard, and only if the user did not open it explicitly; the bar and
        // its text remain.
        inputManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // RELATED TO EXIT DIALOG
    private void showExitDialog() {
        // Used by both the toolbar arrow and the back key.
        final Dialog dialog = new Dialog(RadioActivity.this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.delete_dialog);

        TextView txtTitle = dialog.findViewById(R.id.dialog_title);
        txtTitle.setText(getString(R.string.exit));

        TextView txtMessage = dialog.findViewById(R.id.dialog_message);
        txtMessage.setText(getString(R.string.want_exit));

        ImageButton btnOk = dialog.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Stops the player before finishing so audio does not continue after the screen
                // closes; the notification is removed in onDestroy.
                VLCPlayer.stop();
                RadioActivity.this.finish();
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

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the exit dialog.
        showExitDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is null when ads are off, so the banner is resumed only when it exists.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // After this, notification broadcasts no longer reach a finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifReceiver);
        // Calls and a running sleep timer no longer reach the player once the activity is gone.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // The banner is released last; with ads off, adView is null and this is skipped.
        if (adView != null) {
            adView.destroy();
        }
    }

    // INTERFACE TO CHECK WHEN USER CHOOSE A STATION
    public interface StationsListItem {
        /**
         * Each method receives the station's map; stream reads its "name" entry for the
         * notification.
         */
        void stream(HashMap<String, String> map);
        void addToFavs(HashMap<String, String> map);
        void removeFromFavs(HashMap<String, String> map);
    }

    // RELATED TO PHONE LISTENER
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Registered for call-state changes in onCreate and removed in onDestroy.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            /* CALL_STATE_RINGING  == state: incoming call
             * CALL_STATE_OFFHOOK  == state: phone is in a call
             * CALL_STATE_IDLE     == state: phone at rest */

            if (state == TelephonyManager.CALL_STATE_RINGING) { // Incoming call
                // Ringing and an active call both pause playback, and returning to idle resumes
                // it unless the user had paused it.
                VLCPlayer.pause();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) { // Receiving or making
                VLCPlayer.pause();
            } else if (state == TelephonyManager.CALL_STATE_IDLE && !isRadioPaused) { // No call
                // The call branches never set isRadioPaused, so during a call the sheet and the
                // notification still show the playing state, and this check sees only the user's
                // own pause.
                VLCPlayer.play();
            }
        }
    };
}
