/*
 * Shows the audio folders held in AudioBookActivity.folders and passes each user action to the
 * activity. Tapping a folder opens its file list, its play button plays the whole folder, and the
 * toolbar back arrow asks the activity to go back.
 */
package com.garlato.silkaudiolistenin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudiolistenin.AudioBookActivity;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.adapter.AudioBookFolderAdapter;
import com.garlato.silkaudiolistenin.listener.AudioBookFolderClickListener;

public class AudioBookFolderFragment extends Fragment implements AudioBookFolderClickListener {

    private String searchQuery;
    private boolean endOfList;
    private int searchOffset = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        searchQuery = "";
        searchOffset = 0;
        endOfList = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folder_load, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AudioBookActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(getString(R.string.audio_folders));
        // Setup back button form top toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                ((AudioBookActivity) getActivity()).replaceFolderWithBackPlayFragment();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_folder);
        // Row changes don't resize the RecyclerView itself, so it can skip measuring itself again
        // on those changes.
        recyclerView.setHasFixedSize(true);
        // The adapter is set only when at least one folder exists, and it receives the activity's
        // static folder list itself, not a copy.
        if (AudioBookActivity.folders.size() >= 1) {
            AudioBookFolderAdapter adapter = new AudioBookFolderAdapter(getContext(), AudioBookActivity.folders, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        return view;
    }


    /**
     * A folder tap opens the file list for that folder name.
     */
    @Override
    public void bookFolderItemClick( String folderName ) {
        ((AudioBookActivity) getActivity()).replaceWithFileFragment( folderName );
    }

    /**
     * The play button skips the file list and starts playing the whole folder.
     */
    @Override
    public void bookFolderPlayClick( String folderName ) {
        ((AudioBookActivity) getActivity()).replaceFolderWithPlayFragment( folderName );
    }
}
