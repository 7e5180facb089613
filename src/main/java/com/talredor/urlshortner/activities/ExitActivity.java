/*
 * Exit screen that applies the UrlUtils theme and fills a text view with a five-item feature list
 * whose titles are bold. Both download buttons send the user to a store listing through
 * ShareIntents.openPlayStore. Back press simply finishes the activity.
 */
package com.talredor.urlshortner.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talredor.urlshortner.R;
import com.talredor.urlshortner.ViewIds;
import com.talredor.urlshortner.util.ShareIntents;
import com.talredor.urlshortner.util.UrlUtils;

import java.util.HashMap;

public final class ExitActivity extends AppCompatActivity {
    /**
     * Lazily created map from view id to View, filled only by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Looks a view up with findViewById once and caches it; a null result is looked up again on
     * the next call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UrlUtils.Companion companion = UrlUtils.Companion;
        this.setTheme(companion.getThemeForActivity(this));
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_exit);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        // The start offset is taken before appending, so the span covers exactly the title line.
        // For the first title the span runs from 0 to 28, the length of the title and its newline.
        int start = builder.length();
        builder.append("1. Recover Deleted Messages\n");
        // INCLUSIVE_EXCLUSIVE means text later appended right after the span end is not bold, so
        // the description that follows stays plain.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append("Lets you recovers all deleted messages.\n");
        // A new StyleSpan is needed for each title, because setting the same span object again
        // would move it rather than add a second bold range.
        span = new StyleSpan(Typeface.BOLD);
        start = builder.length();
        builder.append("2. Recover all attachments\n");
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append("Recover all sorts of deleted pics, videos etc.\n");
        span = new StyleSpan(Typeface.BOLD);
        start = builder.length();
        builder.append("3. Storage Cleaner\n");
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append("Clean old media to save storage.\n");
        span = new StyleSpan(Typeface.BOLD);
        start = builder.length();
        builder.append("4. Status Saver\n");
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append("Download any friend's status with one tap, save/share it on your device.\n");
        span = new StyleSpan(Typeface.BOLD);
        start = builder.length();
        builder.append("5. Direct Message\n");
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append("Send messages to any numbers those are not saved in your contacts.");
        // An immutable copy of the builder is what the TextView receives.
        SpannedString features = new SpannedString(builder);
        TextView featuresView = (TextView)this.findCachedView(ViewIds.tvFeatures);
        featuresView.setText(features);
        // One listener is shared by both buttons, so the top and bottom buttons open the same
        // package's listing.
        View.OnClickListener downloadListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ShareIntents.INSTANCE.openPlayStore(ExitActivity.this, "com.talredor.iquitos.mainapp");
            }
        };
        this.findCachedView(ViewIds.btnDownloadTop).setOnClickListener(downloadListener);
        this.findCachedView(ViewIds.btnDownloadBottom).setOnClickListener(downloadListener);
    }
}
