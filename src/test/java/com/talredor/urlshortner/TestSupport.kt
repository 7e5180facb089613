package com.talredor.urlshortner

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, for work that hops between background threads and the main thread. */
fun waitUntil(what: String = "condition", seconds: Int = 15, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Starts the local stand-in of the shortening servers (once per JVM); call it from @Before. */
fun startShortenerServer() = shortener.ShortenerServer.startOnce()

/**
 * Robolectric gives every test a fresh Application and files, but singletons in static fields outlive it:
 * the Room database, the Kotpref model and the view model factory (which keeps the first Application).
 * Call this from @Before so each test starts empty.
 */
fun resetAppState() {
    val field = com.talredor.urlshortner.db.AppDatabase::class.java.getDeclaredField("INSTANCE")
    field.isAccessible = true
    (field.get(null) as com.talredor.urlshortner.db.AppDatabase?)?.close()
    field.set(null, null)
    BitlyUserDetails.INSTANCE.clear()
    androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    // bind the database to this test's app before late posts of an earlier test can rebuild it on theirs
    com.talredor.urlshortner.db.AppDatabase.getInstance(appContext())
}

fun appContext(): android.content.Context = org.robolectric.RuntimeEnvironment.getApplication()

private val io = java.util.concurrent.Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }

/** Runs a Room call off the main thread, as the DAOs require. */
fun <T> offMain(block: () -> T): T = io.submit(java.util.concurrent.Callable(block)).get()
