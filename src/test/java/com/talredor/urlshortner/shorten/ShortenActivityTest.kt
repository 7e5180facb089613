/*
 * Sends text to ShortenActivity as ACTION_PROCESS_TEXT and checks what comes back. A URL returns
 * shortened, and is also copied to the clipboard when the text is read-only. Text that is not a
 * URL or cannot be shortened gives a toast and a cancelled result.
 */
package com.talredor.urlshortner.shorten

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import com.talredor.urlshortner.R
import com.talredor.urlshortner.activities.ShortenActivity
import com.talredor.urlshortner.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShortenActivityTest {
    @Before
    fun setUp() {
        freshApp()
    }

    private fun process(text: String, readOnly: Boolean = false): ShortenActivity {
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, text)
            .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, readOnly)
        val activity = Robolectric.buildActivity(ShortenActivity::class.java, intent).setup().get()
        // The activity shortens and then finishes itself; idling the main looper afterwards runs
        // work it posted, such as toasts, before the assertions.
        waitUntil("finish") { activity.isFinishing }
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun clip(activity: Activity) = activity.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString()

    // Job 18: a selected URL comes back shortened (and copied when read-only); other text: toast and finish.
    @Test
    fun processTextReturnsShortUrl() {
        val editable = process("https://example.com/sel")
        // With editable text the result carries the short URL in EXTRA_PROCESS_TEXT, to replace
        // the selection.
        val short = shadowOf(editable).resultIntent.getStringExtra(Intent.EXTRA_PROCESS_TEXT)!!
        assertEquals("https://example.com/sel", resolve(short))
        // Checked before the read-only case, which fills the clipboard; in the other order this
        // would fail.
        assertNull(clip(editable))
        val readOnly = process("https://example.com/ro", readOnly = true)
        assertEquals(Activity.RESULT_OK, shadowOf(readOnly).resultCode)
        assertEquals(shadowOf(readOnly).resultIntent.getStringExtra(Intent.EXTRA_PROCESS_TEXT), clip(readOnly))
        val words = process("just words")
        assertEquals(words.getString(R.string.notUrl), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(words).resultCode)
    }

    @Test
    fun processTextReportsServiceRefusalAndMissingNetwork() {
        val refused = process("https://ex-.com")
        // Toast counts add up within one test, so the second case waits for the second toast.
        waitUntil("toast") { ShadowToast.shownToastCount() == 1 }
        assertEquals(refused.getString(R.string.try_afterSometime), ShadowToast.getTextOfLatestToast())
        noNetwork()
        val offline = process("https://example.com/n")
        waitUntil("toast") { ShadowToast.shownToastCount() == 2 }
        // The offline message here is internet_not_available, not the network_unavailable string
        // the main and bulk screens show.
        assertEquals(offline.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).resultCode)
    }
}
