/*
 * Reads the short URL from its launching intent, renders it into a QR bitmap through UrlUtils, and
 * puts both the image and the plain text on screen.
 */
package com.talredor.urlshortner.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talredor.urlshortner.R;
import com.talredor.urlshortner.util.UrlUtils;

/**
 * Full-screen QR code of the short URL passed in the "ShortUrl" extra. Without it, the activity
 * finishes.
 */
public final class QrCodeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the extra is absent or is not a String, and both cases
        // take the early finish below.
        String shortUrl = this.getIntent().getStringExtra("ShortUrl");
        if (shortUrl == null) {
            this.finish();
            return;
        }

        // The layout is inflated only after the null check, so an activity that is finishing never
        // builds its views.
        this.setContentView(R.layout.activity_qr_code);
        ((ImageView)this.findViewById(R.id.iv_qr_code_full)).setImageBitmap(UrlUtils.Companion.generateQrCode(shortUrl));
        ((TextView)this.findViewById(R.id.tv_qr_short_url)).setText(shortUrl);
    }
}
