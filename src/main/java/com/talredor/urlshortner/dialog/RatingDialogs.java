/*
 * Builds the app's rating dialog with the RatingDialog library, using the app's icon, strings and
 * colors. Two listeners share one FloatRef. RatingChangedListener stores each rating the user
 * picks and may show a thank-you toast. FeedbackListener later reads that value and appends it to
 * the feedback text it sends through UrlUtils.sendFeedback. Callers reach the builder methods
 * through the static companion field.
 */
package com.talredor.urlshortner.dialog;

import android.content.Context;
import android.widget.Toast;

import com.talredor.urlshortner.R;
import com.talredor.urlshortner.util.UrlUtils;

import com.codemybrainsout.ratingdialog.RatingDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class RatingDialogs {
    public static final RatingDialogs.Companion companion = new RatingDialogs.Companion();

    public static final class Companion {
        public final RatingDialog createRatingDialogByFlag(Context context, boolean rateApp) {
            Intrinsics.checkNotNullParameter(context, "context");
            // True passes 10 and false passes 1 to createRatingDialog, where the value becomes the
            // builder's session setting.
            return this.createRatingDialog(context, rateApp ? 10 : 1);
        }

        public final RatingDialog createRatingDialog(Context context, int stars) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Holds the last chosen rating so the feedback listener can report it.
            Ref.FloatRef rating = new Ref.FloatRef();
            // Starts at 0.0, so a report built before onRatingSelected has run carries 0.0.
            rating.element = 0.0F;
            RatingDialog.Builder builder = new RatingDialog.Builder(context);
            builder.icon(context.getDrawable(R.mipmap.ic_launcher_foreground));
            builder.session(stars);
            float threshold = 4.0F;
            builder.threshold(threshold);
            builder.title(context.getString(R.string.rate_app));
            builder.positiveButtonText(context.getString(R.string.rate_later));
            builder.negativeButtonText(context.getString(R.string.rate_never));
            // Color resource ids are passed here, not resolved color values.
            builder.positiveButtonTextColor(R.color.white);
            builder.positiveButtonBackgroundColor(R.color.purpleDark);
            builder.negativeButtonTextColor(R.color.purpleDark);
            builder.ratingBarColor(R.color.purpleDark);
            // Built from the runtime package name, so the link follows the installed package. For
            // example, com.talredor.urlshortner gives id=com.talredor.urlshortner.
            builder.playstoreUrl("http://play.google.com/store/apps/details?id=" + context.getPackageName());
            // Both listeners get the same FloatRef, which is how the rating chosen in one reaches
            // the other.
            builder.onRatingChanged(new RatingDialogs.Companion.RatingChangedListener(rating, context));
            builder.onRatingBarFormSumbit(new RatingDialogs.Companion.FeedbackListener(context, rating));
            return builder.build();
        }

        private Companion() {
        }

        static final class FeedbackListener implements RatingDialog.Builder.RatingDialogFormListener {
            final Context context;
            final Ref.FloatRef rating;

            @Override
            public final void onFormSubmitted(String feedback) {
                // The toast is shown before the feedback is handed to sendFeedback.
                Toast.makeText(context, context.getString(R.string.send_feedback), Toast.LENGTH_LONG).show();
                StringBuilder message = new StringBuilder();
                // For example, feedback "Too slow" with rating 2.0 gives "Too slow", a blank line,
                // then "Rating: 2.0".
                message.append(feedback).append("\n\nRating: ").append(this.rating.element);
                UrlUtils.Companion.sendFeedback(this.context, message.toString());
            }

            FeedbackListener(Context context, Ref.FloatRef rating) {
                this.context = context;
                this.rating = rating;
            }
        }

        static final class RatingChangedListener implements RatingDialog.Builder.RatingDialogListener {
            final Ref.FloatRef rating;
            final Context context;

            @Override
            public final void onRatingSelected(float ratingValue, boolean thanksToast) {
                // Each selection overwrites the shared value, so the last rating picked is the one
                // reported.
                this.rating.element = ratingValue;
                // The thank-you toast shows only when the library passes true.
                if (thanksToast) {
                    Toast.makeText(this.context, this.context.getString(R.string.rateUs), Toast.LENGTH_LONG).show();
                }
            }

            RatingChangedListener(Ref.FloatRef rating, Context context) {
                this.rating = rating;
                this.context = context;
            }
        }
    }
}
