/*
 * Hosts the app's main screen: a three-page ViewPager switched by three header icons, a navigation
 * drawer, a toolbar menu, a search view filled from the stored short URLs, and banner and
 * interstitial ads that are skipped once the full version is unlocked. onCreate sets the theme,
 * then bindViews fills the icon arrays and search, and initViews builds the pager adapter. Only
 * after that is the launching intent routed into the adapter or a details dialog. Most user
 * actions log an analytics event through UrlUtils.logEvent before acting. Several entry points
 * share the persisted counter SettingsPrefs.mainDialogCount and show the interstitial on every
 * sixth increment.
 */
package com.talredor.urlshortner.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.lapism.searchview.Search
import com.lapism.searchview.database.SearchHistoryTable
import com.lapism.searchview.widget.SearchAdapter
import com.lapism.searchview.widget.SearchItem
import com.lapism.searchview.widget.SearchView
import com.talredor.urlshortner.R
import com.talredor.urlshortner.adapters.MainPagerAdapter
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.dialog.RatingDialogs
import com.talredor.urlshortner.dialog.UrlDetailsDialog
import com.talredor.urlshortner.fragments.BulkUrlFragment
import com.talredor.urlshortner.notification_handle.ClipBoardWorker
import com.talredor.urlshortner.util.PermissionChecker
import com.talredor.urlshortner.util.SelectionAnimator
import com.talredor.urlshortner.util.SettingsPrefs.INSTANCE as SettingsPrefs
import com.talredor.urlshortner.util.ShareIntents.INSTANCE as ShareIntents
import com.talredor.urlshortner.util.UrlUtils
import com.talredor.urlshortner.viewmodels.UrlFragmentViewModel
import kotlinx.android.synthetic.main.activity_main.*
import java.util.NoSuchElementException

/**
 * The activity is its own listener for tab-icon clicks, page changes, drawer selections and the
 * bulk fragment's completion callback, so all of those arrive at the methods below.
 */
class MainActivity : AppCompatActivity(),
    View.OnClickListener,
    ViewPager.OnPageChangeListener,
    NavigationView.OnNavigationItemSelectedListener,
    BulkUrlFragment.OnBulkFragmentActionListener {

    /**
     * Assigned in bindViews just before setupSearch configures it; the toolbar search item opens
     * it later.
     */
    lateinit var searchView: SearchView

    /**
     * Assigned in onCreate and used only as the container the banner is added to.
     */
    private lateinit var llAdView: LinearLayout
    /**
     * Created only while the full version is locked; otherwise it stays null, and onDestroy's
     * null-checked destroy call then does nothing.
     */
    private var bannerAd: AdView? = null
    /**
     * Built by loadInterstitial when ads apply. Every counter-based showAd call passes this field,
     * so in the full version those calls receive null.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Tab icons in pager order 0, 1, 2. onPageScrolled indexes this array directly by page
     * position, so its order must match the adapter's page order.
     */
    lateinit var arrImage: Array<ImageView>
    /**
     * Second icon set in the same order as arrImage; both arrays are always handed to
     * SelectionAnimator.selectImage together.
     */
    lateinit var arrRefImage: Array<ImageView>
    /**
     * Initialised at the start of initViews. Any read before that point throws
     * UninitializedPropertyAccessException, which is why the listeners that setupSearch registers
     * read it only inside click callbacks.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Null until initViews creates it; handleIncomingIntent relies on it through safe calls.
     */
    private var pagerAdapter: MainPagerAdapter? = null

    companion object {
        /**
         * Kept in the companion, so it outlives recreate() from the dark-mode toggle and the
         * storage prompt is requested at most once per process.
         */
        private var permissionRequested = false

        /**
         * Accessor the anonymous listeners use to reach the instance's analytics object.
         */
        fun getAnalytics(activity: MainActivity): FirebaseAnalytics {
            return activity.firebaseAnalytics
        }

        /**
         * Returns null in the full version, or before onCreate has reached loadInterstitial.
         */
        fun getInterstitialAd(activity: MainActivity): InterstitialAd? {
            return activity.interstitialAd
        }

        /**
         * Persists the flipped dark-mode preference and recreates this activity so onCreate
         * reapplies the theme.
         */
        fun restartWithTheme(activity: MainActivity) {
            activity.toggleDarkMode()
        }
    }

    /**
     * Runs after bindViews, because selectTab here needs the arrImage and arrRefImage arrays that
     * bindViews fills.
     */
    private fun initViews() {

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        action_toolbar.setTitle(R.string.app_name)
        setSupportActionBar(action_toolbar)

        nav_view.setNavigationItemSelectedListener(this)
        // The toggle turns the toolbar's navigation icon into the drawer button; syncState below
        // aligns the icon with the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer_layout,
            action_toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        val headerView = nav_view.getHeaderView(0)

        headerView.findViewById<ImageView>(R.id.iv_toggle_dark_mode)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The event records the value the toggle is about to set, which is the
                    // negation of the current isDarkMode, because logging happens before
                    // restartWithTheme flips it.
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent(
                        "Event_nav_toggle_dark_mode", analytics,
                        getString(R.string.key_dark_mode),
                        getString(R.string.title_dark_mode),
                        "${!SettingsPrefs.isDarkMode}"
                    )
                    restartWithTheme(this@MainActivity)
                }
            })

        toggle.syncState()

        // On API 22 and lower, the translucent status flag is cleared and the window draws its own
        // bar background so the statusBarColor assignment takes effect.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val window: Window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.blackLight)
        }
        pagerAdapter =
            MainPagerAdapter(
                supportFragmentManager
            )
        // Called before the adapter is attached. selectTab reads currentItem back to choose which
        // icon to highlight.
        selectTab(home_classify_url)
        view_pager_main!!.adapter = pagerAdapter
        // A limit of 4 exceeds the three pages, so every page is kept alive rather than destroyed
        // when it scrolls off screen.
        view_pager_main!!.offscreenPageLimit = 4
        // This registration drives the icon fades and selection; the anonymous listener below is a
        // second, independent one.
        view_pager_main!!.addOnPageChangeListener(this)
        // Opens the drawer after repeated scrolling past the first page
        view_pager_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Per-listener gesture counter, separate from the activity's own page callbacks.
            private var swipe = 0
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // All three values are zero only while resting on page 0 with no offset, as when
                // dragging right against the first page. Each such callback adds one, so the third
                // opens the drawer, e.g. counts 1, 2, 3 in a single drag.
                if (position == 0 && positionOffset == 0f && positionOffsetPixels == 0) {
                    swipe += 1
                    if (swipe >= 3) drawer_layout.openDrawer(
                        nav_view
                    )
                }
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {
                // The edge-swipe count restarts once every gesture settles.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    swipe = 0
                }
            }
        })
        // Shown on every run of initViews, including each recreate. This call passes true, while
        // the menu and drawer entries pass false.
        val rateDialog =
            RatingDialogs.companion.createRatingDialogByFlag(this, true)
        rateDialog.show()
    }

    private fun setupSearch() {
        searchView.version = 4001
        searchView.setLogoHamburgerToLogoArrowWithAnimation(true)
        // The view model is scoped to this activity, so the query survives recreation.
        val viewModel = ViewModelProviders.of(this).get(UrlFragmentViewModel::class.java)
        var searchItems: List<SearchItem>? = null
        val historyTable = SearchHistoryTable(this)
        val searchAdapter = SearchAdapter(this)
        // Each emission of this list rebuilds the whole suggestion list in the observer below.
        val searchItemsListLiveData = viewModel.getAllUrls()
        searchItemsListLiveData.observe(
            this,
            Observer<List<ShortUrl>> { urls ->
                val items: MutableList<SearchItem> = ArrayList(urls.size)
                for (shortUrl in urls) {
                    val searchItem = SearchItem(this@MainActivity)
                    searchItem.title = shortUrl.title
                    searchItem.subtitle = shortUrl.shortUrl
                    items.add(searchItem)
                }
                searchItems = items
                searchAdapter.suggestionsList = searchItems
                searchAdapter.notifyDataSetChanged()
            }
        )
        // Maps a clicked suggestion back to its stored row by comparing both title and short URL
        // with the current LiveData value, then opens that row's details dialog.
        searchAdapter.setOnSearchItemClickListener { _, title, subtitle ->
            val analytics = getAnalytics(this)
            UrlUtils.logEvent("search", analytics, "key_search_item_click", getString(R.string.search), title.toString())
            try {
                // first throws NoSuchElementException when no row matches. The catch then returns
                // before the view is closed and before the counter is advanced. A null LiveData
                // value skips the dialog but still closes and counts.
                searchItemsListLiveData.value?.first {
                    it.title.contentEquals(title) && it.shortUrl.contentEquals(subtitle)
                }?.id?.let {
                    UrlDetailsDialog(this).showUrlById(it)
                }
            } catch (e: NoSuchElementException) {
                return@setOnSearchItemClickListener
            }
            searchView.close()
            // The counter is shared with handleIncomingIntent and countAndShowInterstitial. It
            // advances even in the full version, but the ad shows only while that version is
            // locked and only at counts 6, 12, 18 and so on.
            SettingsPrefs.mainDialogCount += 1
            if (!SettingsPrefs.isFullVersionUnlocked && SettingsPrefs.mainDialogCount % 6 == 0) {
                UrlUtils.showAd(interstitialAd)
            }
        }
        searchView.hint = "Search"
        searchView.setOnQueryTextListener(object : Search.OnQueryTextListener {
            // Submitted queries go into the search history table. Returning true marks the
            // submission as handled.
            override fun onQueryTextSubmit(query: CharSequence): Boolean {
                val searchItem = SearchItem(this@MainActivity)
                searchItem.title = query
                historyTable.addItem(searchItem)
                return true
            }

            override fun onQueryTextChange(newText: CharSequence) {}
        })
        searchView.adapter = searchAdapter
    }

    /**
     * recreate reruns onCreate, which reads the new theme through getThemeForActivity. Because
     * savedInstanceState is then non-null, the intent is not handled a second time.
     */
    private fun toggleDarkMode() {
        SettingsPrefs.toggleDarkMode()
        recreate()
    }

    /**
     * Leaves room below the pager for the banner. Its 50 dp matches the BANNER_HEIGHT_50 size used
     * in loadBannerAd. For example, density 2.0 gives 100.5 and so 100 px, and density 1.5 gives
     * 75.5 and so 75 px.
     */
    private fun applyPagerMargin() {
        val layoutParams = view_pager_main.layoutParams as ViewGroup.MarginLayoutParams
        val d = this@MainActivity.resources.displayMetrics.density
        // Sets the margin bottom to 50 dp (0.5 added so that the conversion to an integer rounds to the nearest pixel)
        layoutParams.setMargins(0, 0, 0, (50 * d + 0.5f).toInt())
        view_pager_main.requestLayout()
    }

    /**
     * The three extras are checked independently, so one intent can trigger several branches. A
     * null string in the first two branches returns from the whole method and skips any later
     * extras.
     */
    private fun handleIncomingIntent() {
        if (intent != null && intent.extras != null) {
            if (intent.hasExtra("EXTRA_LONG_URL")) {
                pagerAdapter?.filterUrls(intent.extras?.getString("EXTRA_LONG_URL") ?: return)
            }
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                val txtToShorten = intent.extras?.getString(Intent.EXTRA_TEXT) ?: return
                // Text shared from another app reaches the adapter only if it looks like a URL;
                // anything else produces a toast instead.
                if (UrlUtils.matchesUrlPattern(txtToShorten))
                    pagerAdapter?.filterUrls(txtToShorten)
                else
                    Toast.makeText(this, getString(R.string.notUrl), Toast.LENGTH_LONG).show()
            }
            // Opening a specific URL counts toward the same interstitial cycle as a search click.
            // hasExtra guards getInt, so its default of 0 is not used here.
            if (intent.hasExtra("EXTRA_SHORT_URL_ID")) {
                SettingsPrefs.mainDialogCount += 1
                if (!SettingsPrefs.isFullVersionUnlocked && SettingsPrefs.mainDialogCount % 6 == 0) {
                    UrlUtils.showAd(interstitialAd)
                }
                intent.extras?.getInt("EXTRA_SHORT_URL_ID")?.let {
                    UrlDetailsDialog(this).showUrlById(it)
                }
            }
        }
    }

    /**
     * Must run before initViews, since selectTab and the page callbacks index the arrays filled
     * here.
     */
    private fun bindViews() {
        searchView = findViewById(R.id.searchView)
        setupSearch()
        home_classify_url.setOnClickListener(this)
        home_classify_favorites.setOnClickListener(this)
        home_classify_bulk.setOnClickListener(this)
        arrImage = arrayOf<ImageView>(home_classify_url, home_classify_favorites, home_classify_bulk)
        arrRefImage = arrayOf<ImageView>(
            eve_home_classify_url, eve_home_classify_favorites,
            eve_home_classify_bulk
        )
    }

    /**
     * The theme is set before super.onCreate and setContentView so the inflated layout uses it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        val theme = UrlUtils.getThemeForActivity(this)
        setTheme(theme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bindViews()
        initViews()
        // This runs after initViews because it calls pagerAdapter, which initViews creates. With a
        // null adapter the shared URL would be silently ignored. A recreated activity has handled
        // its intent already.
        if (savedInstanceState == null) handleIncomingIntent()
        // With readAgain false, preference defaults are written only if they have never been set.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)

        llAdView = findViewById(R.id.lladView)
        val PERMISSIONS_STORAGE = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Check if we have write permission
        if (!permissionRequested && !PermissionChecker.hasPermissions(this, PERMISSIONS_STORAGE)) {
            permissionRequested = true
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 3)
        }
        ClipBoardWorker.checkClipBoard()
        // The margin is applied only while ads are shown, so the full version's pager fills to the
        // bottom.
        if (!SettingsPrefs.isFullVersionUnlocked)
            applyPagerMargin()
        // The tag string becomes the prefix of every ad event name, for example
        // event_InterstitialAd_MainDialogonAdLoaded.
        loadInterstitial("event_InterstitialAd_MainDialog")
        loadBannerAd(
            this, llAdView,
            getString(R.string.bannerad_mainactivity),
            "event_bannerAd_MainActivity"
        )
    }

    /**
     * The remove-ads entry is hidden once the full version is unlocked. Returning true makes the
     * menu display.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.main, menu)
        if (SettingsPrefs.isFullVersionUnlocked) {
            menu.findItem(R.id.tool_supportDev).isVisible = false
        }
        return true
    }

    /**
     * Every handled item logs an Event_OptionsItemSelected event with its own key, then acts and
     * returns true. Unknown ids fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.tool_main_share -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_OptionsItemSelected", analytics,
                    "key_share_click", getString(R.string.share)
                )
                startActivity(ShareIntents.createShareIntent(this))
                return true
            }
            R.id.tool_main_rate -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_OptionsItemSelected", analytics,
                    "key_rate_click", getString(R.string.rate1)
                )
                val rateDialog =
                    RatingDialogs.companion.createRatingDialogByFlag(this, false)
                rateDialog.show()
                return true
            }
            R.id.tool_main_feedback -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_OptionsItemSelected", analytics,
                    "key_feedback_click", getString(R.string.title_send_feedback)
                )
                UrlUtils.sendFeedback(this)
                return true
            }
            R.id.tool_main_dark_mode -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_OptionsItemSelected", analytics, "key_dark_mode_click", getString(R.string.title_dark_mode)
                )
                // Unlike the drawer header toggle, this event carries no value for the new
                // dark-mode state.
                toggleDarkMode()
                return true
            }
            R.id.tool_main_settings -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_OptionsItemSelected", analytics,
                    "key_settings_click", getString(R.string.title_settings)
                )
                startActivity(Intent(this, SettingsActivity::class.java))
                return true
            }
            R.id.tool_main_search -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_OptionsItemSelected", analytics,
                    "key_search_icon_click", getString(R.string.search)
                )
                // Passing the menu item lets the search view open from that item.
                searchView.open(item)
                return true
            }
            R.id.tool_supportDev -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_OptionsItemSelected", analytics,
                    "key_remove_ads_click", getString(R.string.remove_ads_title)
                )
                // The same action string is set on the drawer's remove-ads entry.
                val intent = Intent(this, RemoveAdsActivity::class.java)
                intent.action = "INTENT_REMOVE_ADS"
                startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Back closes an open drawer first; only a closed drawer lets back leave the activity.
     */
    public override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The home entry only logs an event. Every branch then closes the drawer and returns true,
     * which marks the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.drawer_item_home -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_NavItemSelection", analytics, "key_home_select",
                    getString(R.string.home)
                )
            }
            R.id.drawer_item_settings -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_NavItemSelection", analytics, "key_settings_select",
                    getString(R.string.settings)
                )
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.drawer_item_share -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_NavItemSelection", analytics, "key_share_select",
                    getString(R.string.share)
                )
                val intent = ShareIntents.createShareIntent(this)
                startActivity(intent)
            }
            R.id.drawer_item_rate -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_NavItemSelection", analytics,
                    "key_rate_select", getString(R.string.rate1)
                )
                val rateDialog =
                    RatingDialogs.companion.createRatingDialogByFlag(this, false)
                rateDialog.show()
            }
            R.id.drawer_item_about -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_NavItemSelection", analytics, "key_about_select",
                    getString(R.string.title_about)
                )
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.drawer_item_remove_ads -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent(
                    "Event_NavItemSelection", analytics,
                    "key_removeAds_select", getString(R.string.remove_ads_title)
                )
                val intent = Intent(this, RemoveAdsActivity::class.java)
                intent.action = "INTENT_REMOVE_ADS"
                startActivity(intent)
            }
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Each listener callback logs its event name after the tag with empty key and values, so each
     * event's name alone identifies both the ad placement and the callback.
     */
    private fun loadInterstitial(tag: String) {
        if (!SettingsPrefs.isFullVersionUnlocked) {
            // In the full version this is never created, so interstitialAd stays null for every
            // later showAd call.
            interstitialAd = InterstitialAd(this, getString(R.string.interstitialad_maindialog))
            interstitialAd?.adListener = object : InterstitialAdListener {
                override fun onInterstitialDismissed(p0: Ad?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onInterstitialDismissed", analytics, "", "", "")
                }

                override fun onAdClicked(p0: Ad?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onAdClicked", analytics, "", "", "")
                }

                override fun onInterstitialDisplayed(p0: Ad?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onInterstitialDisplayed", analytics, "", "", "")
                }

                override fun onError(p0: Ad?, p1: AdError?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onError", analytics, "", "", "")
                }

                override fun onAdLoaded(p0: Ad?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onAdLoaded", analytics, "", "", "")
                }

                override fun onLoggingImpression(p0: Ad?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onLoggingImpression", analytics, "", "", "")
                }
            }
            // Starts the fetch only. The ad is shown later through UrlUtils.showAd when the
            // counter reaches a multiple of 6.
            interstitialAd?.loadAd()
        }
    }

    /**
     * The banner is added to the container before loadAd, so its slot is in the layout when the ad
     * arrives. Nothing is created in the full version.
     */
    private fun loadBannerAd(context: Context, llAdView: LinearLayout, adUnitId: String, tag: String) {
        if (!SettingsPrefs.isFullVersionUnlocked) {
            bannerAd = AdView(context, adUnitId, AdSize.BANNER_HEIGHT_50)
            bannerAd?.adListener = object : AdListener {
                override fun onAdClicked(p0: Ad?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onAdClicked", analytics, "", "", "")
                }

                override fun onAdLoaded(p0: Ad?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onAdLoaded", analytics, "", "", "")
                }

                override fun onError(p0: Ad?, p1: AdError?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onError", analytics, "", "", "")
                }

                override fun onLoggingImpression(p0: Ad?) {
                    val analytics = getAnalytics(this@MainActivity)
                    UrlUtils.logEvent("${tag}onLoggingImpression", analytics, "", "", "")
                }
            }
            llAdView.addView(bannerAd)
            bannerAd?.loadAd()
        }
    }

    /**
     * Both ads are released before the superclass tears the activity down. The null-checked calls
     * cover the full version, where neither ad exists.
     */
    override fun onDestroy() {
        bannerAd?.destroy()
        interstitialAd?.destroy()
        super.onDestroy()
    }

    /**
     * Same count-then-show rule as the search click and the EXTRA_SHORT_URL_ID path, exposed
     * publicly so callers outside this class can advance the shared counter.
     */
    fun countAndShowInterstitial() {
        SettingsPrefs.mainDialogCount += 1
        if (!SettingsPrefs.isFullVersionUnlocked && SettingsPrefs.mainDialogCount % 6 == 0) {
            UrlUtils.showAd(interstitialAd)
        }
    }

    /**
     * Cross-fades the current icon from 0.8 down to 0.2 and the next from 0.2 up to 0.8 as the
     * offset grows. At position 0 with offset 0.5, both come out at 0.8 − 0.5 × 0.6 = 0.5 and 0.2
     * + 0.3 = 0.5.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val alphaValuePgr = .2f
        val alphaValueMainImg = .8f
        arrImage[position].alpha = alphaValueMainImg - positionOffset * (alphaValueMainImg - alphaValuePgr)
        // There are three icons, so the last page has no right-hand neighbour to fade in.
        if (position + 1 < 3) {
            arrImage[position + 1].alpha = alphaValuePgr + positionOffset * (alphaValueMainImg - alphaValuePgr)
        }
    }

    /**
     * A settled page change updates the highlighted icons in both arrays.
     */
    override fun onPageSelected(position: Int) {
        SelectionAnimator.selectImage(position, this, arrImage, arrRefImage)
    }

    /**
     * Maps each icon id to page 0, 1 or 2; any other id leaves the page unchanged. The highlight
     * is then taken from the pager's actual currentItem rather than the requested one.
     */
    private fun selectTab(view: View?) {
        when (view!!.id) {
            R.id.home_classify_url ->
                view_pager_main!!.currentItem = 0
            R.id.home_classify_favorites -> {
                view_pager_main!!.currentItem = 1
            }
            R.id.home_classify_bulk -> {
                view_pager_main!!.currentItem = 2
            }
        }
        val index = view_pager_main!!.currentItem
        SelectionAnimator.selectImage(index, this, arrImage, arrRefImage)
    }

    /**
     * Each tab icon logs its view id as the event key before switching pages through selectTab.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.home_classify_url -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent("Event_currentTabLayoutPosition", analytics, view.id.toString(), "")
                selectTab(view)
            }
            R.id.home_classify_favorites -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent("Event_currentTabLayoutPosition", analytics, view.id.toString(), "")
                selectTab(view)
            }
            R.id.home_classify_bulk -> {
                val analytics = firebaseAnalytics
                UrlUtils.logEvent("Event_currentTabLayoutPosition", analytics, view.id.toString(), "")
                selectTab(view)
            }
        }
    }

    /**
     * Only request code 2 produces a visible result, a toast when the first permission was
     * granted. The other codes change no state.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // permission denied
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    }
                }
            }
            2 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.save_permission_granted), Toast.LENGTH_SHORT)
                        .show()
                }
            }
            3 -> if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // permission denied
            }
            else -> {
            }
        }
    }

    /**
     * No action here; the anonymous listener in initViews tracks scroll state to reset its swipe
     * counter.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Returns to the first page after a bulk operation finishes. The resulting page change also
     * updates the icon highlight through onPageSelected.
     */
    override fun onBulkCreated() {
        view_pager_main.currentItem = 0
    }
}
