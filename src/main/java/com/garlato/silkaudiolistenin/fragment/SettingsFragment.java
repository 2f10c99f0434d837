package com.garlato.silkaudiolistenin.fragment;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.garlato.silkaudiolistenin.R;

/**
 * The preference list of the settings screen: the background preset and the podcast country.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
