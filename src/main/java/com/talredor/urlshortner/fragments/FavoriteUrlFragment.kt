/*
 * Shows the ShortUrl list emitted by HistoryViewModel.history, one column in portrait and two in
 * landscape. The first emission creates a UrlsAdapter and later emissions pass the new list to
 * setUrls. The adapter reports its item count back through OnCountChangedListener, and
 * onCountChanged then toggles the empty-state layout.
 */
package com.talredor.urlshortner.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talredor.urlshortner.R
import com.talredor.urlshortner.adapters.UrlsAdapter
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.viewmodel.HistoryViewModel

class FavoriteUrlFragment : Fragment(), UrlsAdapter.OnCountChangedListener {

    lateinit var rvUrl: RecyclerView
    lateinit var layoutNoFav: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.fragment_favorite_urls, container, false)

        rvUrl = root.findViewById(R.id.rv_all_urls)

        layoutNoFav = root.findViewById(R.id.layout_no_fav)

        val viewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)

        when (this.resources.configuration.orientation) {

            Configuration.ORIENTATION_PORTRAIT -> {
                rvUrl.layoutManager = LinearLayoutManager(context)
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                rvUrl.layoutManager = GridLayoutManager(context, 2)
            }
        }

        // Tied to the view lifecycle, so a recreated view registers a fresh observer on its own
        // new RecyclerView.
        viewModel.history.observe(viewLifecycleOwner, object : Observer<List<ShortUrl>> {

            override fun onChanged(t: List<ShortUrl>?) {

                if (rvUrl.adapter != null) {
                    val rvAdapterUrlsAdapter = rvUrl.adapter as UrlsAdapter
                    rvAdapterUrlsAdapter.setUrls(t!!)
                } else {
                    // This fragment is passed as the count listener, which lets the adapter drive
                    // the empty-state layout.
                    rvUrl.adapter = UrlsAdapter(activity!!, t!!.toMutableList(),this@FavoriteUrlFragment)
                }
            }
        })

        return root
    }

    /**
     * A count of 0 shows layout_no_fav; any other count hides it.
     */
    override fun onCountChanged(itemCount: Int) {

        if (itemCount == 0)
            layoutNoFav.visibility = VISIBLE
        else
            layoutNoFav.visibility = GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
