/*
 * Builds Android intents for sharing the app, a QR image or a shortened link, and opens the app's
 * store page. createShortUrlShareIntent reads SettingsPrefs to decide whether the shared link
 * carries its scheme.
 */
package com.talredor.urlshortner.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.talredor.urlshortner.db.entity.ShortUrl;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ShareIntents {
    public static final ShareIntents INSTANCE = new ShareIntents();

    private ShareIntents() {
    }

    public final Intent createShareIntent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = new Intent(Intent.ACTION_SEND);
        // No chooser wraps this intent, unlike createShortUrlShareIntent, so the caller decides
        // how to start it.
        intent.putExtra(Intent.EXTRA_TEXT, "Hey check out this cool app at: \nhttp://play.google.com/store/apps/details?id=" + context.getPackageName() + " \nYou can create and manage short links easily");
        intent.setType("text/plain");
        return intent;
    }

    public final Intent createQrShareIntent(Context context, Bitmap qrBitmap) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(qrBitmap, "qrBitmap");
        // Saves the bitmap to the cache first, then wraps whatever that returns in a share intent.
        return UrlUtils.Companion.createShareIntent(UrlUtils.Companion.saveImageToCache(context, qrBitmap));
    }

    public static void openPlayStore$default(ShareIntents shareIntents, Context context, String str, int i, Object obj) {
        // Bit 2 of the mask marks packageName as omitted, so the caller's own package page is
        // opened.
        if ((i & 2) != 0) {
            str = context.getPackageName();
            Intrinsics.checkNotNullExpressionValue(str, "context.packageName");
        }
        shareIntents.openPlayStore(context, str);
    }

    public final void openPlayStore(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // When no market handler exists, falls back to the web store page. This fallback sets
            // no flags, and if it also finds no activity the exception propagates.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public final Intent createShortUrlShareIntent(ShortUrl shortUrl) {
        Intrinsics.checkNotNullParameter(shortUrl, "shortUrl");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // trimMargin strips the indent through '|' and drops the blank last line, so the text is
        // the title, a newline, then the short link, with the scheme only when isProtocolShown is
        // true.
        shareIntent.putExtra(Intent.EXTRA_TEXT, StringsKt.trimMargin(shortUrl.getTitle() + "\n                    |" + (SettingsPrefs.INSTANCE.isProtocolShown() ? shortUrl.getShortUrlWithScheme() : shortUrl.getShortUrl()) + "\n                ", "|"));
        shareIntent.setType("text/plain");
        return Intent.createChooser(shareIntent, "Open with...");
    }
}
