/*
 * Checks the settings screen and SettingsPrefs against the same default SharedPreferences. The
 * first test edits preferences through the PreferenceFragment that SettingsActivity places in
 * android.R.id.content, reads the result back through SettingsPrefs, then checks both ways of
 * leaving the screen. The second test writes raw strings into the store and checks the integer
 * codes they become, including the fallback for values outside the lists. The third test builds
 * each activity and asks UrlUtils for its theme before and after toggling dark mode. No reset runs
 * before these tests, so the default assertions expect the fresh store Robolectric gives each
 * test.
 */
package com.talredor.urlshortner

import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.preference.SwitchPreference
import com.talredor.urlshortner.activities.AboutActivity
import com.talredor.urlshortner.activities.ExitActivity
import com.talredor.urlshortner.activities.LaunchActivity
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.activities.RemoveAdsActivity
import com.talredor.urlshortner.activities.SettingsActivity
import com.talredor.urlshortner.util.SettingsPrefs
import com.talredor.urlshortner.util.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The getters are read right after each write, so they must see what the fragment or the raw
     * editor has just committed.
     */
    private val prefs = SettingsPrefs.INSTANCE
    private val app = RuntimeEnvironment.getApplication()

    // Job 14: the settings screen shows every key, SettingsPrefs reads what it writes, Up and Back finish it.
    @Test
    fun settingsScreenWritesWhatSettingsPrefsReads() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val fragment = controller.get().fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
        // Looks a preference up by the string resource of its key and casts it to T without a
        // check. A wrong T fails only when a member of T is used.
        fun <T> pref(key: Int) = fragment.findPreference(app.getString(key)) as T
        // These three switches are only checked to exist.
        listOf(R.string.key_background_clipping, R.string.key_remove_protocol, R.string.key_vibrate)
            .forEach { assertNotNull(pref<SwitchPreference>(it)) }
        // Setting a value on the preference object writes the store at once, so SettingsPrefs
        // reads it with no save step.
        pref<SwitchPreference>(R.string.key_dark_mode).isChecked = true
        pref<ListPreference>(R.string.key_defaultprovider).value = app.getString(R.string.value_tinyurl)
        pref<ListPreference>(R.string.key_shortener_withinapp).value = app.getString(R.string.value_do_nothing)
        assertTrue(prefs.isDarkMode)
        // tinyurl gives provider code 5, and do_nothing gives within-app action 4.
        assertEquals(5, prefs.defaultProvider)
        assertEquals(4, prefs.withinAppAction)

        // Up (android.R.id.home) is handled and returns true. Back is tried on a second instance
        // because the first one is already finishing.
        assertTrue(controller.get().onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertTrue(controller.get().isFinishing)
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }

    // Rule: stored provider and within-app action values map to their codes; unknown or missing values give the default.
    @Test
    fun storedValuesMapToCodes() {
        val store = PreferenceManager.getDefaultSharedPreferences(app)
        fun put(key: Int, value: String) = store.edit().putString(app.getString(key), value).commit()
        // Before any write, the missing keys give provider 1 and action 0.
        assertEquals(1, prefs.defaultProvider)
        assertEquals(0, prefs.withinAppAction)
        mapOf(R.string.value_isgd to 1, R.string.value_vgd to 2, R.string.value_bitly to 3, R.string.value_shortest to 4,
            R.string.value_tinyurl to 5).forEach { (value, code) ->
            put(R.string.key_defaultprovider, app.getString(value)); assertEquals(code, prefs.defaultProvider)
        }
        // The within-app codes covered here are 0, 1, 2 and 4.
        mapOf(R.string.value_show_dialog to 0, R.string.value_show_notification to 1, R.string.value_copytoclipboard to 2,
            R.string.value_do_nothing to 4).forEach { (value, code) ->
            put(R.string.key_shortener_withinapp, app.getString(value)); assertEquals(code, prefs.withinAppAction)
        }
        // Values outside the lists fall back to the same defaults as a missing key: provider 1 and
        // action 0.
        put(R.string.key_defaultprovider, "goo.gl")
        put(R.string.key_shortener_withinapp, "open_browser")
        assertEquals(1, prefs.defaultProvider)
        assertEquals(0, prefs.withinAppAction)
    }

    // Rule: each screen's theme in light and dark mode.
    @Test
    fun themeFollowsDarkModePerActivity() {
        // The activities are only constructed and never taken through onCreate. The theme depends
        // on the activity and on the dark-mode flag.
        val screens = listOf(MainActivity::class.java, SettingsActivity::class.java, AboutActivity::class.java,
            RemoveAdsActivity::class.java, ExitActivity::class.java, LaunchActivity::class.java)
            .map { Robolectric.buildActivity(it).get() }
        fun themes() = screens.map { UrlUtils.getThemeForActivity(it) }
        assertFalse(prefs.isDarkMode)
        assertEquals(listOf(R.style.AppTheme, R.style.AppTheme_Settings, R.style.AboutTheme, R.style.AppTheme_Donate,
            R.style.AppTheme_ExitActivity, R.style.AppTheme), themes())
        // In dark mode AboutActivity keeps AboutTheme, and RemoveAdsActivity gets the plain dark
        // app theme rather than a donate variant.
        prefs.toggleDarkMode()
        assertEquals(listOf(R.style.AppTheme_Dark, R.style.AppTheme_Settings_Dark, R.style.AboutTheme, R.style.AppTheme_Dark,
            R.style.AppTheme_ExitActivity_Dark, R.style.AppTheme_Dark), themes())
    }
}
