package com.altalor.booklibrary;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The Settings screen: display preferences read by the reading view, and the clear dialogs.
 */
public class Preferences extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
