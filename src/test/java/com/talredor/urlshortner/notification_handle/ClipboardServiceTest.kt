package com.talredor.urlshortner.notification_handle

import android.app.AlarmManager
import android.content.ClipData
import android.net.Uri
import android.os.Looper
import com.talredor.urlshortner.clipText
import com.talredor.urlshortner.resetAppState
import com.talredor.urlshortner.startShortenerServer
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
    private val service = ClipboardService::class.java.name

    @Before
    fun setUp() {
        resetAppState()
        startShortenerServer()
    }

    /** Job 20: the watch starts the service, the alarm starts it again; a copied URL is shortened from the prompt. */
    @Test
    fun copiedUrlIsShortenedFromThePrompt() {
        ClipBoardWorker.checkClipBoard()
        assertEquals(service, shadowOf(app).nextStartedService.component!!.className)
        Robolectric.buildService(ClipboardService::class.java).create().startCommand(0, 1)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.intervalMs)
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        assertEquals(service, shadowOf(app).nextStartedService.component!!.className)

        copy(LONG_URL)
        val prompt = posted().single()
        assertEquals("Shorten Copied URL?" to LONG_URL, prompt.title() to prompt.text())
        prompt.tap("Shorten")
        waitUntil("share notification") { posted().single().title() == "Short URL copied to clipboard" }
        val short = clipText()!!
        assertTrue(short, short.startsWith("is.gd/"))
        assertEquals(short, posted().single().text())
        copy(short)
        assertEquals("Short URL copied to clipboard", posted().single().title())
    }

    /** A clip without text prompts nothing; with background clipping off the watch stops the service. */
    @Test
    fun clipWithoutTextIsIgnoredAndWatchStops() {
        Robolectric.buildService(ClipboardService::class.java).create()
        clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://media/external/images/1")))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(posted().isEmpty())
        SettingsPrefs.INSTANCE.setBackgroundClipping(false)
        ClipBoardWorker.checkClipBoard()
        assertEquals(service, shadowOf(app).nextStoppedService.component!!.className)
    }
}
