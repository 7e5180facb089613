package com.talredor.urlshortner

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import com.talredor.urlshortner.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Lets an app of the given package answer [intent] (e.g. a mail app for mailto:, a browser for a link). */
fun registerHandler(intent: Intent, pkg: String = "mail.app") {
    val app = RuntimeEnvironment.getApplication()
    val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } }
    shadowOf(app.packageManager).addResolveInfoForIntent(intent, info)
}

fun registerMailApp() = registerHandler(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))

/** A fresh home screen, started as Android starts it. */
fun startMain(): ActivityController<MainActivity> {
    resetAppState()
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/** The toolbar's options menu as the app filled it. */
fun MainActivity.toolbarMenu() = findViewById<Toolbar>(R.id.action_toolbar).menu
