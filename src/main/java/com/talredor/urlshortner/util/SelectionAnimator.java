package com.talredor.urlshortner.util;

import android.content.Context;
import android.widget.ImageView;

import c.h.l.t;
import c.h.l.x;

import com.talredor.urlshortner.R;

import f.y.d.i_2;

public final class SelectionAnimator {
    /**
     * Only arrImage[index] gets the highlighted values. arrRefImage must be at least as long as
     * arrImage, or the loop throws. An index outside the array leaves every image dimmed.
     */
    public static final void selectImage(int index, Context context, ImageView[] arrImage, ImageView[] arrRefImage) {
        i_2.b(context, "context");
        i_2.b(arrImage, "arrImage");
        i_2.b(arrRefImage, "arrRefImage");
        int length = arrImage.length;
        for (int i = 0; i < length; i++) {
            arrImage[i].setAlpha(index == i ? 0.8f : 0.2f);
            x imgAnim = t.a(arrImage[i]);
            imgAnim.b(index == i ? (float) (-((int) context.getResources().getDimension(R.dimen.fab_elevation))) : 0.0f);
            imgAnim.a(200L);
            imgAnim.c();
            x imgReflectionAnim = t.a(arrRefImage[i]);
            imgReflectionAnim.a(index == i ? 0.15f : 0.0f);
            imgReflectionAnim.a(200L);
            imgReflectionAnim.c();
        }
    }
}
