/*
 * Checks the app database under Robolectric. A fresh database is seeded with five providers in a
 * fixed order, and its LiveData queries track an insert, an update and a delete. A hand-built
 * version-1 SQLite file is upgraded in place on first open. Writes and direct reads go through
 * offMain, and query results are polled with waitUntil, because the lists fill asynchronously.
 */
package com.talredor.urlshortner

import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import com.talredor.urlshortner.db.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    @Before
    fun setUp() = resetAppState()

    /**
     * LiveData delivers values only while it has an active observer; observeForever counts as
     * always active, so the value keeps updating without any lifecycle owner.
     */
    private fun <T> LiveData<T>.observed() = apply { observeForever { } }

    // Job 23: a new database is seeded with the providers, and its LiveData lists follow every change.
    @Test
    fun newDatabaseSeedsProvidersAndListsFollowChanges() {
        val db = AppDatabase.getInstance(appContext())
        val providers = db.providerDao().getAll().observed()
        val urls = db.urlDao().getAll().observed()
        val favourites = db.urlDao().getFavourites().observed()
        // Waiting for exactly five rows, rather than reading at once, gives seeding time to finish
        // before the names and their order are compared.
        waitUntil("providers seeded") { providers.value?.size == 5 }
        assertEquals(listOf("is.gd", "v.gd", "bitly", "shorte.st", "tinyurl"), providers.value!!.map { it.name })
        val id = storeUrl("is.gd/abc")
        waitUntil("row listed") { urls.value?.size == 1 }
        assertEquals(0, favourites.value!!.size)
        // Reads the row by id, flips its favourite flag and writes the whole row back, which the
        // favourites query must then pick up.
        offMain { db.urlDao().update(db.urlDao().getById(id).apply { isFavorite = true }) }
        waitUntil("favourite listed") { favourites.value?.size == 1 }
        offMain { db.urlDao().deleteById(id) }
        // One delete must empty both lists, which shows the favourites list is drawn from the same
        // rows.
        waitUntil("row gone") { urls.value!!.isEmpty() && favourites.value!!.isEmpty() }
    }

    // Job 23: a version-1 file is migrated to 3: title column added empty, link.la provider deleted.
    @Test
    fun versionOneFileMigratesToThree() {
        // The file is written under the name app_database before getInstance first runs, so the
        // test expects opening it to upgrade this file rather than create a new one.
        val file = appContext().getDatabasePath("app_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE url_providers (name TEXT NOT NULL, url TEXT NOT NULL, id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            execSQL("CREATE TABLE urls (longUrl TEXT NOT NULL, shortUrl TEXT NOT NULL, favourite INTEGER NOT NULL, providerId INTEGER NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            // The first provider gets id 1, which the url row points at; the second provider is
            // the one the upgrade must delete.
            execSQL("INSERT INTO url_providers (name, url) VALUES (?, ?), (?, ?)", arrayOf("is.gd", "https://is.gd", "link.la", "http://thelink.la"))
            execSQL("INSERT INTO urls (longUrl, shortUrl, favourite, providerId, createdAt, updatedAt) VALUES (?, ?, 0, 1, 1, 1)", arrayOf("example.com", "is.gd/old"))
            // Assigning version sets SQLite's user_version to 1, which is what marks the file as
            // schema version 1 when it is next opened.
            version = 1
            close()
        }
        val db = AppDatabase.getInstance(appContext())
        val old = offMain { db.urlDao().getById(1) }
        // The pre-upgrade short URL survives, and the added title column reads back as an empty
        // string rather than null.
        assertEquals(listOf("is.gd/old", ""), listOf(old.shortUrl, old.title))
        val providers = db.providerDao().getAll().observed()
        waitUntil("providers read") { providers.value != null }
        assertEquals(listOf("is.gd"), providers.value!!.map { it.name })
    }
}
