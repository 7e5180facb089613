/*
 * Exercises the URL details dialog and UrlUtils.copyUrl. The first test opens MainActivity with a
 * stored row's id in EXTRA_SHORT_URL_ID, so the dialog appears during setup. It then clicks each
 * icon in turn and reads what that produced: the clipboard, the intent caught by the activity's
 * shadow, or the row as stored. The second test calls copyUrl and longUrlWithScheme directly on
 * ShortUrl values built in the test, and turns the remove-protocol preference off between calls.
 * resetAppState runs first, so ids and dialog counts start from an empty database.
 */
package com.talredor.urlshortner

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.activities.QrCodeActivity
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.util.SettingsPrefs
import com.talredor.urlshortner.util.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UrlDetailsDialogTest {
    @Before
    fun setUp() = resetAppState()

    // Job 10: the dialog opened for a stored id shows the URL and runs each of its actions.
    @Test
    fun detailsDialogShowsAndActsOnUrl() {
        val id = storeUrl("is.gd/abc")
        val intent = Intent(appContext(), MainActivity::class.java).putExtra("EXTRA_SHORT_URL_ID", id)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Opening the dialog from the intent extra adds one to the count, as it does from a search
        // suggestion or a list row.
        assertEquals(1, SettingsPrefs.INSTANCE.mainDialogCount)
        val dialog = ShadowDialog.getLatestDialog()
        fun text(view: Int) = dialog.findViewById<TextView>(view).text.toString()
        fun click(view: Int) = dialog.findViewById<View>(view).performClick()
        assertEquals(listOf("example.com/page", "is.gd/abc", "Example"),
            listOf(text(R.id.tv_long_url_dialog), text(R.id.tv_short_url_dialog), text(R.id.tv_title_dialog)))
        click(R.id.ivCopy)
        assertEquals("is.gd/abc", clipText())
        click(R.id.ivShare)
        // Share starts a chooser. The text is read from the intent wrapped in EXTRA_INTENT and is
        // the title, a newline, then the short URL.
        val shared = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Example\nis.gd/abc", shared.getStringExtra(Intent.EXTRA_TEXT))
        click(R.id.ivQrCode)
        val qr = shadowOf(main).nextStartedActivity
        assertEquals(QrCodeActivity::class.java.name, qr.component!!.className)
        assertEquals("is.gd/abc", qr.getStringExtra("ShortUrl"))
        click(R.id.ivPreviewIcon)
        val tab = shadowOf(main).nextStartedActivity
        assertEquals(Uri.parse("http://example.com/page"), tab.data)
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        click(R.id.iv_title_edit_dialog)
        val title = dialog.findViewById<EditText>(R.id.et_title_edit_dialog)
        assertEquals("Example", title.text.toString())
        // A title of only whitespace is refused with a toast, and the edit row stays open.
        title.setText("  ")
        click(R.id.iv_update_title)
        assertEquals("Enter Title", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_edit_title_dialog).visibility)
        // Surrounding spaces are trimmed before saving. The save does not show at once, so the
        // test polls the DAO through offMain.
        title.setText(" New title ")
        click(R.id.iv_update_title)
        waitUntil("title stored") { offMain { urlDao().getById(id) }.title == "New title" }
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_title_dialog).visibility)
        assertEquals("New title", text(R.id.tv_title_dialog))

        // Clicking the long URL copies it as stored, without a scheme.
        click(R.id.tv_long_url_dialog)
        assertEquals("example.com/page", clipText())
        // Background clipping is off right after the copy. It comes on again once one second of
        // posted work has run on the main looper.
        assertFalse(SettingsPrefs.INSTANCE.isBackgroundClipping)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(SettingsPrefs.INSTANCE.isBackgroundClipping)
    }

    // Rules: copy drops the protocol by default, else adds the provider's scheme once; long URLs get http://.
    @Test
    fun copyHonoursRemoveProtocolAndSchemes() {
        // The arguments are id, long URL, short URL, title, favourite, provider code, then two
        // numbers that storeUrl sets to 1.
        val isgd = ShortUrl(1, "example.com", "is.gd/abc", "", false, 1, 0, 0)
        // With the preference unset, the protocol is removed and the bare short URL is returned.
        assertEquals("is.gd/abc", UrlUtils.copyUrl(isgd, appContext()))
        PreferenceManager.getDefaultSharedPreferences(appContext()).edit().putBoolean("key_remove_protocol", false).commit()
        // With removal off, the scheme follows the provider: is.gd (1) gets https and bit.ly (3)
        // gets http. A short URL that already has a scheme is returned unchanged.
        assertEquals("https://is.gd/abc", UrlUtils.copyUrl(isgd, appContext()))
        assertEquals("http://bit.ly/x", UrlUtils.copyUrl(ShortUrl(2, "example.com", "bit.ly/x", "", false, 3, 0, 0), appContext()))
        assertEquals("https://tinyurl.com/y", UrlUtils.copyUrl(ShortUrl(3, "ftp://example.com", "https://tinyurl.com/y", "", false, 3, 0, 0), appContext()))
        // copyUrl also writes the clipboard, so the last call's result is what is left there.
        assertEquals("https://tinyurl.com/y", clipText())
        assertEquals("http://example.com", isgd.longUrlWithScheme)
        assertEquals("ftp://example.com", ShortUrl(3, "ftp://example.com", "x", "", false, 5, 0, 0).longUrlWithScheme)
    }
}
