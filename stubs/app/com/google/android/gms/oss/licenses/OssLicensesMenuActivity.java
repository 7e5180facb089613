// Stand-in for Google Play services' oss-licenses screen: lists the libraries from res/raw/third_party_licenses ("name|licence|url" lines); a tap shows the licence.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class OssLicensesMenuActivity extends Activity {
    private final List<String[]> libraries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this file is read, one "name|licence|url" line per library; the library's screen
        // also reads a separate third_party_license_metadata file.
        int raw = getResources().getIdentifier("third_party_licenses", "raw", getPackageName());
        List<String> names = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(getResources().openRawResource(raw), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\|", 3);
                if (parts.length == 3) {
                    libraries.add(parts);
                    names.add(parts[0]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("third_party_licenses unreadable", e);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] library = libraries.get(position);
                // Shows the licence in a dialog, where the library opens a separate screen for it.
                new AlertDialog.Builder(OssLicensesMenuActivity.this)
                        .setTitle(library[0])
                        .setMessage(library[1] + "\n" + library[2])
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
        setContentView(list);
    }
}
