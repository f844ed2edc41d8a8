package com.seldelix.app.recovery;

import android.os.Bundle;
import android.preference.PreferenceActivity;

//the scan's size bands and custom threshold, read by RecoveryActivity.getListFiles
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are stored in the default shared preferences, which MasterActivity.prefs reads.
        addPreferencesFromResource(R.xml.preferences);
    }
}
