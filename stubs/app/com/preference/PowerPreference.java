// Stand-in for the PowerPreference library (com.preference): its default file is the app's default SharedPreferences.
package com.preference;

import android.content.Context;

import com.preference.provider.PreferenceProvider;

public final class PowerPreference {
    private static final Preference DEFAULT_FILE = new Preference();

    private PowerPreference() {
    }

    public static Preference getDefaultFile() {
        context();
        return DEFAULT_FILE;
    }

    // The running Application (also when PreferenceProvider never ran), kept in PreferenceProvider.context.
    static Context context() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                PreferenceProvider.context = (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            // keep the context the provider stored
        }
        return PreferenceProvider.context;
    }
}
