package com.talredor.urlshortner.dialog;

import android.content.Context;
import android.widget.Toast;

import com.talredor.urlshortner.R;
import com.talredor.urlshortner.util.UrlUtils;

import d.d.a.g_2;

import f.y.d.i_2;
import f.y.d.r;

public final class RatingDialogs {
    public static final RatingDialogs.Companion companion = new RatingDialogs.Companion(null);

    public static final class Companion {
        public final g_2 createRatingDialogByFlag(Context context, boolean rateApp) {
            i_2.b(context, "context");
            // Only 10 or 1 reach createRatingDialog from this path.
            return this.createRatingDialog(context, rateApp ? 10 : 1);
        }

        public final g_2 createRatingDialog(Context context, int stars) {
            i_2.b(context, "context");
            // Holds the last chosen rating so the feedback listener can report it.
            r rating = new r();
            // Starts at 0.0, so feedback sent before any rating change reports "Rating: 0.0".
            rating.e = 0.0F;
            g_2.c_2 managerProvider = new g_2.c_2(context);
            managerProvider.a(context.getDrawable(R.mipmap.ic_launcher_foreground));
            managerProvider.e(stars);
            float threshold = 4.0F;
            managerProvider.a(threshold);
            managerProvider.d(context.getString(R.string.rate_app));
            managerProvider.c(context.getString(R.string.rate_later));
            managerProvider.a(context.getString(R.string.rate_never));
            managerProvider.b(R.color.white);
            managerProvider.a(R.color.purpleDark);
            managerProvider.d(R.color.purpleDark);
            managerProvider.c(R.color.purpleDark);
            // Built from the runtime package name, so the link follows the installed package. For
            // example, com.talredor.urlshortner gives id=com.talredor.urlshortner.
            managerProvider.b("http://play.google.com/store/apps/details?id=" + context.getPackageName());
            // Both listeners get the same holder. This one writes it and the feedback listener
            // reads it.
            managerProvider.a(new RatingDialogs.Companion.RatingChangedListener(rating, context));
            managerProvider.a(new RatingDialogs.Companion.FeedbackListener(context, rating));
            g_2 dialog = managerProvider.a();
            i_2.a(dialog, "RatingDialog.Builder(con\u2026\n                .build()");
            return dialog;
        }

        private Companion() {
        }

        /**
         * The parameter is never read. This constructor only exposes the private one.
         */
        public Companion(f.y.d.g_2 marker) {
            this();
        }

        static final class FeedbackListener implements g_2.c_2.a {
            final Context $context;
            final r $rating;

            @Override
            public final void a(String feedback) {
                UrlUtils.Companion c = UrlUtils.Companion;
                Context context = this.$context;
                // 1 is Toast.LENGTH_LONG.
                Toast.makeText(context, context.getString(R.string.send_feedback), 1).show();
                StringBuilder message = new StringBuilder();
                // Example: feedback "Crashes" with rating 4 gives "Crashes", a blank line, then
                // "Rating: 4.0".
                message.append(feedback).append("\n\nRating: ").append(this.$rating.e);
                c.sendFeedback(this.$context, message.toString());
            }

            FeedbackListener(Context context, r rating) {
                this.$context = context;
                this.$rating = rating;
            }
        }

        static final class RatingChangedListener implements g_2.c_2.b_2 {
            final r $rating;
            final Context $context;

            @Override
            public final void a(float ratingValue, boolean thanksToast) {
                // Stored before the toast, so later feedback reports this value.
                this.$rating.e = ratingValue;
                if (thanksToast) {
                    Toast.makeText(this.$context, this.$context.getString(R.string.rateUs), 1).show();
                }
            }

            RatingChangedListener(r rating, Context context) {
                this.$rating = rating;
                this.$context = context;
            }
        }
    }
}
