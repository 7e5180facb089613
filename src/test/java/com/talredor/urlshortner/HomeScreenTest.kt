/*
 * Drives MainActivity under Robolectric and checks its toolbar title, pager tabs, drawer, banner,
 * rating dialog, toolbar and drawer menus, dark-mode switch and Back handling. Menu entries are
 * fired through performIdentifierAction, and their effect is read from the next started activity
 * recorded by the shadow. Most tests begin from startMain, which resets app state first.
 */
package com.talredor.urlshortner

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.codemybrainsout.ratingdialog.RatingDialog
import com.facebook.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.lapism.searchview.widget.SearchView
import com.talredor.urlshortner.activities.AboutActivity
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.activities.RemoveAdsActivity
import com.talredor.urlshortner.activities.SettingsActivity
import com.talredor.urlshortner.adapters.MainPagerAdapter
import com.talredor.urlshortner.fragments.BulkUrlFragment
import com.talredor.urlshortner.fragments.FavoriteUrlFragment
import com.talredor.urlshortner.fragments.UrlsFragment
import com.talredor.urlshortner.util.SettingsPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * Alpha of the three tab icons, in pager order; the selected icon is 0.8 and the others 0.2.
     */
    private fun alphas(main: MainActivity) = listOf(R.id.home_classify_url, R.id.home_classify_favorites, R.id.home_classify_bulk)
        .map { main.findViewById<ImageView>(it).alpha }

    // Lets the drawer's slide run to its end (Robolectric draws no frames), then tells whether it is open.
    private fun drawerOpen(main: MainActivity): Boolean {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // One idle second lets posted drawer work run. computeScroll then advances the settle
        // scroller, and a final idle runs what that posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        drawer.computeScroll()
        ShadowLooper.idleMainLooper()
        return drawer.isDrawerOpen(GravityCompat.START)
    }

    /**
     * True only if the newest dialog is a RatingDialog that is still on screen.
     */
    private fun latestRatingDialogShown() = ShadowDialog.getLatestDialog().let { it is RatingDialog && it.isShowing }

    // Job 2: toolbar, tabs over the pager, icon animation, third edge pull of one gesture opens the drawer, banner, rating dialog on 10th launch.
    @Test
    fun homeScreenShowsTabsDrawerBannerAndRatingDialog() {
        // Stores a session count of 10 in the rating library's preferences before the activity
        // starts, so this launch is the one on which the dialog is expected.
        RuntimeEnvironment.getApplication().getSharedPreferences("RatingDialog", 0).edit().putInt("session_count", 10).commit()
        val main = startMain().get()
        assertEquals(main.getString(R.string.app_name), main.findViewById<Toolbar>(R.id.action_toolbar).title)
        assertTrue(latestRatingDialogShown())
        assertTrue(main.findViewById<LinearLayout>(R.id.lladView).getChildAt(0) is AdView)
        val pager = main.findViewById<ViewPager>(R.id.view_pager_main)
        val adapter = pager.adapter as MainPagerAdapter
        // Only classes are compared, so the check holds whether or not getItem builds a new
        // fragment on each call.
        assertEquals(listOf(UrlsFragment::class, FavoriteUrlFragment::class, BulkUrlFragment::class), (0..2).map { adapter.getItem(it)::class })

        // On the first page, three drags pull against the left edge: an empty one, one of two
        // 40-pixel moves, and a third that stays closed after two moves and opens the drawer on
        // its third.
        pager.beginFakeDrag(); pager.endFakeDrag()
        pager.beginFakeDrag(); repeat(2) { pager.fakeDragBy(40f) }; pager.endFakeDrag()
        pager.beginFakeDrag(); repeat(2) { pager.fakeDragBy(40f) }
        assertFalse(drawerOpen(main))
        pager.fakeDragBy(40f); pager.endFakeDrag()
        assertTrue(drawerOpen(main))

        // Half a page to the left puts the pager midway to tab 1: the outgoing icon goes 0.8 to
        // 0.5 and the incoming one goes 0.2 to 0.5, a linear blend of the two alphas.
        pager.beginFakeDrag(); pager.fakeDragBy(-pager.width / 2f)
        assertEquals(listOf(.5f, .5f, .2f), alphas(main))
        // A further quarter page reaches three quarters, so releasing settles on tab 1 with its
        // icon at 0.8.
        pager.fakeDragBy(-pager.width / 4f); pager.endFakeDrag()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(.2f, .8f, .2f), alphas(main))
        // Tapping the bulk icon selects page 2 directly, without a drag.
        main.findViewById<ImageView>(R.id.home_classify_bulk).performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(.2f, .2f, .8f), alphas(main))
    }

    // Job 12: every toolbar menu entry, as the toolbar menu performs it.
    @Test
    fun toolbarMenuEntriesDoTheirWork() {
        registerMailApp()
        val controller = startMain()
        val main = controller.get()
        val menu = main.toolbarMenu()
        // nextStartedActivity removes and returns the oldest recorded start, or null if there is
        // none, so each pick sees only what its own entry started.
        fun pick(id: Int): Intent? { menu.performIdentifierAction(id, 0); return shadowOf(main).nextStartedActivity }
        val share = pick(R.id.tool_main_share)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com/store/apps/details?id=com.talredor.urlshortner"))
        // Rate starts no activity; its only visible effect is the rating dialog.
        assertNull(pick(R.id.tool_main_rate))
        assertTrue(latestRatingDialogShown())
        assertEquals(Uri.parse("mailto:"), pick(R.id.tool_main_feedback)!!.data)
        assertEquals(SettingsActivity::class.java.name, pick(R.id.tool_main_settings)!!.component!!.className)
        assertTrue(menu.findItem(R.id.tool_supportDev).isVisible)
        val removeAds = pick(R.id.tool_supportDev)!!
        // Pairing the class name with the action compares both in one assertion.
        assertEquals(RemoveAdsActivity::class.java.name to "INTENT_REMOVE_ADS", removeAds.component!!.className to removeAds.action)
        pick(R.id.tool_main_search)
        assertTrue(main.findViewById<SearchView>(R.id.searchView).isShown)

        // The theme id before the switch is the light theme, which gives the later dark-theme
        // check something to contrast with.
        assertEquals(R.style.AppTheme, shadowOf(main).callGetThemeResId())
        pick(R.id.tool_main_dark_mode)
        // Runs posted main-thread work so the dark-mode switch completes; the controller then
        // holds a new activity instance, which must carry the dark theme.
        ShadowLooper.idleMainLooper()
        assertTrue(SettingsPrefs.INSTANCE.isDarkMode)
        assertNotSame(main, controller.get())
        assertEquals(R.style.AppTheme_Dark, shadowOf(controller.get()).callGetThemeResId())
    }

    // Job 12: feedback with no mail app on the device starts nothing.
    @Test
    fun feedbackWithoutMailAppStartsNothing() {
        // No mail app is registered in this test, so the feedback entry finds no handler for
        // mailto.
        val main = startMain().get()
        main.toolbarMenu().performIdentifierAction(R.id.tool_main_feedback, 0)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    // Job 13: every drawer entry, as the navigation menu performs it; the header icon toggles dark mode.
    @Test
    fun drawerEntriesDoTheirWork() {
        val controller = startMain()
        val main = controller.get()
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        fun pick(id: Int): Intent? { nav.menu.performIdentifierAction(id, 0); return shadowOf(main).nextStartedActivity }
        // Six entries, so the six picks below cover the whole drawer menu.
        assertEquals(6, nav.menu.size())
        // Home starts no activity.
        assertNull(pick(R.id.drawer_item_home))
        assertEquals(SettingsActivity::class.java.name, pick(R.id.drawer_item_settings)!!.component!!.className)
        assertEquals(Intent.ACTION_SEND, pick(R.id.drawer_item_share)!!.action)
        assertNull(pick(R.id.drawer_item_rate))
        assertTrue(latestRatingDialogShown())
        assertEquals(AboutActivity::class.java.name, pick(R.id.drawer_item_about)!!.component!!.className)
        val removeAds = pick(R.id.drawer_item_remove_ads)!!
        assertEquals(RemoveAdsActivity::class.java.name to "INTENT_REMOVE_ADS", removeAds.component!!.className to removeAds.action)

        // The dark-mode toggle sits in the first header view of the navigation view, not in its
        // menu.
        nav.getHeaderView(0).findViewById<ImageView>(R.id.iv_toggle_dark_mode).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(SettingsPrefs.INSTANCE.isDarkMode)
        assertNotSame(main, controller.get())
    }

    // Job 13: Back with the drawer open closes the drawer and stays; a second Back leaves.
    @Test
    fun backClosesOpenDrawerFirst() {
        val main = startMain().get()
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        assertTrue(drawerOpen(main))
        // The first Back only closes the open drawer and leaves the activity running; the second
        // finishes it.
        main.onBackPressed()
        assertFalse(drawerOpen(main))
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
