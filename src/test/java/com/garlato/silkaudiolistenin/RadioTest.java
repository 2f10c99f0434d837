package com.garlato.silkaudiolistenin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.garlato.silkaudiolistenin.model.RadioPrefs;
import com.garlato.silkaudiolistenin.model.VLCPlayer;
import com.garlato.silkaudiolistenin.network.Dokk;
import com.garlato.silkaudiolistenin.service.RadioService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private ActivityController<RadioActivity> controller;
    private RadioActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        VLCPlayer.stop();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(RadioActivity.class).setup().visible();
        activity = controller.get();
        AppHost.waitFor(() -> stations().getCount() == 30);
    }

    private ListAdapter stations() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_stations)).getAdapter();
        return adapter == null ? new android.widget.ArrayAdapter<String>(activity, 0) : adapter;
    }

    private void selectTab(int tab) throws RuntimeException {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks a button of a row of the given list (the row is built as the list shows it). */
    private void clickRow(ListView listView, int position, int buttonId) {
        View row = listView.getAdapter().getView(position, null, listView);
        row.findViewById(buttonId).performClick();
    }

    private ListView favourites() {
        return (ListView) ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.list_history);
    }

    @SuppressWarnings("unchecked")
    private String name(ListAdapter adapter, int position) {
        return ((HashMap<String, String>) adapter.getItem(position)).get("name");
    }

    @Test
    public void stationListLoadsFirstPageByNameThenNextPagesAndStops() throws Exception {
        open();
        assertEquals("Alpine Morning Radio", name(stations(), 0));
        ListView listView = activity.findViewById(R.id.list_stations);
        listView.setSelection(29);
        AppHost.waitFor(() -> stations().getCount() == 60);
        listView.setSelection(59);
        AppHost.waitFor(() -> stations().getCount() == 70);
        assertEquals("Zen Garden Radio", name(stations(), 69));
        // the empty fourth page ends the list: no more requests, the count stays
        listView.setSelection(69);
        AppHost.idle(2000);
        Thread.sleep(300);
        AppHost.idle(1000);
        assertEquals(70, stations().getCount());
    }
}
