/*
 * Hosts a framework PreferenceFragment that inflates the preferences XML into the content area.
 * The activity is themed through UrlUtils, and the action bar's Up arrow finishes it.
 */
package com.talredor.urlshortner.activities;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talredor.urlshortner.R;
import com.talredor.urlshortner.util.UrlUtils;

/**
 * Settings screen showing R.xml.preferences. Up and Back both return to the home screen.
 */
public final class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate so the chosen theme is in force when the action bar and
        // fragment views are built.
        this.setTheme(UrlUtils.Companion.getThemeForActivity(this));
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar is null when the theme provides no action bar, so the Up arrow is
        // enabled only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            this.getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow's item id; every other item falls through to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static and public, so the framework can rebuild it through its no-argument constructor when
     * the activity is recreated.
     */
    public static final class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.addPreferencesFromResource(R.xml.preferences);
        }
    }
}
