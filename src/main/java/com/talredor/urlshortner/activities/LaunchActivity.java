/*
 * Start-up activity that clears the FIRST_LAUNCH flag in the PowerPreference default file on first
 * run, forwards to MainActivity with the incoming flags and extras, and finishes itself.
 */
package com.talredor.urlshortner.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.preference.PowerPreference;
import com.preference.Preference;

public final class LaunchActivity extends AppCompatActivity {
    private Preference preference;

    private final void openMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        Intent current = this.getIntent();
        // The launch intent's flags and extras are copied so MainActivity sees what this activity
        // was started with.
        mainIntent.addFlags(current.getFlags());
        if (current.getExtras() != null) {
            mainIntent.putExtras(current.getExtras());
        }

        // CLEAR_TOP makes an existing MainActivity in the task come forward, closing any
        // activities above it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(mainIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preference = PowerPreference.getDefaultFile();
        // Defaults to true when unset, so only the first launch writes false.
        if (this.preference.getBoolean("FIRST_LAUNCH", true)) {
            this.preference.putBoolean("FIRST_LAUNCH", false);
        }

        this.openMainActivity();
        this.finish();
    }
}
