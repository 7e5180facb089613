/*
 * Helpers shared by the shorten tests. They start MainActivity, pick a provider and type a URL,
 * and read stored rows. They also follow a short URL's redirect once, cut the network, and click a
 * view to read the toast it causes.
 */
package com.talredor.urlshortner.shorten

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.talredor.urlshortner.R
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.offMain
import com.talredor.urlshortner.resetAppState
import com.talredor.urlshortner.startShortenerServer
import com.talredor.urlshortner.urlDao
import com.talredor.urlshortner.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** resetAppState(), then starts the stand-in server. */
fun freshApp() {
    resetAppState()
    startShortenerServer()
}

fun home(intent: Intent = Intent()): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

/**
 * The tests use a null result to show that no row was stored under the id.
 */
fun storedUrl(id: Int): ShortUrl? = offMain { urlDao().getById(id) }

/** Where the stand-in server redirects http://[shortUrl] to. */
fun resolve(shortUrl: String): String? {
    val connection = URL("http://$shortUrl").openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    return connection.getHeaderField("Location").also { connection.disconnect() }
}

fun MainActivity.field(): EditText = findViewById(R.id.et_long_url)

/** Picks the provider at [position] and types [url] on the first tab; returns the create button. */
fun MainActivity.fill(position: Int, url: String): View {
    pickProvider(findViewById(R.id.spinner_provider), position)
    field().setText(url)
    return findViewById(R.id.btn_create_new)
}

fun pickProvider(spinner: Spinner, position: Int) {
    // setSelection needs the provider list in the adapter; waiting for all five entries keeps the
    // selection from landing on a position that is not there yet.
    waitUntil("providers") { (spinner.adapter?.count ?: 0) == 5 }
    spinner.setSelection(position)
}

fun noNetwork() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
    .setActiveNetworkInfo(null)

/** Clicks [view] and returns the text of the toast that follows. */
fun clickForToast(view: View): String {
    // Counting before the click keeps an earlier toast from being taken for this one.
    val shown = ShadowToast.shownToastCount()
    view.performClick()
    waitUntil("toast") { ShadowToast.shownToastCount() > shown }
    return ShadowToast.getTextOfLatestToast()
}
