package com.talredor.urlshortner.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.talredor.urlshortner.fragments.BulkUrlFragment
import com.talredor.urlshortner.fragments.FavoriteUrlFragment
import com.talredor.urlshortner.fragments.UrlsFragment

/**
 * Pager adapter to handle fragments and their current state
 */
class MainPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Fragment instances shown by this adapter
     */
    private val fragments = arrayOf<Fragment>(
        UrlsFragment(),
        FavoriteUrlFragment(),
        BulkUrlFragment()
    )

    /**
     * The number of views available
     */
    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Gets fragment at position
     */
    override fun getItem(position: Int): Fragment {
        val count = fragments.size
        // A position outside the array yields a blank Fragment instead of throwing.
        return if (position < 0 || count <= position) Fragment() else fragments[position]
    }

    /**
     * This relies on index 0 holding UrlsFragment, so the array order must keep it first.
     */
    fun filterUrls(url: String) {
        //Filter urls of the first fragment
        (fragments[0] as UrlsFragment).setLongUrl(url)
    }
}
