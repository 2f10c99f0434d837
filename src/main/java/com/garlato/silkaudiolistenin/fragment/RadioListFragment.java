/*
 * Searches an online station database through Volley one page at a time and shows the results in a
 * ListView with play, favorite and share actions. search builds a GET request from the query and
 * the current offset, cancels any request still pending, and queues the new one.
 * updateStationsList reads results.bindings into maps with "name", "stream" and "logo" and moves
 * the offset on one page. On a new search it builds a new adapter and scroll listener; on a
 * further page it only notifies the adapter. Near the list's end the scroll listener calls
 * search(query, true), and an empty page sets endOfList, which stops paging until the next new
 * search.
 */
package com.garlato.silkaudiolistenin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.RadioActivity;
import com.garlato.silkaudiolistenin.adapter.StationsListAdapter;
import com.garlato.silkaudiolistenin.listener.StationListClickListener;
import com.garlato.silkaudiolistenin.network.Dokk;
import com.garlato.silkaudiolistenin.network.TLSSocketFactory;
import com.garlato.silkaudiolistenin.utils.Utils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioListFragment extends Fragment implements StationListClickListener {
    /**
     * Shown while a request is pending and hidden when its response or error arrives.
     */
    protected ProgressBar progressBar;
    /**
     * Built in onCreate and stopped in onDestroy.
     */
    private RequestQueue apiRequestQueue;
    /**
     * The last request sent, kept so that a newer search can cancel it and only one stays pending.
     */
    private JsonObjectRequest apiRequest;
    private ListView stations_listview;
    private Activity activity;
    /**
     * A new list for each new search, appended to for further pages; the adapter holds this same
     * list, so click positions index into it.
     */
    private ArrayList<HashMap<String, String>> stations;
    private StationsListAdapter listAdapter;
    /**
     * The query of the last request, reused by the scroll listener for further pages; searchOffset
     * is where the next page starts, and endOfList becomes true after an empty page.
     */
    private String searchQuery;
    private boolean endOfList;
    private int searchOffset = 0;
    private RadioActivity.StationsListItem stationsListItem;

    /**
     * Life Cycle of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // API 19 and below use a custom TLS socket factory, newer versions the default implementation of Volley
        if (Build.VERSION.SDK_INT <= 19) {
            HurlStack stack = null;
            try {
                // If the custom factory can't be built, the catch branches fall back to a default
                // HurlStack, so a queue is still created.
                stack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                stack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                stack = new HurlStack();
            }
            apiRequestQueue = Volley.newRequestQueue(activity, stack);
        } else {
            apiRequestQueue = Volley.newRequestQueue(activity);
        }
        searchQuery = "";
        searchOffset = 0;
        endOfList = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_list, container, false);
        stations_listview = view.findViewById(R.id.list_stations);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // With no network, no request is made and the list stays empty.
        if (isInternetAvailable()) {
            search();
        } else {
            Utils.showToast(getActivity(), getString(R.string.connecting_error));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        apiRequestQueue.stop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * False when there is no active network or it is not connected.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Starts a new search with an empty query from the first page.
     */
    public void search() {
        search("", false);
    }

    /**
     * Starts a new search for query from the first page.
     */
    public void search(String query) {
        search(query, false);
    }

    // Search queries to the station database
    public void search(String query, final boolean more) {
        // Reset the search results when we start a new query
        if( !more ) {
            searchOffset = 0;
            endOfList = false;

            // The pagination scroll listener is removed on a new search and set again with the new results
            stations_listview.setOnScrollListener(null);
        }

        // A page request made after an empty page stops here; a new search has just reset the
        // flag, so it always goes on.
        if( endOfList )
            return;

        // Stored so later pages ask for the same query.
        searchQuery = query;
        progressBar.setVisibility(View.VISIBLE);
        // Volley won't deliver a response for a cancelled request, so results from an older query
        // can't land in the new list.
        if( apiRequest != null )
            apiRequest.cancel();
        // Do new search query
        apiRequest = new JsonObjectRequest(Request.Method.GET,
                Dokk.buildQuery(searchQuery, searchOffset), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject radio_response) { updateStationsList( radio_response, more); }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is hidden, and the offset and list stay as they were.
                progressBar.setVisibility(View.GONE);
                Utils.showToast(activity, getString(R.string.error_loading_stations));
            }
        });
        apiRequestQueue.add(apiRequest);
    }

    public void setClickCallback(RadioActivity.StationsListItem stationsListItem) {
        this.stationsListItem = stationsListItem;
    }

    // Fill the station list from the JSON search results
    protected void updateStationsList( JSONObject radio_response, boolean more ) {

        // For a further page, the existing list that the adapter holds is appended to.
        if (!more)
            stations = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject results = radio_response.getJSONObject("results");
            JSONArray bindings = results.getJSONArray("bindings");

            // An empty further page returns here and leaves the offset and adapter unchanged. An
            // empty first page goes on, so an empty adapter replaces the old results.
            if (bindings.length() == 0) {
                endOfList = true;
                progressBar.setVisibility(View.GONE);
                if (more)
                    return;
            }

            for (int i = 0; i < bindings.length(); i++) {
                JSONObject station = bindings.getJSONObject(i);

                // Entries without both a name and a url are skipped; a missing image stores a null
                // logo.
                if (station.has("name") && station.has("url")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", station.getJSONObject("name").getString("value"));
                    map.put("stream", station.getJSONObject("url").getString("value"));
                    // Load logo
                    if (station.has("image"))
                        map.put("logo", station.getJSONObject("image").getString("value"));
                    else
                        map.put("logo", null);
                    stations.add(map);
                }
            }
        } catch (Exception e) {
        }

        // The offset moves by LOAD_LIMIT (30) whatever number of entries was kept, e.g. 0, then 30,
        // then 60 for the third page.
        searchOffset += Dokk.LOAD_LIMIT;

        // Keys used in Hashmap
        String[] from = {"name"};
        // Together with from, this maps each station's "name" to the row's station_name view.
        int[] to = {R.id.station_name};

        // The adapter already holds the appended list, so a notify is enough.
        if (more) {
            listAdapter.notifyDataSetChanged();
        } else {

            // Adapter Maps the Keys to the Response from JSON
            listAdapter = new StationsListAdapter(activity, stations, R.layout.radio_list_item, from, to, this);
            // A new search gets a new adapter over the new list.
            stations_listview.setAdapter(listAdapter);

            // Added only for a new search and removed when the next one starts, so each result set
            // has one listener with fresh counters.
            stations_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                // loading starts true and becomes false once the item count grows past
                // previousTotal, i.e. after rows have arrived. It is set again when the next page
                // is asked for, so scrolling on while it loads does not ask again.
                private int visibleThreshold = 10;
                private int previousTotal = 0;
                private boolean loading = true;
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {}

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemcount, int totalItemCount) {

                    // No more pages are asked for once an empty page has come back.
                    if (endOfList)
                        return;

                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Asks for the next page when the last visible row is within visibleThreshold
                    // rows of the end. With 30 rows and 8 visible, first row 13 gives 22 <= 23 and
                    // a request; first row 11 gives 22 <= 21 and none.
                    if (!loading && (totalItemCount - visibleItemcount) <= (firstVisibleItem + visibleThreshold)) {
                        search(searchQuery, true);
                        // Further scroll events then wait until totalItemCount grows past
                        // previousTotal.
                        loading = true;
                    }
                }
            });
        }

        // Hidden once the list has been updated, for new searches and further pages alike.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void stationListPlayClick(int position) {
        // The adapter's position indexes the current stations list.
        HashMap<String, String> item = stations.get(position);
        if (stationsListItem != null) {
            stationsListItem.stream(item);
        }
    }

    @Override
    public void stationListAddFavsClick(int position) {
        // The station that was clicked
        HashMap<String, String> item = stations.get(position);
        // Save the station as a favorite
        if (this.stationsListItem != null) {
            // With no callback set, the favorite click is ignored.
            stationsListItem.addToFavs(item);
        }
    }

    @Override
    public void stationListShareClick(int position) {
        // The station that was clicked
        String stream = stations.get(position).get("stream");
        // Create the share station link
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The stream address is shared as plain text under the app name through a chooser.
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, stream);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }
}
