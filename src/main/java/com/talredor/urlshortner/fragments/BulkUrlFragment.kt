/*
 * Lets the user enter several long URLs as rows of a list, pick a shortening provider from a
 * spinner and submit all rows in one batch through BulkUrlFragmentViewModel. onCreateView wires
 * the views, picks the list layout by orientation, starts observing providers and sets the two
 * button handlers. The create handler drops blank rows, checks every URL, disables the button and
 * shows progress, then calls insertBulkUrl with a callback that turns the error type into a toast
 * and restores the controls. On success it clears the rows, may show the interstitial that
 * loadInterstitialAd prepared and tells a listening host activity.
 */
package com.talredor.urlshortner.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.talredor.urlshortner.ApiException
import com.talredor.urlshortner.R
import com.talredor.urlshortner.ShortenerException
import com.talredor.urlshortner.adapters.BulkUrlAdapter
import com.talredor.urlshortner.adapters.UrlProviderSpinnerAdapter
import com.talredor.urlshortner.db.entity.UrlProvider
import com.talredor.urlshortner.models.Providers
import com.talredor.urlshortner.util.SettingsPrefs.INSTANCE as SettingsPrefs
import com.talredor.urlshortner.util.UrlUtils
import com.talredor.urlshortner.viewmodels.BulkUrlFragmentViewModel
import java.io.IOException

class BulkUrlFragment : Fragment() {


    private lateinit var rvAlUrls: RecyclerView
    private lateinit var btnAdd: Button
    private lateinit var btnCreateBulk: Button

    private lateinit var rvAlUrlsAdapter: BulkUrlAdapter
    private lateinit var bulkUrlFragmentViewModel: BulkUrlFragmentViewModel

    private lateinit var pbCreateAll: ProgressBar

    /**
     * Nullable because it is created only when the full version is locked and a context exists;
     * every use goes through a safe call.
     */
    private var interstitialAd: InterstitialAd? = null

    private lateinit var spinnerProvider: Spinner
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Host activities that implement this are told after a batch is stored without error; other
     * activities are simply not notified.
     */
    interface OnBulkFragmentActionListener {
        fun onBulkCreated()
    }


    /**
     * Observed with the view lifecycle owner, so updates stop when the view is destroyed and
     * resume with a new view.
     */
    private fun observeProviders() {

        bulkUrlFragmentViewModel.getProviders().observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<List<UrlProvider>> {
            override fun onChanged(t: List<UrlProvider>?) {

                // The first emission creates the adapter and later emissions only refresh its
                // data, so the spinner keeps one adapter instance.
                if (spinnerProvider.adapter != null) {

                    val spinnerAdapter = spinnerProvider.adapter as UrlProviderSpinnerAdapter
                    spinnerAdapter.updateProviders(t!!)
                } else
                    spinnerProvider.adapter = UrlProviderSpinnerAdapter(context!!, t)

                // Turns the stored provider id into a zero-based spinner position, so id 1 selects
                // position 0 and id 3 selects position 2; the right entry is chosen only while
                // list order follows the ids.
                spinnerProvider.setSelection(Providers.selectedProviderId - 1)
            }

        })
    }

    private fun showInterstitial() {

        // The ad is shown only for users without the full version, the same condition used when
        // loading it.
        if (!SettingsPrefs.isFullVersionUnlocked())
            UrlUtils.showAd(interstitialAd)
    }

    override fun onDestroy() {
        // Releases the interstitial with the fragment itself, not with its view.
        interstitialAd?.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadInterstitialAd(eventName: String) {

        if (!SettingsPrefs.isFullVersionUnlocked()) {

            if (context != null) {
                // A recreated view loads a new ad, so the previous one is released first.
                interstitialAd?.destroy()
                interstitialAd = context?.let { InterstitialAd(it, getString(R.string.interstitialad_createbulkurl)) }
            }

            // Each callback logs an event named eventName plus the callback name, for example
            // "event_InterstitialAdBulkUrlFragmentonAdLoaded", with empty extra fields.
            interstitialAd?.setAdListener(object : InterstitialAdListener {

                override fun onInterstitialDisplayed(ad: Ad?) {
                    UrlUtils.logEvent(eventName + "onInterstitialDisplayed", firebaseAnalytics,"","","")

                }

                override fun onAdClicked(ad: Ad?) {
                    UrlUtils.logEvent(eventName + "onAdClicked", firebaseAnalytics,"","","")

                }

                override fun onLoggingImpression(ad: Ad?) {
                    UrlUtils.logEvent(eventName + "onLoggingImpression", firebaseAnalytics,"","","")
                }

                override fun onInterstitialDismissed(ad: Ad?) {
                    UrlUtils.logEvent(eventName + "onInterstitialDismissed", firebaseAnalytics,"","","")
                }

                override fun onError(ad: Ad?, error: AdError?) {
                    UrlUtils.logEvent(eventName + "onError", firebaseAnalytics,"","","")
                }

                override fun onAdLoaded(ad: Ad?) {
                    UrlUtils.logEvent(eventName + "onAdLoaded", firebaseAnalytics,"","","")
                }
            })

            // Loading starts while the view is being built, so an ad can be ready by the time a
            // batch succeeds and showInterstitial runs.
            interstitialAd?.loadAd()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_bulk_url, container, false)

        rvAlUrls = root.findViewById(R.id.rv_bulk_urls)
        btnAdd = root.findViewById(R.id.btn_add_url)
        btnCreateBulk = root.findViewById(R.id.btn_create_bulk)

        // firebaseAnalytics is lateinit and set only here; the ad listeners and the create handler
        // read it later.
        context?.let {
            firebaseAnalytics = FirebaseAnalytics.getInstance(it)
        }
        spinnerProvider = root.findViewById(R.id.bulk_spinner_provider)
        pbCreateAll = root.findViewById(R.id.pb_create_all)


        if (!SettingsPrefs.isFullVersionUnlocked())
            loadInterstitialAd("event_InterstitialAdBulkUrlFragment")

        // Scoped to this fragment, so the same view model survives configuration changes of the
        // fragment.
        bulkUrlFragmentViewModel = ViewModelProviders.of(this).get(BulkUrlFragmentViewModel::class.java)

        // Portrait gets one column and landscape a two-column grid; any other orientation value
        // leaves no layout manager set.
        when (this.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                rvAlUrls.layoutManager = LinearLayoutManager(context)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                rvAlUrls.layoutManager = GridLayoutManager(context, 2)
            }
        }

        rvAlUrlsAdapter = BulkUrlAdapter()
        rvAlUrls.adapter = rvAlUrlsAdapter

        observeProviders()

        btnAdd.setOnClickListener()
        {
            // Appends one more input row to the adapter's itemList.
            rvAlUrlsAdapter.addItem()
        }

        btnCreateBulk.setOnClickListener {

            val allItems = rvAlUrlsAdapter.itemList

            // Rows count as blank when their trimmed text is empty; for three rows with one blank,
            // two are submitted. The kept rows still carry their untrimmed text.
            val filteredItems = allItems.filter {
                item -> item.longUrl.trim().isNotEmpty()
            }

            if (filteredItems.isEmpty()) {
                Toast.makeText(context, getString(R.string.enter_data), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Logs the number of submitted rows and the selected provider's string form.
            UrlUtils.logEvent("Event_CreateBulkUrl", firebaseAnalytics,filteredItems.size.toString(),(spinnerProvider.selectedItem as UrlProvider).toString(),"")

            val longUrls = filteredItems.map { it.longUrl }

            // Validation is all or nothing: one invalid URL rejects the whole batch and nothing is
            // sent.
            if (UrlUtils.areAllValidUrls(longUrls)) {
                // The button stays disabled until the callback runs, which blocks a second submit
                // of the same rows.
                btnCreateBulk.isEnabled = false
                pbCreateAll.visibility = VISIBLE

                try {
                    val selectedProvider = spinnerProvider.selectedItem as UrlProvider
                    // Every branch of the callback hides the progress bar and re-enables the
                    // button. Branches are tested top to bottom, so specific exception types must
                    // stay above RuntimeException and else or they would never match.
                    bulkUrlFragmentViewModel.insertBulkUrl(filteredItems, selectedProvider.id) { error: Exception? ->

                        when (error) {

                            null -> {
                                Toast.makeText(context, getString(R.string.done), Toast.LENGTH_SHORT).show()
                                // Clears the entered rows only after the batch succeeded; on error
                                // the user's input is kept for another try.
                                rvAlUrlsAdapter.resetItems()
                                pbCreateAll.visibility = GONE
                                btnCreateBulk.isEnabled = true
                                showInterstitial()

                                // The local copy allows the smart cast to
                                // OnBulkFragmentActionListener.
                                val activity = activity
                                if (activity is OnBulkFragmentActionListener) {
                                    activity.onBulkCreated()
                                }

                            }

                            is ApiException -> {

                                Toast.makeText(context, getString(R.string.bulk_url_notValid), Toast.LENGTH_LONG).show()
                                pbCreateAll.visibility = GONE
                                btnCreateBulk.isEnabled = true
                            }

                            is ShortenerException -> {
                                Toast.makeText(context, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show()
                                pbCreateAll.visibility = GONE
                                btnCreateBulk.isEnabled = true
                            }

                            is IOException -> {
                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                                pbCreateAll.visibility = GONE
                                btnCreateBulk.isEnabled = true
                            }

                            is RuntimeException -> {
                                Toast.makeText(context, getString(R.string.try_afterSometime), Toast.LENGTH_SHORT).show()
                                pbCreateAll.visibility = GONE
                                btnCreateBulk.isEnabled = true
                            }

                            else -> {
                                Toast.makeText(context, getString(R.string.went_wrong), Toast.LENGTH_LONG).show()
                                pbCreateAll.visibility = GONE
                                btnCreateBulk.isEnabled = true
                            }
                        }
                    }
                } catch (e: ApiException) {
                    Toast.makeText(context, getString(R.string.bulk_url_notValid), Toast.LENGTH_LONG).show()
                    pbCreateAll.visibility = GONE
                    btnCreateBulk.isEnabled = true
                }
            } else {
                // The button was never disabled on this path, so only the message is shown.
                Toast.makeText(context, getString(R.string.bulk_url_notValid), Toast.LENGTH_LONG).show()
            }
        }
        return root
    }
}
