/*
 * Wires the buy button to a PlayBilling purchase of one product and lets the listener's boolean
 * decide the outcome. False shows a toast and leaves the screen open for another try. True stores
 * the unlock flag in SettingsPrefs, confirms it with a toast and closes the activity.
 */
package com.talredor.urlshortner.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talredor.urlshortner.R;
import com.talredor.urlshortner.util.SettingsPrefs;
import com.talredor.urlshortner.util.UrlUtils;

import billing.PlayBilling;

/**
 * Offers the full version. Only a paid answer from billing unlocks it.
 */
public final class RemoveAdsActivity extends AppCompatActivity {
    /**
     * Product id handed to PlayBilling.purchase for the one-time unlock.
     */
    private static final String PRODUCT_FULL_VERSION = "full_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate, because views inflated after that
        // take their styling from it.
        this.setTheme(UrlUtils.Companion.getThemeForActivity(this));
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_remove_ads);
        ((Button)this.findViewById(R.id.btn_buy_full_version)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PlayBilling.purchase(RemoveAdsActivity.this, PRODUCT_FULL_VERSION, new PlayBilling.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(boolean paid) {
                        if (!paid) {
                            Toast.makeText(RemoveAdsActivity.this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The flag is written before finish, so any screen created afterwards
                        // already reads the full version as unlocked.
                        SettingsPrefs.INSTANCE.setFullVersionUnlocked(true);
                        Toast.makeText(RemoveAdsActivity.this, R.string.full_version_unlocked, Toast.LENGTH_SHORT).show();
                        RemoveAdsActivity.this.finish();
                    }
                });
            }
        });
    }
}
