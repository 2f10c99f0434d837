/*
 * Lists the audio files whose album equals the folder name passed in the fragment arguments, shows
 * the first file's embedded cover, and lets the user filter the list by title from a toolbar
 * search box. onCreateView copies the matching entries from AudioBookActivity.allAudios into
 * audioFiles and gives that list to the adapter. The search menu item toggles the box through
 * switchSearchBox, and each text change runs searchAudio, which hands the adapter a filtered copy.
 * Row taps, the play button and the back arrow are forwarded to AudioBookActivity, and
 * onDestroyView empties audioFiles so a rebuilt view starts from nothing.
 */
package com.garlato.silkaudiolistenin.fragment;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlato.silkaudiolistenin.AudioBookActivity;
import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.adapter.AudioBookFileAdapter;
import com.garlato.silkaudiolistenin.listener.AudioBookFileClickListener;
import com.garlato.silkaudiolistenin.model.AudioFiles;

import java.io.IOException;
import java.util.ArrayList;

public class AudioBookFileFragment extends Fragment implements AudioBookFileClickListener {
    /**
     * Filled by onCreateView and read by searchAudio, which filters it without changing it.
     */
    private ArrayList<AudioFiles> audioFiles = new ArrayList<>();
    private AudioBookFileAdapter audioBookFileAdapter;
    private EditText editTextSearch;
    /**
     * True from the first press that shows the box until the press that fully closes it; mMenu is
     * kept from onCreateOptionsMenu so switchSearchBox can swap the search item's icon.
     */
    private boolean isSearchBoxOpen = false;
    private Menu mMenu;
    /**
     * Kept so that the watcher added when the box opens can be removed when it closes; a new
     * watcher is created on each opening.
     */
    private TextWatcher searchWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ensure we receive callbacks for onCreateOptionsMenu and onOptionsItemSelected
        setHasOptionsMenu( true );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_load, container, false);
        // The arguments must hold a "folder" string. It becomes the toolbar title and is compared
        // with each file's album below.
        String folderName = getArguments().getString("folder");
        //Setup toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar_load);
        ((AudioBookActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(folderName);
        // Setup back button form top toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                ((AudioBookActivity) getActivity()).replaceFileWithBackFolderFragment();
            }
        });


        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_file);
        ImageView folderPhoto = view.findViewById(R.id.folder_photo);
        editTextSearch = view.findViewById(R.id.edittext_search);
        // The box stays hidden until the search item is pressed.
        editTextSearch.setVisibility(View.INVISIBLE);
        // index counts matches, so add(index, ...) appends in allAudios order: albums [A, B, A]
        // with folder A keep the first and third files, in that order.
        int index = 0;
        for (int i = 0; i < AudioBookActivity.allAudios.size(); i++) {
            if (folderName.equals(AudioBookActivity.allAudios.get(i).getAlbum())) {
                audioFiles.add(index, AudioBookActivity.allAudios.get(i));
                index++;
            }
        }
        // Cover art is taken from the first matching file only. With no match (the library
        // changed) the folder placeholder is shown.
        byte[] image = audioFiles.isEmpty() ? null : getAlbumImage(audioFiles.get(0).getPath());
        if (image != null) {
            Glide.with(this).load(image).into(folderPhoto);
        } else {
            Glide.with(this).load(R.drawable.ic_audio_folder).into(folderPhoto);
        }
        // With no matching file, no adapter or layout manager is set and the list shows nothing.
        if (audioFiles.size() >= 1) {
            audioBookFileAdapter = new AudioBookFileAdapter(getContext(), audioFiles, this);
            recyclerView.setAdapter(audioBookFileAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        // The floating button plays the whole folder rather than a single file.
        FloatingActionButton fabAudioPlay = view.findViewById(R.id.fab_play);
        fabAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                ((AudioBookActivity) getActivity()).replaceFolderWithPlayFragment(folderName);
            }
        });
        return view;
    }

    /**
     * Returns the embedded picture bytes of the file at path, or null when none can be read.
     */
    private byte[] getAlbumImage(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException ex) {
            // Files the retriever can't open are ignored
        }
        // Null when the file carries no embedded picture; the caller then shows the folder
        // placeholder.
        byte[] image = retriever.getEmbeddedPicture();
        try {
            // Releasing after the read frees the retriever's native resources.
            retriever.release();
        } catch (IOException ignored) {
            // release declares IOException from API 29 on
        }
        return image;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is stored so the search item's icon can be changed when the box opens or
        // closes.
        inflater.inflate(R.menu.search_menu, menu);
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here; any other item goes to the default handling.
        if( item.getItemId() == R.id.search ) {
            switchSearchBox();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the Search EditBox in the toolbar: opening it gives it focus, brings up the soft keyboard
     * and changes the search icon to the Cancel icon; closing it clears the text or hides the box
     */
    private void switchSearchBox() {
        if( isSearchBoxOpen ) {
            // When text is present, the first press only clears it. That fires the watcher and
            // searchAudio(""), so every file shows again, but the state stays open. A second
            // press, with the text now empty, resets the icon, hides the keyboard and removes the
            // watcher.
            editTextSearch.setVisibility(View.INVISIBLE);
            if (editTextSearch.getText().toString().equals("")) {
                mMenu.findItem(R.id.search).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search));
                unfocusSearchBox();
                editTextSearch.removeTextChangedListener(searchWatcher);
                isSearchBoxOpen = false;
            } else {
                editTextSearch.setText("");
            }

        } else {
            editTextSearch.setVisibility(View.VISIBLE);
            // The watcher is stored in searchWatcher as it is added, which is what lets the close
            // branch remove this exact instance.
            editTextSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override   // this exists because TextWatcher interface requires it
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override   // this exists because TextWatcher interface requires it
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable editable) {searchAudio(editTextSearch.getText().toString());}
            });
            focusSearchBox();
            mMenu.findItem(R.id.search).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cancel24));
            isSearchBoxOpen = true;
        }
    }

    private void focusSearchBox() {
        editTextSearch.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus is requested first so the keyboard opens for the search box.
        inputMethodManager.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
    }
    private void unfocusSearchBox() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the search box's window token.
        inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Builds a new list of the files whose title contains newText, with case counted, and shows
     * it; audioFiles is left whole, so each search starts from every file. With titles "Ch 1" and
     * "Intro", "Ch" keeps only "Ch 1", and an empty query keeps both.
     */
    public void searchAudio(String newText) {
        ArrayList<AudioFiles> searchFiles = new ArrayList<>();
        for (AudioFiles audio : audioFiles) {
            if (audio.getTitle().contains(newText)) {
                searchFiles.add(audio);
            }
        }
        audioBookFileAdapter.updateList(searchFiles);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list field lives as long as the fragment, and onCreateView appends to it. Clearing
        // here stops files being listed twice when the view is rebuilt. The adapter shares the
        // list, so it is cleared only when the view goes.
        audioFiles.clear();
    }

    /**
     * The album is ignored; only the title is passed on, with null as the first argument.
     */
    @Override
    public void bookFileItemClick( String folderName, String fileName ) {
        ((AudioBookActivity) getActivity()).replaceFileWithPlayFragment( null, fileName );
    }

    /**
     * Does the same as bookFileItemClick: the row and its play button open the player for the
     * file's title.
     */
    @Override
    public void bookFilePlayClick( String folderName, String fileName ) {
        ((AudioBookActivity) getActivity()).replaceFileWithPlayFragment( null, fileName );
    }
}
