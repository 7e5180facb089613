/*
 * Backs the single-URL screen by exposing the providers and all saved short URLs as LiveData from
 * AppRepository. insertUrl runs the repository call on the IO dispatcher and posts the outcome
 * back on the main thread. The scope depends on one Job that onCleared cancels, which stops work
 * and callbacks still running after the screen goes away.
 */
package com.talredor.urlshortner.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.talredor.urlshortner.db.AppRepository
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.db.entity.UrlProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class UrlFragmentViewModel(application: Application) : AndroidViewModel(application) {
    private val job = Job()

    /**
     * Main is the default dispatcher here, and insertUrl switches to IO explicitly for the
     * database work.
     */
    private fun createContext(): CoroutineContext = job + Dispatchers.Main
    private val scope = CoroutineScope(createContext())
    private val database = AppRepository(application)

    fun getProviders(): LiveData<List<UrlProvider>> = database.getProviders()

    fun getAllUrls(): LiveData<List<ShortUrl>> = database.getUrls()

    fun insertUrl(longUrl: String, isFavourite: Boolean, providerId: Int,
                  callback: ((url: ShortUrl?, error: Exception?) -> Unit)): Job {
        // The returned Job lets callers cancel or await this single insert.
        return scope.launch(Dispatchers.IO) {
            try {
                // The repository returns the stored ShortUrl, and the callback passes it on to the
                // caller.
                val result = database.addUrl(providerId = providerId, longUrl = longUrl, isFavourite = isFavourite)
                scope.launch(Dispatchers.Main) {
                    // The callback fires once on the main thread, carrying either the stored URL
                    // with a null error or a null URL with the exception.
                    callback.invoke(result, null)
                }
            } catch (e: Exception) {
                scope.launch(Dispatchers.Main) {
                    callback.invoke(null, e)
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the shared Job, so any unfinished insert and any queued callback are dropped.
        job.cancel()
    }
}
