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
        // Forwards the launch intent's flags and, only when present, its extras to MainActivity.
        mainIntent.addFlags(current.getFlags());
        current = this.getIntent();
        if (current.getExtras() != null) {
            current = this.getIntent();
            Bundle extras = current.getExtras();
            mainIntent.putExtras(extras);
        }

        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(mainIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preference prefs = PowerPreference.getDefaultFile();
        this.preference = prefs;
        prefs = this.preference;
        if (prefs.getBoolean("FIRST_LAUNCH", true)) {
            prefs = this.preference;
            prefs.putBoolean("FIRST_LAUNCH", false);
        }

        this.openMainActivity();
        // Finishes right after starting MainActivity so this activity does not stay on the back
        // stack.
        this.finish();
    }
}
