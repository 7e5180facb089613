/*
 * Builds the home screen and takes the favourites tab from the fragment manager, then checks the
 * tab's list against stored rows. With nothing stored, the placeholder shows. After one plain URL
 * and one favourite URL are stored, only the favourite is listed and the placeholder is gone.
 */
package com.talredor.urlshortner

import android.view.View
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.fragments.FavoriteUrlFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavouritesTabTest {
    @Before
    fun setUp() = resetAppState()

    // Job 7: placeholder while there are no favourites, then only the favourite rows.
    @Test
    fun favouritesTabListsOnlyFavourites() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // first throws NoSuchElementException when no FavoriteUrlFragment has been added, so the
        // test fails at this point instead of on a later null.
        val tab = main.supportFragmentManager.fragments.first { it is FavoriteUrlFragment } as FavoriteUrlFragment
        tab.rvUrl.rows(0)
        assertEquals(View.VISIBLE, tab.layoutNoFav.visibility)
        storeUrl("is.gd/plain")
        storeUrl("v.gd/star", favourite = true, provider = 2)
        assertEquals("v.gd/star", tab.rvUrl.rows(1)[0].shortUrlView.text.toString())
        assertEquals(View.GONE, tab.layoutNoFav.visibility)
    }
}
