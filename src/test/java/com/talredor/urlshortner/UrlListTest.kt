/*
 * Drives one row of the home screen's URL list. The row is stored after MainActivity is set up, so
 * the list must pick it up by itself. rows() waits for it, lays out the RecyclerView and returns
 * the holders whose views are clicked. Each more-menu action is reached through the latest
 * PopupMenu shadow and its click listener. Its effect is read from the dialog, the started intent,
 * the clipboard or the DAO. The second test compares interstitial loading before and after the
 * full-version flag is set.
 */
package com.talredor.urlshortner

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.activities.WebViewActivity
import com.talredor.urlshortner.dialog.QrCodeDialog
import com.talredor.urlshortner.fragments.UrlsFragment
import com.talredor.urlshortner.util.SettingsPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class UrlListTest {
    @Before
    fun setUp() = resetAppState()

    /**
     * Builds a new MainActivity through the whole lifecycle. The ad test calls it twice, so each
     * call reads the flag again.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // Job 6: tap, star, thumbnail and every more-menu action of a listed row.
    @Test
    fun rowActions() {
        val main = home()
        val id = storeUrl("is.gd/abc")
        // requireView throws if the fragment's view has not been created.
        val list = main.supportFragmentManager.fragments.first { it is UrlsFragment }.requireView()
            .findViewById<RecyclerView>(R.id.rv_all_urls)
        val row = list.rows(1)[0]
        row.cardView.performClick()
        assertEquals("is.gd/abc", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_short_url_dialog).text.toString())
        assertEquals(1, SettingsPrefs.INSTANCE.mainDialogCount)
        // The star is saved out of step with the click, so the test polls until the stored false
        // becomes true.
        row.favouriteView.performClick()
        waitUntil("favourite saved") { offMain { urlDao().getById(id) }.isFavorite }
        row.thumbnailView.performClick()
        val qr = ShadowDialog.getLatestDialog()
        assertTrue(qr is QrCodeDialog)

        // Each call reopens the menu from the same holder, so every action works on the one stored
        // row.
        fun menu(item: Int) {
            row.moreView.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        }
        menu(R.id.tool_analytics)
        val stats = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, stats.component!!.className)
        // For is.gd, the path after the host becomes the url parameter: "is.gd/abc" gives
        // stats.php?url=abc.
        assertEquals("https://is.gd/stats.php?url=abc", stats.getStringExtra("KEY_WEB_URL"))
        val page = Robolectric.buildActivity(WebViewActivity::class.java, stats).setup().get()
        assertEquals("https://is.gd/stats.php?url=abc", shadowOf(page.findViewById<WebView>(R.id.web_view_stats)).lastLoadedUrl)
        menu(R.id.tool_copy)
        assertEquals("is.gd/abc", clipText())
        menu(R.id.tool_share)
        val shared = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Example\nis.gd/abc", shared.getStringExtra(Intent.EXTRA_TEXT))
        menu(R.id.tool_qr_code)
        assertTrue(ShadowDialog.getLatestDialog() is QrCodeDialog)
        // The second QR dialog is a new instance, not the one opened from the thumbnail.
        assertNotSame(qr, ShadowDialog.getLatestDialog())
        menu(R.id.tool_delete)
        // Waits for the list to empty before checking that the DAO returns null for the deleted
        // id.
        list.rows(0)
        assertNull(offMain { urlDao().getById(id) })
    }

    // Rule: no interstitial is loaded once the full version is unlocked.
    @Test
    fun fullVersionLoadsNoInterstitial() {
        // Before unlocking, building the activity leaves an interstitial in place.
        assertNotNull(MainActivity.getInterstitialAd(home()))
        SettingsPrefs.INSTANCE.setFullVersionUnlocked(true)
        assertNull(MainActivity.getInterstitialAd(home()))
    }
}
