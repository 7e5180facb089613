// The Kotlin Android Extensions plugin that generated these view properties is gone; this file
// gives MainActivity the same names, looked up by id in activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.talredor.urlshortner.R

/**
 * Each property calls findViewById on every read and caches nothing, so each read repeats the
 * view-tree search. Read them only after setContentView has inflated activity_main.
 */
val Activity.action_toolbar: Toolbar get() = findViewById(R.id.action_toolbar)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.view_pager_main: ViewPager get() = findViewById(R.id.view_pager_main)
/**
 * These three icons are the tab indicators whose alpha HomeScreenTest checks as the pager moves.
 */
val Activity.home_classify_url: ImageView get() = findViewById(R.id.home_classify_url)
val Activity.home_classify_favorites: ImageView get() = findViewById(R.id.home_classify_favorites)
val Activity.home_classify_bulk: ImageView get() = findViewById(R.id.home_classify_bulk)
/**
 * The eve_ ids are separate views in activity_main from the three above, and each is looked up on
 * its own.
 */
val Activity.eve_home_classify_url: ImageView get() = findViewById(R.id.eve_home_classify_url)
val Activity.eve_home_classify_favorites: ImageView get() = findViewById(R.id.eve_home_classify_favorites)
val Activity.eve_home_classify_bulk: ImageView get() = findViewById(R.id.eve_home_classify_bulk)
