/*
 * Runs ClipboardService against the shortening server started in setUp. The first test checks both
 * ways the service is started: by ClipBoardWorker and by the repeating alarm. It then walks the
 * notifications. Copied text raises a prompt. Shorten replaces the prompt with a success notice
 * whose content intent carries the new row's id. Copy from that notice raises no new prompt. It
 * also covers text that is not a URL, a second URL, and turning notifications off. The second test
 * checks that a clip without text is ignored and that the worker stops the service once background
 * clipping is off. Each step reads the single posted notification, so each action must replace the
 * one before it.
 */
package com.talredor.urlshortner.notification_handle

import android.app.AlarmManager
import android.content.ClipData
import android.net.Uri
import android.os.Looper
import com.talredor.urlshortner.R
import com.talredor.urlshortner.offMain
import com.talredor.urlshortner.resetAppState
import com.talredor.urlshortner.shorten.resolve
import com.talredor.urlshortner.startShortenerServer
import com.talredor.urlshortner.urlDao
import com.talredor.urlshortner.util.SettingsPrefs
import com.talredor.urlshortner.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClipboardServiceTest {
    /**
     * Compared with the component class name of the started and stopped services.
     */
    private val service = ClipboardService::class.java.name

    @Before
    fun setUp() {
        resetAppState()
        startShortenerServer()
    }

    /** Job 20: the watch starts the service, the alarm starts it again; copied text is shortened from the prompt,
     *  and the short URL that Copy puts on the clipboard prompts nothing. */
    @Test
    fun copiedUrlIsShortenedFromThePrompt() {
        ClipBoardWorker.checkClipBoard()
        assertEquals(service, shadowOf(app).nextStartedService.component!!.className)
        // After create and startCommand, an alarm is scheduled that the next lines read back and
        // fire.
        Robolectric.buildService(ClipboardService::class.java).create().startCommand(0, 1)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.intervalMs)
        // Delivers the alarm's saved intent straight to AlarmReceiver, which must start the
        // service again.
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        assertEquals(service, shadowOf(app).nextStartedService.component!!.className)

        copy(LONG_URL)
        val prompt = posted().single()
        assertEquals(app.getString(R.string.notif_shortenAsk) to LONG_URL, prompt.title() to prompt.text())
        assertEquals(listOf("Shorten", "Turn Off Notifications"), prompt.actions.map { it.title })
        val short = shortenFromPrompt()
        // The success notice's content intent carries the id of the row that the shortening
        // stored.
        val id = shadowOf(posted().single().contentIntent).savedIntent.getIntExtra("EXTRA_SHORT_URL_ID", -1)
        assertEquals(short, offMain { urlDao().getById(id) }.shortUrl)
        assertEquals(LONG_URL, resolve(short))
        posted().single().tap("Copy")
        // Idling lets the clipboard listener run. Afterwards the only notification is still the
        // success one, so the copied short URL raised no prompt.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(short, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.notif_url_success), posted().single().title())

        // Plain text still gets a prompt. It is refused only when Shorten is tapped, with an error
        // notification.
        copy("lunch at noon?")
        posted().single().tap("Shorten")
        waitUntil("error notification") { posted().single().title() == app.getString(R.string.notif_error) }
        assertEquals(app.getString(R.string.notUrl), posted().single().text())
        // A URL that differs only by a query parameter is shortened to a new link that resolves to
        // its own long URL.
        copy("$LONG_URL&page=2")
        assertEquals("$LONG_URL&page=2", resolve(shortenFromPrompt()))

        copy(LONG_URL)
        posted().single().tap("Turn Off Notifications")
        // Turning notifications off clears background clipping and removes the prompt.
        waitUntil("turned off") { !SettingsPrefs.INSTANCE.isBackgroundClipping }
        assertTrue(posted().isEmpty())
    }

    /** Taps Shorten on the prompt and returns the short URL that the "URL shortened" notification shows. */
    private fun shortenFromPrompt(): String {
        posted().single().tap("Shorten")
        waitUntil("success notification") { posted().single().title() == app.getString(R.string.notif_url_success) }
        return posted().single().text()!!
    }

    /** A clip without text prompts nothing; with background clipping off the watch stops the service. */
    @Test
    fun clipWithoutTextIsIgnoredAndWatchStops() {
        Robolectric.buildService(ClipboardService::class.java).create()
        // A URI clip has no text, so after idling nothing is posted.
        clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://media/external/images/1")))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(posted().isEmpty())
        // With clipping off, the worker stops the service instead of starting it.
        SettingsPrefs.INSTANCE.setBackgroundClipping(false)
        ClipBoardWorker.checkClipBoard()
        assertEquals(service, shadowOf(app).nextStoppedService.component!!.className)
    }
}
