// Stand-in for the PowerPreference library (com.preference): reads and writes (committed) on the app's default SharedPreferences.
package com.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Preference {
    Preference() {
    }

    // Looked up on each call, so it is always the running Application's store.
    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(PowerPreference.context());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }
}
