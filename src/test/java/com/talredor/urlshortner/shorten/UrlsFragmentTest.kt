/*
 * Tests the first tab of MainActivity and the Providers calls behind it. It covers creating a
 * short URL with each provider and each within-app action, the page title stored with a row, and
 * error toasts by cause. It also covers the paste icon and the intent extras MainActivity reads on
 * start. Rows are read back through the DAO, and each stored short URL is resolved to check that
 * it leads back to its long URL.
 */
package com.talredor.urlshortner.shorten

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.talredor.urlshortner.ApiException
import com.talredor.urlshortner.BitlyUserDetails
import com.talredor.urlshortner.R
import com.talredor.urlshortner.ShortenerException
import com.talredor.urlshortner.appContext
import com.talredor.urlshortner.db.AppDatabase
import com.talredor.urlshortner.db.AppRepository
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.dialog.UrlDetailsDialog
import com.talredor.urlshortner.models.Providers
import com.talredor.urlshortner.offMain
import com.talredor.urlshortner.urlDao
import com.talredor.urlshortner.util.SettingsPrefs
import com.talredor.urlshortner.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UrlsFragmentTest {
    @Before
    fun setUp() {
        freshApp()
    }

    private fun shortText(dialog: android.app.Dialog) = dialog.findViewById<TextView>(R.id.tv_short_url_dialog).text.toString()

    // Job 3: each spinner provider stores a short URL its server resolves (is.gd's typed without a scheme); each within-app action runs.
    @Test
    fun createButtonStoresUrlOfSpinnerProviderAndRunsWithinAppAction() {
        val main = home()
        val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        val actions = listOf(R.string.value_show_dialog, R.string.value_show_notification, R.string.value_copytoclipboard, R.string.value_do_nothing)
        // Spinner positions 0, 1, 3 and 4 are used, skipping 2, which needs the Bitly login.
        // Iteration i also sets the within-app action to actions[i], so the dialog, notification,
        // clipboard and do-nothing cases each run once.
        listOf(0, 1, 3, 4).forEachIndexed { i, position ->
            PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(main.getString(R.string.key_shortener_withinapp), main.getString(actions[i])).commit()
            main.findViewById<CheckBox>(R.id.cb_favourite).isChecked = i == 0
            val long = if (i == 0) "www.example.com/page0" else "https://example.com/page$i"
            main.fill(position, long).performClick()
            // An emptied field marks the creation as finished.
            waitUntil("url $i") { main.field().text.isEmpty() }
            // Rows are created in order, so iteration i reads id i + 1 and expects provider
            // position + 1; position 3, for example, gives provider 4.
            val row = storedUrl(i + 1)!!
            assertEquals(listOf(position + 1, i == 0, long), listOf(row.provider, row.isFavorite, row.longUrl))
            assertEquals(if (i == 0) "http://$long" else long, resolve(row.shortUrl))
            when (i) {
                0 -> assertEquals(row.shortUrl, shortText(ShadowDialog.getLatestDialog()))
                1 -> assertEquals(row.shortUrl, notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
                2 -> assertEquals(row.shortUrl, clipboard.primaryClip!!.getItemAt(0).text.toString())
            }
        }
        // After the loop only one dialog and one notification have been shown, and the clipboard
        // still holds row 3's short URL because the do-nothing run left it alone.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is UrlDetailsDialog })
        assertEquals(1, notifications.allNotifications.size)
        assertEquals(storedUrl(3)!!.shortUrl, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(4, SettingsPrefs.INSTANCE.shortedUrlCount)
        waitUntil("list") { main.findViewById<RecyclerView>(R.id.rv_all_urls).adapter?.itemCount == 4 }
        // A stored row takes its page's <title>: the stand-in's statistics page has one.
        val first = storedUrl(1)!!.shortUrl
        main.fill(0, "https://is.gd/stats.php?url=" + first.substringAfter('/')).performClick()
        waitUntil("page title") { storedUrl(5)?.title == "Statistics for $first" }
    }

    // A row changed while its page title is being fetched keeps the change when the title comes (page on another loopback address).
    @Test
    fun pageTitleKeepsChangesMadeWhileItIsFetched() {
        // asked signals that the title request reached the page server; answer holds that request
        // open until the test has changed the row.
        val asked = CountDownLatch(1)
        val answer = CountDownLatch(1)
        val page = HttpServer.create(InetSocketAddress("127.0.0.2", 80), 0)
        page.createContext("/") { ex ->
            asked.countDown()
            answer.await()
            val body = "<title>Late title</title>".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        page.start()
        val row = offMain { AppRepository(appContext()).addUrl("http://127.0.0.2/page", false, 1) }
        assertTrue(asked.await(15, TimeUnit.SECONDS))
        // The favourite flag is set while the title fetch is blocked; once answer is released, the
        // title write must keep it, as the final assertion checks.
        offMain { urlDao().update(row.apply { isFavorite = true }) }
        answer.countDown()
        waitUntil("page title") { storedUrl(row.id)?.title == "Late title" }
        page.stop(0)
        assertTrue(storedUrl(row.id)!!.isFavorite)
    }

    // Failures: empty field, service refusal, made-up Bitly token, no network; nothing stored or counted.
    @Test
    fun createReportsErrorsByTypeAndCountsOnlySuccess() {
        val main = home()
        assertEquals(main.getString(R.string.notUrl), clickForToast(main.fill(0, "")))
        assertEquals(main.getString(R.string.try_afterSometime), clickForToast(main.fill(0, "https://ex-.com")))
        // A granted token keeps position 2 from opening the login activity, so the made-up token
        // reaches the Bitly call and is refused.
        BitlyUserDetails.INSTANCE.setTokenGranted(true)
        BitlyUserDetails.INSTANCE.setAuthToken("made-up-token")
        assertEquals(main.getString(R.string.try_afterSometime), clickForToast(main.fill(2, "https://example.com/b")))
        noNetwork()
        assertEquals(main.getString(R.string.network_unavailable), clickForToast(main.fill(0, "https://example.com/n")))
        // None of the four attempts stored a row or raised the shortened count.
        assertNull(storedUrl(1))
        assertEquals(0, SettingsPrefs.INSTANCE.shortedUrlCount)
    }

    @Test
    fun shortenUrlThrowsByTypeAndProtocolFollowsProvider() {
        // The two checks before noNetwork run with the network on, so their exceptions come from
        // the URL and the provider id alone.
        assertThrows(ApiException::class.java) { Providers.shortenUrl("not a url", 1) }
        assertEquals("Invalid Provider Id", assertThrows(Exception::class.java) { Providers.shortenUrl("https://example.com", 6) }.message)
        noNetwork()
        assertThrows(ShortenerException::class.java) { Providers.shortenUrl("https://example.com", 1) }
        assertEquals(listOf("https", "https", "http", "https", "https", "http"), (1..6).map { Providers.getProtocol(it) })
    }

    // Job 4: a copied URL fills the field; other text gives the "not a URL" toast.
    @Test
    fun pasteIconTakesOnlyUrlsFromClipboard() {
        val main = home()
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        val paste = main.findViewById<View>(R.id.iv_paste_cb)
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "https://example.com/copied"))
        paste.performClick()
        assertEquals("https://example.com/copied", main.field().text.toString())
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "just words"))
        assertEquals(main.getString(R.string.copiedTextNotUrl), clickForToast(paste))
        assertEquals("https://example.com/copied", main.field().text.toString())
    }

    // Job 19: long or shared URL pre-fills the field, other shared text is refused, a short URL id opens its details.
    @Test
    fun mainActivityExtrasFillFieldOrOpenDetails() {
        // Both the app's own EXTRA_LONG_URL and the shared EXTRA_TEXT pre-fill the field when they
        // hold a URL.
        for (key in listOf("EXTRA_LONG_URL", Intent.EXTRA_TEXT)) {
            assertEquals("https://example.com/x", home(Intent().putExtra(key, "https://example.com/x")).field().text.toString())
        }
        val shared = home(Intent().putExtra(Intent.EXTRA_TEXT, "just words"))
        assertEquals("", shared.field().text.toString())
        // The toast comes during activity setup, so no click is needed before reading it.
        assertEquals(shared.getString(R.string.notUrl), ShadowToast.getTextOfLatestToast())
        val dao = AppDatabase.getInstance(shared).urlDao()
        // The row is inserted straight through the DAO, and the id it returns is converted with
        // toInt for the extra.
        val id = offMain { dao.insert(ShortUrl(0, "https://example.com/d", "is.gd/abcdef", "", false, 1, 0L, 0L)) }
        home(Intent().putExtra("EXTRA_SHORT_URL_ID", id.toInt()))
        assertEquals("is.gd/abcdef", shortText(ShadowDialog.getLatestDialog()))
    }
}
