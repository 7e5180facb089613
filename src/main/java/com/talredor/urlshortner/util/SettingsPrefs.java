/*
 * Singleton accessor for app settings kept in the default PowerPreference file. Each getter or
 * setter looks up its key string from app resources and reads or writes one value, returning a
 * fixed default when nothing is stored. List-type settings come back as integer codes. Counters
 * and flags are plain ints and booleans that callers change with read-then-write pairs.
 */
package com.talredor.urlshortner.util;

import android.content.res.Resources;

import com.preference.PowerPreference;
import com.preference.Preference;
import com.talredor.urlshortner.App;
import com.talredor.urlshortner.R;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsPrefs {
    public static final SettingsPrefs INSTANCE = new SettingsPrefs();
    /**
     * One shared preference file for every accessor, taken when the class loads.
     */
    private static final Preference prefs = PowerPreference.getDefaultFile();
    /**
     * Captured once at class load. Some getters use this copy, while every setter and several
     * getters fetch resources anew, so both paths must yield the same key strings. When the
     * resources are null, the key passed to the preference file is null.
     */
    private static final Resources resources = App.Companion.getResources();

    private SettingsPrefs() {
    }

    public final boolean isDarkMode() {
        Preference preferences = prefs;
        Resources res = resources;
        // Dark mode is off until it is set.
        return preferences.getBoolean(res != null ? res.getString(R.string.key_dark_mode) : null, false);
    }

    public final boolean isBackgroundClipping() {
        Preference preferences = prefs;
        Resources res = App.Companion.getResources();
        // Clipping defaults to on.
        return preferences.getBoolean(res != null ? res.getString(R.string.key_background_clipping) : null, true);
    }

    public final void setBackgroundClipping(boolean isEnabled) {
        Preference preferences = prefs;
        Resources res = App.Companion.getResources();
        preferences.putBoolean(res != null ? res.getString(R.string.key_background_clipping) : null, isEnabled);
    }

    // True when the "remove protocol" preference is off
    public final boolean isProtocolShown() {
        Preference preferences = prefs;
        Resources res = App.Companion.getResources();
        // remove_protocol defaults to true, so with nothing stored this returns false and shared
        // links leave out the scheme.
        return !preferences.getBoolean(res != null ? res.getString(R.string.key_remove_protocol) : null, true);
    }

    public final void setDarkMode(boolean isEnabled) {
        Preference preferences = prefs;
        Resources res = App.Companion.getResources();
        preferences.putBoolean(res != null ? res.getString(R.string.key_dark_mode) : null, isEnabled);
    }

    public final boolean toggleDarkMode() {
        // Reads the flag, then writes its inverse; with false stored it writes true and returns
        // true.
        boolean darkMode = !isDarkMode();
        setDarkMode(darkMode);
        return darkMode;
    }

    public final int getSettingsActivityCount() {
        Preference preferences = prefs;
        Resources res = resources;
        // The counter defaults to 0; raising it is left to callers through the setter.
        return preferences.getInt(res != null ? res.getString(R.string.key_count_settings_activity) : null, 0);
    }

    public final void setSettingsActivityCount(int count) {
        Preference preferences = prefs;
        Resources res = App.Companion.getResources();
        preferences.putInt(res != null ? res.getString(R.string.key_count_settings_activity) : null, count);
    }

    public final boolean isFullVersionUnlocked() {
        Preference preferences = prefs;
        Resources res = App.Companion.getResources();
        // The full version stays locked until true is stored.
        return preferences.getBoolean(res != null ? res.getString(R.string.key_unlock_full_version) : null, false);
    }

    public final void setFullVersionUnlocked(boolean isUnlocked) {
        Preference preferences = prefs;
        Resources res = App.Companion.getResources();
        preferences.putBoolean(res != null ? res.getString(R.string.key_unlock_full_version) : null, isUnlocked);
    }

    public final int getMainDialogCount() {
        Preference preferences = prefs;
        Resources res = resources;
        // Same 0 default as the other counters.
        return preferences.getInt(res != null ? res.getString(R.string.key_count_main_dialog) : null, 0);
    }

    public final void setMainDialogCount(int count) {
        Preference preferences = prefs;
        Resources res = App.Companion.getResources();
        preferences.putInt(res != null ? res.getString(R.string.key_count_main_dialog) : null, count);
    }

    public final int getShortedUrlCount() {
        Preference preferences = prefs;
        Resources res = resources;
        return preferences.getInt(res != null ? res.getString(R.string.key_count_shorted_urls) : null, 0);
    }

    public final void setShortedUrlCount(int count) {
        Preference preferences = prefs;
        Resources res = App.Companion.getResources();
        preferences.putInt(res != null ? res.getString(R.string.key_count_shorted_urls) : null, count);
    }

    public final int getWithinAppAction() {
        Preference preferences = prefs;
        // With nothing stored, the value_show_dialog string is the default, which maps to code 0.
        String storedValue = preferences.getString(resources != null ? resources.getString(R.string.key_shortener_withinapp) : null, resources != null ? resources.getString(R.string.value_show_dialog) : null);
        String doNothingValue = null;
        // Maps stored strings to codes: show dialog 0, notification 1, clipboard 2, do nothing 4.
        // Any other string falls back to 0, and code 3 is never returned.
        if (Intrinsics.areEqual(storedValue, resources != null ? resources.getString(R.string.value_show_dialog) : null)) {
            return 0;
        }
        if (Intrinsics.areEqual(storedValue, resources != null ? resources.getString(R.string.value_show_notification) : null)) {
            return 1;
        }
        if (Intrinsics.areEqual(storedValue, resources != null ? resources.getString(R.string.value_copytoclipboard) : null)) {
            return 2;
        }
        if (resources != null) {
            doNothingValue = resources.getString(R.string.value_do_nothing);
        }
        if (Intrinsics.areEqual(storedValue, doNothingValue)) {
            return 4;
        }
        return 0;
    }

    public final int getDefaultProvider() {
        Preference preferences = prefs;
        // The default is value_isgd, which gives code 1.
        String storedValue = preferences.getString(resources != null ? resources.getString(R.string.key_defaultprovider) : null, resources != null ? resources.getString(R.string.value_isgd) : null);
        String tinyurlValue = null;
        // Codes run isgd 1, vgd 2, bitly 3, shortest 4 and tinyurl 5; an unrecognised stored
        // string also returns 1, the same as the default.
        if (Intrinsics.areEqual(storedValue, resources != null ? resources.getString(R.string.value_isgd) : null)) {
            return 1;
        }
        if (Intrinsics.areEqual(storedValue, resources != null ? resources.getString(R.string.value_vgd) : null)) {
            return 2;
        }
        if (Intrinsics.areEqual(storedValue, resources != null ? resources.getString(R.string.value_bitly) : null)) {
            return 3;
        }
        if (Intrinsics.areEqual(storedValue, resources != null ? resources.getString(R.string.value_shortest) : null)) {
            return 4;
        }
        if (resources != null) {
            tinyurlValue = resources.getString(R.string.value_tinyurl);
        }
        if (Intrinsics.areEqual(storedValue, tinyurlValue)) {
            return 5;
        }
        return 1;
    }

    public final boolean isVibrateEnabled() {
        Preference preferences = prefs;
        Resources res = resources;
        // Vibration defaults to on.
        return preferences.getBoolean(res != null ? res.getString(R.string.key_vibrate) : null, true);
    }
}
