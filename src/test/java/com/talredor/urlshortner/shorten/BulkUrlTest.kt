/*
 * Tests the bulk tab of MainActivity. setUp opens it and picks spinner position 1, type fills one
 * row per URL and adds rows as needed, and clicking create either stores the batch or shows an
 * error toast. Rows are reached through the RecyclerView, which has to be laid out first.
 */
package com.talredor.urlshortner.shorten

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talredor.urlshortner.R
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BulkUrlTest {
    private lateinit var main: MainActivity
    private lateinit var rows: RecyclerView

    @Before
    fun setUp() {
        freshApp()
        main = home()
        main.findViewById<View>(R.id.home_classify_bulk).performClick()
        pickProvider(main.findViewById(R.id.bulk_spinner_provider), 1)
        rows = main.findViewById(R.id.rv_bulk_urls)
    }

    /**
     * Robolectric does not lay views out on its own, so the list is measured and laid out at 1000
     * by 1000 pixels to bind view holders. Without this, or for a row below that height,
     * findViewHolderForAdapterPosition gives null and !! throws.
     */
    private fun row(i: Int): View {
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        rows.measure(spec, spec)
        rows.layout(0, 0, 1000, 1000)
        return rows.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun type(vararg urls: String): View {
        // Only adds rows, never removes them: a later call with fewer URLs leaves the extra rows'
        // old text in place.
        while (rows.adapter!!.itemCount < urls.size) main.findViewById<View>(R.id.btn_add_url).performClick()
        urls.forEachIndexed { i, url -> row(i).findViewById<EditText>(R.id.et_bulk_long_url).setText(url) }
        return main.findViewById(R.id.btn_create_bulk)
    }

    // Job 8: blank rows dropped, the rest stored with the chosen provider; rows cleared, back on the first tab.
    @Test
    fun createAllStoresFilledRowsAndReturnsToFirstTab() {
        val create = type("https://example.com/b1", " ", "https://example.com/b2")
        row(2).findViewById<CheckBox>(R.id.cb_bulk_favourite).isChecked = true
        val pager = main.findViewById<ViewPager>(R.id.view_pager_main)
        // Index 2 is the bulk tab that setUp switched to.
        assertEquals(2, pager.currentItem)
        create.performClick()
        waitUntil("bulk done") { pager.currentItem == 0 }
        assertEquals(main.getString(R.string.done), ShadowToast.getTextOfLatestToast())
        assertEquals(1, rows.adapter!!.itemCount)
        // The blank middle row is skipped, so rows 0 and 2 become ids 1 and 2, the second one a
        // favourite; spinner position 1 is stored as provider 2.
        val stored = listOf(storedUrl(1)!!, storedUrl(2)!!)
        assertNull(storedUrl(3))
        assertEquals(listOf(2, 2), stored.map { it.provider })
        assertEquals(listOf(false, true), stored.map { it.isFavorite })
        assertEquals(listOf("https://example.com/b1", "https://example.com/b2"), stored.map { resolve(it.shortUrl) })
    }

    // Blank rows, one invalid URL, a service refusal, no network: a toast each, nothing stored, rows kept.
    @Test
    fun createAllRejectsWholeBatchWithToastByError() {
        assertEquals(main.getString(R.string.enter_data), clickForToast(type("", " ")))
        assertEquals(main.getString(R.string.bulk_url_notValid), clickForToast(type("https://example.com/ok", "not a url")))
        assertEquals(main.getString(R.string.went_wrong), clickForToast(type("https://example.com/ok", "https://ex-.com")))
        noNetwork()
        assertEquals(main.getString(R.string.network_unavailable), clickForToast(type("https://example.com/ok", "https://example.com/ok2")))
        assertNull(storedUrl(1))
        // Both rows from the last call are still there after every error.
        assertEquals(2, rows.adapter!!.itemCount)
    }
}
