package com.talredor.urlshortner.dialog;

import android.content.Context;
import android.widget.Toast;

import com.talredor.urlshortner.R;
import com.talredor.urlshortner.util.UrlUtils;

import com.codemybrainsout.ratingdialog.RatingDialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class RatingDialogs {
    public static final RatingDialogs.Companion companion = new RatingDialogs.Companion(null);

    public static final class Companion {
        public final RatingDialog createRatingDialogByFlag(Context context, boolean rateApp) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Only 10 or 1 reach createRatingDialog from this path.
            return this.createRatingDialog(context, rateApp ? 10 : 1);
        }

        public final RatingDialog createRatingDialog(Context context, int stars) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Holds the last chosen rating so the feedback listener can report it.
            Ref.FloatRef rating = new Ref.FloatRef();
            // Starts at 0.0, so feedback sent before any rating change reports "Rating: 0.0".
            rating.element = 0.0F;
            RatingDialog.Builder managerProvider = new RatingDialog.Builder(context);
            managerProvider.icon(context.getDrawable(R.mipmap.ic_launcher_foreground));
            managerProvider.session(stars);
            float threshold = 4.0F;
            managerProvider.threshold(threshold);
            managerProvider.title(context.getString(R.string.rate_app));
            managerProvider.positiveButtonText(context.getString(R.string.rate_later));
            managerProvider.negativeButtonText(context.getString(R.string.rate_never));
            managerProvider.positiveButtonTextColor(R.color.white);
            managerProvider.positiveButtonBackgroundColor(R.color.purpleDark);
            managerProvider.negativeButtonTextColor(R.color.purpleDark);
            managerProvider.ratingBarColor(R.color.purpleDark);
            // Built from the runtime package name, so the link follows the installed package. For
            // example, com.talredor.urlshortner gives id=com.talredor.urlshortner.
            managerProvider.playstoreUrl("http://play.google.com/store/apps/details?id=" + context.getPackageName());
            // Both listeners get the same holder. This one writes it and the feedback listener
            // reads it.
            managerProvider.onRatingChanged(new RatingDialogs.Companion.RatingChangedListener(rating, context));
            managerProvider.onRatingBarFormSumbit(new RatingDialogs.Companion.FeedbackListener(context, rating));
            RatingDialog dialog = managerProvider.build();
            Intrinsics.checkNotNullExpressionValue(dialog, "RatingDialog.Builder(con\u2026\n                .build()");
            return dialog;
        }

        private Companion() {
        }

        /**
         * The parameter is never read. This constructor only exposes the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        static final class FeedbackListener implements RatingDialog.Builder.RatingDialogFormListener {
            final Context $context;
            final Ref.FloatRef $rating;

            @Override
            public final void onFormSubmitted(String feedback) {
                UrlUtils.Companion c = UrlUtils.Companion;
                Context context = this.$context;
                Toast.makeText(context, context.getString(R.string.send_feedback), Toast.LENGTH_LONG).show();
                StringBuilder message = new StringBuilder();
                // Example: feedback "Crashes" with rating 4 gives "Crashes", a blank line, then
                // "Rating: 4.0".
                message.append(feedback).append("\n\nRating: ").append(this.$rating.element);
                c.sendFeedback(this.$context, message.toString());
            }

            FeedbackListener(Context context, Ref.FloatRef rating) {
                this.$context = context;
                this.$rating = rating;
            }
        }

        static final class RatingChangedListener implements RatingDialog.Builder.RatingDialogListener {
            final Ref.FloatRef $rating;
            final Context $context;

            @Override
            public final void onRatingSelected(float ratingValue, boolean thanksToast) {
                // Stored before the toast, so later feedback reports this value.
                this.$rating.element = ratingValue;
                if (thanksToast) {
                    Toast.makeText(this.$context, this.$context.getString(R.string.rateUs), Toast.LENGTH_LONG).show();
                }
            }

            RatingChangedListener(Ref.FloatRef rating, Context context) {
                this.$rating = rating;
                this.$context = context;
            }
        }
    }
}
