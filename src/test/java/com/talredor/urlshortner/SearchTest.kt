/*
 * Drives the search flow of MainActivity under Robolectric. Two URLs are stored through the DAO,
 * the search bar is opened from the toolbar item, and its children are read by position: an
 * EditText first, then a ScrollView that wraps the LinearLayout of suggestion rows. Typing narrows
 * the rows, submitting records the query, and clicking a row opens the details dialog and hides
 * the bar. The search history is then read straight from its SQLite file. resetAppState in setUp
 * gives the run an empty database and fresh singletons.
 */
package com.talredor.urlshortner

import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.util.SettingsPrefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before
    fun setUp() = resetAppState()

    // Job 9: every stored URL suggested, filtered by the query; a choice opens its details; a submit is kept.
    @Test
    fun searchSuggestsOpensDetailsAndKeepsHistory() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        storeUrl("is.gd/alpha", title = "Alpha page")
        storeUrl("v.gd/beta", title = "Beta page", provider = 2)
        main.onOptionsItemSelected(RoboMenuItem(R.id.tool_main_search))
        val search = main.searchView
        assertEquals(View.VISIBLE, search.visibility)
        val field = search.getChildAt(0) as EditText
        val suggestions = (search.getChildAt(1) as ScrollView).getChildAt(0) as LinearLayout
        // The rows are stored after setup, so the list fills in later than the click. waitUntil
        // idles the main looper until both stored rows show.
        waitUntil("all URLs suggested") { suggestions.childCount == 2 }
        field.setText("beta")
        // This is checked with no wait, so filtering happens as the text changes. "beta" keeps
        // only the second row, which has it in both its short URL and its title.
        assertEquals(1, suggestions.childCount)
        // Submitting before the click is what writes the history row. The check below expects
        // exactly one row, holding the typed text "beta" as it is.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        suggestions.getChildAt(0).performClick()
        assertEquals("v.gd/beta", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_short_url_dialog).text.toString())
        assertEquals(View.GONE, search.visibility)
        // Opening the dialog from a suggestion adds one to the main dialog count.
        assertEquals(1, SettingsPrefs.INSTANCE.mainDialogCount)
        // The history is read from its own file, opened read-only, and not through the app.
        val history = SQLiteDatabase.openDatabase(main.getDatabasePath("search_history.db").path, null, SQLiteDatabase.OPEN_READONLY)
        history.rawQuery("SELECT title FROM search_history", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("beta", it.getString(0))
        }
        history.close()
    }
}
