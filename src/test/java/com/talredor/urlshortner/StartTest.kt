/*
 * Follows a cold start step by step. LaunchActivity is built with a MAIN intent, and the intent it
 * starts is taken from its shadow and passed to MainActivity unchanged. The checks cover the
 * target, the exact flags, the copied extra, the first-launch flag being cleared and
 * LaunchActivity finishing. They then cover the three-page pager and the spinner with five
 * providers, and print the labels of the home screen. tabs0 gives the page index that each tab id
 * is compared against.
 */
package com.talredor.urlshortner

import android.content.Intent
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.talredor.urlshortner.activities.LaunchActivity
import com.talredor.urlshortner.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: Android launches LaunchActivity, which hands over to MainActivity; prints the home screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensHomeScreenWithThreeTabs() {
        // The reset is called inline because this class has no @Before.
        resetAppState()
        val launch = Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from", "launcher")
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java, launch).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The flags are compared whole, so any flag besides NEW_TASK and CLEAR_TOP fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, next.flags)
        assertEquals("launcher", next.getStringExtra("from"))
        // The default is true, so this passes only if LaunchActivity wrote false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("FIRST_LAUNCH", true))
        assertTrue(launcher.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.view_pager_main)
        assertEquals(3, pager.adapter!!.count)
        val spinner = main.findViewById<Spinner>(R.id.spinner_provider)
        // The spinner's adapter can be null until the providers load, so the wait counts it as 0
        // until all five are there.
        waitUntil("providers") { (spinner.adapter?.count ?: 0) == 5 }

        // Each tab id's resource name gets " (selected)" when its tabs0 index equals the pager's
        // current page. For example, page 0 gives "home_classify_url (selected)".
        val tabs = listOf(R.id.home_classify_url, R.id.home_classify_favorites, R.id.home_classify_bulk)
            .map { main.resources.getResourceEntryName(it) + if (pager.currentItem == tabs0(it)) " (selected)" else "" }
        println("Toolbar: " + main.findViewById<Toolbar>(R.id.action_toolbar).title)
        println("Tabs: " + tabs.joinToString())
        println("Create field: " + main.findViewById<EditText>(R.id.et_long_url).hint)
        println("Providers: " + (0 until spinner.adapter.count).joinToString { (spinner.adapter.getItem(it) as com.talredor.urlshortner.db.entity.UrlProvider).name })
    }

    /**
     * Maps a tab id to its place in the fixed order url, favorites, bulk. An unknown id gives -1,
     * which never equals a page index.
     */
    private fun tabs0(id: Int) = listOf(R.id.home_classify_url, R.id.home_classify_favorites, R.id.home_classify_bulk).indexOf(id)
}
