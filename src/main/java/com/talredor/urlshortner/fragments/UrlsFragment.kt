/*
 * Drives a screen where the user enters a long URL, picks a shortening provider and creates a
 * short URL, while a list shows every stored short URL. onCreateView binds the views, then
 * setUpFragment attaches listeners and view-model LiveData observers; text passed to setLongUrl
 * before that is queued and replayed at the end of setup. createUrl validates the input, routes
 * provider 3 without a granted token through an auth activity whose result re-enters createUrl,
 * and hands valid input to the view model, whose callback reaches handleCreateResult. That method
 * resets the form, counts successes to pace the interstitial ad and runs the follow-up action
 * chosen in settings.
 */
package com.talredor.urlshortner.fragments

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chibatching.kotpref.livedata.asLiveData
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.talredor.urlshortner.ApiException
import com.talredor.urlshortner.BitlyUserDetails.INSTANCE as BitlyUserDetails
import com.talredor.urlshortner.R
import com.talredor.urlshortner.ShortenerException
import com.talredor.urlshortner.ViewIds
import com.talredor.urlshortner.activities.BitlyAuthenticationActivity
import com.talredor.urlshortner.adapters.UrlProviderSpinnerAdapter
import com.talredor.urlshortner.adapters.UrlsAdapter
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.db.entity.UrlProvider
import com.talredor.urlshortner.dialog.UrlDetailsDialog
import com.talredor.urlshortner.models.Providers
import com.talredor.urlshortner.notification_handle.UrlNotification
import com.talredor.urlshortner.util.SettingsPrefs.INSTANCE as SettingsPrefs
import com.talredor.urlshortner.util.UrlUtils
import com.talredor.urlshortner.viewmodels.UrlFragmentViewModel
import java.io.IOException

class UrlsFragment : Fragment() {
    private lateinit var urlList: RecyclerView
    private lateinit var longUrlInput: TextInputEditText
    private lateinit var pasteIcon: ImageView
    private lateinit var favouriteCheckBox: CheckBox
    private lateinit var createButton: MaterialButton
    private lateinit var progressBar: ProgressBar
    private lateinit var changeUserButton: Button
    private lateinit var providerSpinner: Spinner
    private lateinit var viewModel: UrlFragmentViewModel
    private lateinit var clipboardManager: ClipboardManager
    /**
     * Stays null until loadInterstitialAd runs with a context, is replaced on each such call, and
     * is destroyed in onDestroy.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Becomes true only as the last step of setUpFragment; setLongUrl reads it to choose between
     * writing the input now and queueing the write.
     */
    private var viewReady = false
    /**
     * Input writes requested before the views are bound; setUpFragment runs them in insertion
     * order and then empties the list.
     */
    private val pendingActions: MutableList<() -> Unit> = ArrayList()
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Created lazily by findCachedViewById and emptied in onDestroyView, so lookups never return
     * views from a destroyed layout.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Loads an interstitial only when the full version is locked. Each listener callback logs an
     * analytics event named eventName plus the callback name, e.g.
     * "event_InterstitialAdUrlsFragmentonAdLoaded", with three empty extra values. The callbacks
     * read analytics, which setUpFragment assigns before calling here.
     */
    private fun loadInterstitialAd(eventName: String) {
        if (!SettingsPrefs.isFullVersionUnlocked) {
            context?.let {
                // Without a context no new ad is built, and the safe calls below skip listener
                // setup and loading.
                // A recreated view loads a new ad, so the previous one is released first.
                interstitialAd?.destroy()
                interstitialAd = InterstitialAd(it, getString(R.string.interstitialad_createnewurl))
            }
            interstitialAd?.setAdListener(object : InterstitialAdListener {
                override fun onAdClicked(ad: Ad?) {
                    UrlUtils.logEvent("${eventName}onAdClicked", analytics, "", "", "")
                }

                override fun onAdLoaded(ad: Ad?) {
                    UrlUtils.logEvent("${eventName}onAdLoaded", analytics, "", "", "")
                }

                override fun onError(ad: Ad?, error: AdError?) {
                    UrlUtils.logEvent("${eventName}onError", analytics, "", "", "")
                }

                override fun onInterstitialDismissed(ad: Ad?) {
                    UrlUtils.logEvent("${eventName}onInterstitialDismissed", analytics, "", "", "")
                }

                override fun onInterstitialDisplayed(ad: Ad?) {
                    UrlUtils.logEvent("${eventName}onInterstitialDisplayed", analytics, "", "", "")
                }

                override fun onLoggingImpression(ad: Ad?) {
                    UrlUtils.logEvent("${eventName}onLoggingImpression", analytics, "", "", "")
                }
            })
            interstitialAd?.loadAd()
        }
    }


    /**
     * The ad is released with the fragment, not with its view, because the same ad object lives
     * across view recreation until loadInterstitialAd replaces it.
     */
    override fun onDestroy() {
        interstitialAd?.destroy()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // bindViews must assign the lateinit view fields before setUpFragment attaches listeners
        // and observers to them; reversing the calls would throw on first access.
        val view = inflater.inflate(R.layout.fragment_urls, container, false)
        bindViews(view)
        setUpFragment(context)
        return view
    }


    private fun setupUrlList() {
        // Show columns if it is landscape mode, 1 column for linear layout(portrait mode)
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> urlList.layoutManager = LinearLayoutManager(context)
            Configuration.ORIENTATION_LANDSCAPE -> urlList.layoutManager = GridLayoutManager(context, 2)
        }
        // Observing with viewLifecycleOwner ties the subscription to the current view, so a
        // recreated view registers a fresh observer and the old one is removed.
        viewModel.getAllUrls().observe(viewLifecycleOwner, object : Observer<List<ShortUrl>> {
            override fun onChanged(urls: List<ShortUrl>) {
                //if list has been set up earlier, only update the adapter's data
                if (urlList.adapter != null) {
                    val urlAdapter = urlList.adapter as UrlsAdapter
                    urlAdapter.setUrls(urls)
                } else {
                    // The adapter is created on the first emission with a mutable copy of the
                    // list; later emissions only pass new data through setUrls.
                    urlList.adapter = UrlsAdapter(activity!!, urls.toMutableList())
                }
            }
        })
    }

    /**
     * Fills the provider spinner from the view model, creating its adapter on the first emission
     * and updating it afterwards, and reselects the stored provider after every emission.
     */
    private fun setupProviderSpinner() {
        viewModel.getProviders().observe(viewLifecycleOwner, object : Observer<List<UrlProvider>> {
            override fun onChanged(providers: List<UrlProvider>) {
                if (providerSpinner.adapter != null) {
                    val adapter = providerSpinner.adapter as UrlProviderSpinnerAdapter
                    adapter.updateProviders(providers)
                } else {
                    providerSpinner.adapter = UrlProviderSpinnerAdapter(context!!, providers)
                }
                // Spinner positions are provider ids minus one, e.g. a stored id of 3 selects
                // position 2, so this relies on the providers arriving ordered by id starting at
                // 1.
                providerSpinner.setSelection(Providers.selectedProviderId - 1)
            }

        })
    }

    /**
     * Does all wiring for a freshly inflated view, reading the fields assigned by bindViews, and
     * marks the view ready only once everything is attached.
     */
    private fun setUpFragment(context: Context?) {
        context?.let {
            analytics = FirebaseAnalytics.getInstance(it)
        }

        if (!SettingsPrefs.isFullVersionUnlocked) {
            loadInterstitialAd("event_InterstitialAdUrlsFragment")
        }

        // ViewModelProviders.of(this) scopes the view model to the fragment, so it and its
        // LiveData outlive view recreation while the fragment exists.
        viewModel = ViewModelProviders.of(this).get(UrlFragmentViewModel::class.java)
        clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        providerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            // The info box is found through findCachedViewById, so when the fragment has no view
            // the safe calls make this a no-op.
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Provider 3 is Bitly, which shows its login info box
                if (position + 1 == 3) {
                    (findCachedViewById(ViewIds.bitly_info_box) as LinearLayout?)?.visibility =
                        View.VISIBLE
                } else {
                    (findCachedViewById(ViewIds.bitly_info_box) as LinearLayout?)?.visibility =
                        View.GONE
                }
            }
        }
        setupUrlList()
        setupProviderSpinner()

        // Reads the text of the first clipboard item, or an empty string when the clip or its text
        // is absent, and only copies it into the input if it matches the URL pattern.
        pasteIcon.setOnClickListener {
            val pasteData: CharSequence =
                clipboardManager.primaryClip?.getItemAt(0)?.text ?: ""
            if (UrlUtils.matchesUrlPattern(pasteData)) {
                longUrlInput.setText(pasteData)
            } else
                Toast.makeText(context, getString(R.string.copiedTextNotUrl), Toast.LENGTH_SHORT).show()
        }
        createButton.setOnClickListener {
            createUrl()
        }
        // Queued setLongUrl writes run here, after longUrlInput is bound; clearing the list keeps
        // them from being replayed on a later view.
        pendingActions.forEach {
            it()
        }
        pendingActions.clear()

        (BitlyUserDetails.asLiveData(UsernameProperty(BitlyUserDetails)) as LiveData<String>).observe(viewLifecycleOwner, object : Observer<String> {
            // A null username is shown as "Not logged in".
            override fun onChanged(t: String?) {
                (findCachedViewById(ViewIds.tvBitlyUsername) as TextView?)?.setText(t ?: "Not logged in")
            }
        })
        changeUserButton.setOnClickListener {
            launchBitlyAuth()
        }

        // Set last so that setLongUrl writes directly only after all wiring above is complete.
        viewReady = true
    }

    private fun bindViews(view: View) {
        urlList = view.findViewById(R.id.rv_all_urls)
        providerSpinner = view.findViewById(R.id.spinner_provider)
        pasteIcon = view.findViewById(R.id.iv_paste_cb)
        createButton = view.findViewById(R.id.btn_create_new)
        longUrlInput = view.findViewById(R.id.et_long_url)
        favouriteCheckBox = view.findViewById(R.id.cb_favourite)
        progressBar = view.findViewById(R.id.pb_create_url)
        changeUserButton = view.findViewById(R.id.btnBitlyChangeUser)
    }

    /**
     * The id of the spinner's current item, or the default provider from settings when nothing is
     * selected or the item is not a UrlProvider.
     */
    private val selectedProviderId: Int
        get() = providerSpinner.selectedItem?.let {
            val provider: UrlProvider? = it as? UrlProvider
            provider?.id
        } ?: SettingsPrefs.getDefaultProvider()

    /**
     * Creates a short URL from the input. With provider 3 and no granted token it launches the
     * auth flow and returns without reading the input; invalid input shows a toast and
     * re-activates the button at once.
     */
    private fun createUrl() {
        if (selectedProviderId == 3 && !BitlyUserDetails.tokenGranted) {
            launchBitlyAuth()
            return
        }
        createButton.isActivated = false
        val longUrl = longUrlInput.text.toString()
        if (!UrlUtils.matchesUrlPattern(longUrl)) {
            Toast.makeText(context, getString(R.string.notUrl), Toast.LENGTH_SHORT).show()
            createButton.isActivated = true
        } else {
            UrlUtils.logEvent(
                "Event_CreateNewUrl",
                analytics,
                longUrl,
                selectedProviderId.toString(),
                "Favourite: ${favouriteCheckBox.isChecked}"
            )
            // The progress bar replaces the paste icon until handleCreateResult swaps them back,
            // on both success and failure.
            try {
                progressBar.visibility = View.VISIBLE
                pasteIcon.visibility = View.GONE
                viewModel.insertUrl(
                    longUrlInput.getText().toString(),
                    favouriteCheckBox.isChecked(),
                    selectedProviderId
                ) { shortUrl, exception ->
                    exception?.let {
                        if (activity != null) {
                            // Toasts are skipped when the fragment is detached. The branches are
                            // tried top to bottom, so an exception matching an earlier type gets
                            // that message even if it also matches a later type.
                            when (it) {
                                is ApiException -> Toast.makeText(context, getString(R.string.notUrl), Toast.LENGTH_SHORT).show()
                                is ShortenerException -> Toast.makeText(
                                    context,
                                    getString(R.string.network_unavailable),
                                    Toast.LENGTH_SHORT
                                ).show()
                                is IOException -> Toast.makeText(
                                    context, getString(R.string.server_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                                is RuntimeException -> Toast.makeText(
                                    context,
                                    getString(R.string.went_wrong),
                                    Toast.LENGTH_SHORT
                                ).show()
                                else -> Toast.makeText(
                                    context, getString(R.string.try_afterSometime),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                    // Runs whether or not an exception arrived; a null exception counts as
                    // success, which clears the input and increments the count.
                    handleCreateResult(shortUrl, exception == null)
                }
            } catch (e: ApiException) {
                Toast.makeText(context, getString(R.string.notUrl), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Restores the form after a create attempt. On success the stored count rises, e.g. 5 becomes
     * 6, and since 6 % 3 == 0 the interstitial is shown; failures never change the count or show
     * the ad.
     */
    private fun handleCreateResult(url: ShortUrl?, clearInput: Boolean) {
        if(clearInput) {
            longUrlInput.setText("")
            SettingsPrefs.setShortedUrlCount(SettingsPrefs.getShortedUrlCount() + 1)
        }
        if (!SettingsPrefs.isFullVersionUnlocked) {
            // After a success that brings the count to 3, 6, 9 and so on, the interstitial is shown.
            if (clearInput && SettingsPrefs.getShortedUrlCount() % 3 == 0) {
                UrlUtils.showAd(interstitialAd)
            }
        }
        // When URL creation has finished, reset favourite checkbox as well
        favouriteCheckBox.isChecked = false
        progressBar.visibility = View.GONE
        pasteIcon.visibility = View.VISIBLE

        // A null url ends here after the form reset, so no follow-up action runs.
        if (url == null) {
            return
        }
        // A detached fragment, or a within-app action setting other than 0, 1 or 2, results in no
        // follow-up.
        context?.let { context ->
            when (SettingsPrefs.getWithinAppAction()) {
                1 -> {
                    // Send notification that new URL has been created
                    val urlNotification =
                        UrlNotification(
                            context
                        )
                    val notification =
                        urlNotification.buildSuccessNotification(url)
                    urlNotification.postNotification(notification)
                }
                0 -> {
                    // Show details dialog for newly created URL
                    UrlDetailsDialog(context).showUrlById(url.id)
                }
                2 -> {
                    // Copy created URL to clipboard
                    UrlUtils.copyUrl(url, context)
                    Toast.makeText(
                        context,
                        getString(R.string.url_copied_clipboard),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }


    // Stores the Bitly credentials returned by the auth activity, then retries creating the URL
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the one launchBitlyAuth uses; any other code or a cancelled result is
        // ignored. A missing extra passes null to its setter.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            BitlyUserDetails.apply {
                beginBulkEdit()
                // If any setter throws, cancelBulkEdit runs instead of commitBulkEdit and the
                // exception is rethrown, so a partial credential set is not committed.
                try {
                    setTokenGranted(true)
                    setAuthToken(data?.getStringExtra("AUTH_TOKEN"))
                    setUsername(data?.getStringExtra("USERNAME"))
                    setApiKey(data?.getStringExtra("API_KEY"))
                } catch (e: Exception) {
                    cancelBulkEdit()
                    throw e
                }
                commitBulkEdit()
            }
            // tokenGranted is now true, so createUrl passes its provider 3 check and creates the
            // URL still in the input without a second button press.
            createUrl()
        }
    }

    /**
     * Opens the auth activity with client id and secret extras under request code 1, which
     * onActivityResult matches.
     */
    private fun launchBitlyAuth() {
        startActivityForResult(
            Intent(context, BitlyAuthenticationActivity::class.java).putExtra(
                "CLIENT_ID",
                "YOUR_BITLY_CLIENT_ID"
            ).putExtra("CLIENT_SECRET", "YOUR_BITLY_CLIENT_SECRET"), 1
        )
    }

    /**
     * A null URL is ignored; otherwise the input is written at once if setup has finished, or the
     * write is queued for setUpFragment.
     */
    fun setLongUrl(longUrl: String?) {
        longUrl ?: return
        val action = {
            longUrlInput.setText(longUrl)
        }
        if (viewReady) {
            action()
        } else {
            pendingActions.add(action)
        }
    }

    /**
     * Clearing the cache drops references to the destroyed layout's views, so the next lookup
     * searches the new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    // Looks a view up in the fragment's view and caches it by id
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cachedView = cache[id]
        // A null result is stored as null and fails this check again, so an id not found is
        // searched anew on each call.
        if (cachedView == null) {
            // Without a view the method returns null and caches nothing.
            val root = view ?: return null
            cachedView = root.findViewById(id)
            cache[id] = cachedView
        }
        return cachedView
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }


}
