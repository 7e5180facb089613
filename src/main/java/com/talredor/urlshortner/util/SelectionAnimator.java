/*
 * Highlights one image in a row. The chosen image gets higher opacity and slides up while its
 * reflection fades in; every other image dims, drops back to zero offset and hides its reflection.
 */
package com.talredor.urlshortner.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.talredor.urlshortner.R;

import kotlin.jvm.internal.Intrinsics;

public final class SelectionAnimator {
    public static final void selectImage(int index, Context context, ImageView[] arrImage, ImageView[] arrRefImage) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrImage, "arrImage");
        Intrinsics.checkNotNullParameter(arrRefImage, "arrRefImage");
        int length = arrImage.length;
        // Each index i also reads arrRefImage, so that array must be at least as long as arrImage;
        // an index outside the range leaves every image dimmed.
        for (int i = 0; i < length; i++) {
            arrImage[i].setAlpha(index == i ? 0.8f : 0.2f);
            ViewPropertyAnimatorCompat imgAnim = ViewCompat.animate(arrImage[i]);
            // The lift is the fab_elevation dimension truncated to whole pixels and then negated,
            // so 6.5 px becomes -6.
            imgAnim.translationY(index == i ? (float) (-((int) context.getResources().getDimension(R.dimen.fab_elevation))) : 0.0f);
            imgAnim.setDuration(200L);
            imgAnim.start();
            ViewPropertyAnimatorCompat imgReflectionAnim = ViewCompat.animate(arrRefImage[i]);
            imgReflectionAnim.alpha(index == i ? 0.15f : 0.0f);
            imgReflectionAnim.setDuration(200L);
            imgReflectionAnim.start();
        }
    }
}
