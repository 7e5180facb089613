/*
 * Drives UrlNotification on Robolectric. Each test posts the shorten prompt, taps its actions
 * through their pending intents, and polls the notification under that instance's id until its
 * title turns into the success or error string. setUp resets app state and starts the shortener
 * server before every test, and NotificationKit does the reading and tapping.
 */
package com.talredor.urlshortner.notification_handle

import android.net.ConnectivityManager
import android.preference.PreferenceManager
import com.talredor.urlshortner.BitlyUserDetails
import com.talredor.urlshortner.R
import com.talredor.urlshortner.clipText
import com.talredor.urlshortner.resetAppState
import com.talredor.urlshortner.startShortenerServer
import com.talredor.urlshortner.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UrlNotificationTest {
    /**
     * A getter, so the string is read from the application of the test that is running.
     */
    private val success get() = app.getString(R.string.notif_url_success)

    @Before
    fun setUp() {
        resetAppState()
        startShortenerServer()
    }

    /** Job 21: the prompt's Shorten posts the success notification, whose Copy copies (Turn Off: ClipboardServiceTest). */
    @Test
    fun promptShortensAndCopies() {
        val n = UrlNotification(app)
        n.showShortenPrompt(LONG_URL)
        assertEquals(app.getString(R.string.notif_shortenAsk), posted(n.notificationId).title())
        posted(n.notificationId).tap("Shorten")
        // The shortening finishes after the tap returns, so the title is polled rather than
        // asserted at once.
        waitUntil("success notification") { posted(n.notificationId).title() == success }
        val short = posted(n.notificationId).text()!!
        assertTrue(short, short.startsWith("is.gd/"))
        posted(n.notificationId).tap("Copy")
        waitUntil("copied") { clipText() == short }
    }

    /** A broadcast carrying another instance's notification id is ignored. */
    @Test
    fun otherInstancesShortenIsIgnored() {
        val a = UrlNotification(app).apply { showShortenPrompt(LONG_URL) }
        // The test needs a and b to carry different ids. This waits until the clock, masked to its
        // low 28 bits (0x10000005 gives 5), no longer equals a's id before b is created.
        waitUntil("a later id") { (System.currentTimeMillis() and 0xFFFFFFF).toInt() != a.notificationId }
        val b = UrlNotification(app).apply { showShortenPrompt(LONG_URL) }
        posted(b.notificationId).tap("Shorten")
        waitUntil("b shortened") { posted(b.notificationId).title() == success }
        assertEquals(app.getString(R.string.notif_shortenAsk), posted(a.notificationId).title())
    }

    /** The error text tells the cause (server refusal, no network; invalid URL: ClipboardServiceTest). */
    @Test
    fun errorNotificationTellsTheCause() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val n = UrlNotification(app)
        // Reuses n, so each prompt replaces the previous error under the same id before the tap.
        fun shortenFails(url: String, message: Int) {
            n.showShortenPrompt(url)
            posted(n.notificationId).tap("Shorten")
            waitUntil(url) { posted(n.notificationId).title() == app.getString(R.string.notif_error) }
            assertEquals(app.getString(message), posted(n.notificationId).text())
        }
        BitlyUserDetails.INSTANCE.setTokenGranted(true)
        BitlyUserDetails.INSTANCE.setAuthToken("revoked-token")
        // commit, not apply, writes the Bitly provider before the tap reads it; with a granted but
        // revoked token, the refusal gives try_afterSometime.
        prefs.edit().putString(app.getString(R.string.key_defaultprovider), app.getString(R.string.value_bitly)).commit()
        shortenFails(LONG_URL, R.string.try_afterSometime)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        shortenFails(LONG_URL, R.string.network_unavailable)
    }
}
