/*
 * About screen that applies the theme from UrlUtils, styles an up-navigating action bar and wires
 * one click listener per row or icon. The rows open the open-source licenses list, a privacy
 * policy document and the feedback flow, and a text view shows the app version. The three social
 * icons each build the same three-button profile dialog on every tap. Each of its buttons tries to
 * open one profile page with ACTION_VIEW and then dismisses the dialog. The action-bar home button
 * is routed to onBackPressed.
 */
package com.talredor.urlshortner.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.talredor.urlshortner.R;
import com.talredor.urlshortner.util.UrlUtils;

public final class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        // Kept in a local because it is used twice, for the theme and for the version text.
        UrlUtils.Companion companion = UrlUtils.Companion;
        // Set before super.onCreate so the theme is already in place when the window and content
        // views are created.
        this.setTheme(companion.getThemeForActivity(this));
        super.onCreate(bundle);
        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and in that case all
        // bar styling is skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Zero elevation removes the shadow line under the bar.
            actionBar.setElevation(0.0F);
            actionBar.setTitle(this.getString(R.string.title_about));
        }

        this.setContentView(R.layout.activity_about);
        this.findViewById(R.id.rlOpenSource).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Opens the license list activity supplied by the Play services OSS licenses
                // library.
                AboutActivity.this.startActivity(new Intent(AboutActivity.this, OssLicensesMenuActivity.class));
            }
        });
        this.findViewById(R.id.rlPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String url = "https://drive.google.com/file/d/privacy-policy-file-id/view?usp=sharing";
                // A generic ACTION_VIEW intent lets the system pick the app that shows the
                // document.
                AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        this.findViewById(R.id.rlFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The feedback text is left at its default, empty.
                UrlUtils.Companion.sendFeedback(AboutActivity.this, "");
            }
        });
        TextView versionText = this.findViewById(R.id.about_version_text);
        // The displayed version string comes from UrlUtils.getAppVersion for this context.
        versionText.setText(companion.getAppVersion(this));
        this.findViewById(R.id.about_google_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Inflated with a null parent because the dialog, not a layout of this activity,
                // hosts the view.
                View dialogView = LayoutInflater.from(AboutActivity.this).inflate(R.layout.dialog_profile, null);
                // create() rather than show(), so the view and all three listeners are attached
                // before the dialog appears at the end of this handler.
                final AlertDialog dialog = (new AlertDialog.Builder(AboutActivity.this, R.style.Testing_Dialog)).create();
                dialog.setView(dialogView);
                // The three buttons of the shared layout map in order to three profiles on the
                // same site.
                Button b1 = dialogView.findViewById(R.id.profile1);
                Button b2 = dialogView.findViewById(R.id.profile2);
                Button b3 = dialogView.findViewById(R.id.profile3);
                // Captures the final dialog so that a click on any button can close it.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // A missing handler app is caught and ignored, so the dialog still
                        // dismisses whether or not a page opened.
                        try {
                            String url = "https://medium.com/@developer-one";
                            AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dialog.dismiss();
                    }
                };
                b1.setOnClickListener(listener);
                // Reassigning the local does not affect b1, which already holds the earlier
                // listener instance.
                listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        try {
                            String url = "https://medium.com/@developer-two";
                            AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dialog.dismiss();
                    }
                };
                b2.setOnClickListener(listener);
                listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        try {
                            String url = "https://medium.com/@developer-three";
                            AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dialog.dismiss();
                    }
                };
                b3.setOnClickListener(listener);
                // A fresh dialog and fresh listeners are built on each tap, so nothing is shared
                // between repeated openings.
                dialog.show();
            }
        });
        // Same dialog pattern as the previous handler, pointing the three buttons at code-hosting
        // profile pages.
        this.findViewById(R.id.about_github).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                View dialogView = LayoutInflater.from(AboutActivity.this).inflate(R.layout.dialog_profile, null);
                final AlertDialog dialog = (new AlertDialog.Builder(AboutActivity.this, R.style.Testing_Dialog)).create();
                dialog.setView(dialogView);
                Button b1 = dialogView.findViewById(R.id.profile1);
                Button b2 = dialogView.findViewById(R.id.profile2);
                Button b3 = dialogView.findViewById(R.id.profile3);
                // Opens the first profile, ignores a missing handler app and then dismisses the
                // dialog.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        try {
                            String url = "https://github.com/developer-one";
                            AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dialog.dismiss();
                    }
                };
                b1.setOnClickListener(listener);
                listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        try {
                            String url = "https://github.com/developer-two";
                            AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dialog.dismiss();
                    }
                };
                b2.setOnClickListener(listener);
                listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        try {
                            String url = "https://github.com/developer-three";
                            AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dialog.dismiss();
                    }
                };
                b3.setOnClickListener(listener);
                dialog.show();
            }
        });
        // Third copy of the dialog pattern, pointing the buttons at professional-network profile
        // pages.
        this.findViewById(R.id.about_linkedIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                View dialogView = LayoutInflater.from(AboutActivity.this).inflate(R.layout.dialog_profile, null);
                final AlertDialog dialog = (new AlertDialog.Builder(AboutActivity.this, R.style.Testing_Dialog)).create();
                dialog.setView(dialogView);
                Button b1 = dialogView.findViewById(R.id.profile1);
                Button b2 = dialogView.findViewById(R.id.profile2);
                Button b3 = dialogView.findViewById(R.id.profile3);
                // As in the other dialogs, the catch keeps the dismiss call reachable.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        try {
                            String url = "https://www.linkedin.com/in/developer-one/";
                            AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dialog.dismiss();
                    }
                };
                b1.setOnClickListener(listener);
                listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        try {
                            String url = "https://www.linkedin.com/in/developer-two/";
                            AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dialog.dismiss();
                    }
                };
                b2.setOnClickListener(listener);
                listener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        try {
                            String url = "https://www.linkedin.com/in/developer-three/";
                            AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dialog.dismiss();
                    }
                };
                b3.setOnClickListener(listener);
                dialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up button enabled on the action bar in onCreate.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        // Still calls super, so even for the home item the return value comes from the base class.
        return super.onOptionsItemSelected(item);
    }
}
