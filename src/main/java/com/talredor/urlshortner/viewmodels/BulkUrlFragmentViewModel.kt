/*
 * Backs the bulk-shortening screen by exposing the provider list as LiveData and saving a batch of
 * URLs through AppRepository. Saving runs on the IO dispatcher inside a scope tied to a Job. The
 * result goes back through a callback posted to the main thread, and clearing the ViewModel
 * cancels the Job so no callback fires later.
 */
package com.talredor.urlshortner.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.talredor.urlshortner.adapters.BulkUrlData
import com.talredor.urlshortner.db.AppRepository
import com.talredor.urlshortner.db.entity.UrlProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BulkUrlFragmentViewModel(application: Application) : AndroidViewModel(application) {
    private val job = Job()

    /**
     * Main is the default dispatcher, so coroutines launched without their own dispatcher run on
     * the UI thread.
     */
    private fun createContext(): CoroutineContext = job + Dispatchers.Main
    private val scope = CoroutineScope(createContext())
    private val database = AppRepository(application)

    fun getProviders(): LiveData<List<UrlProvider>> = database.getProviders()

    fun insertBulkUrl(list: List<BulkUrlData>, providerId: Int,
                      callback: ((error: Exception?) -> Unit)): Job {
        // The repository write runs on IO so the UI thread never blocks.
        return scope.launch(Dispatchers.IO) {
            try {
                database.addUrls(list = list, providerId = providerId)
                // The callback runs on Main so it can touch views. It fires once, with null on
                // success or with the caught exception.
                scope.launch(Dispatchers.Main) {
                    callback.invoke(null)
                }
            } catch (e: Exception) {
                scope.launch(Dispatchers.Main) {
                    callback.invoke(e)
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the Job stops unfinished inserts and pending callbacks after the screen is
        // gone.
        job.cancel()
    }
}
