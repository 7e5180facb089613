/*
 * Gives the app one access point to stored short urls and providers, backed by the shared
 * AppDatabase. The list queries are created once in init as LiveData, so observers see table
 * changes without further calls. Single-row reads and inserts run on the caller's thread or block
 * it, while deletes and updates are launched on the IO dispatcher inside a supervised scope. Each
 * new url gets its shortened form from Providers before insertion, and its page title is fetched
 * and written back later in the background.
 */
package com.talredor.urlshortner.db

import android.content.Context
import androidx.lifecycle.LiveData
import com.leocardz.link.preview.library.LinkPreviewCallback
import com.leocardz.link.preview.library.SourceContent
import com.leocardz.link.preview.library.TextCrawler
import com.talredor.urlshortner.adapters.BulkUrlData
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.db.entity.UrlProvider
import com.talredor.urlshortner.db.dao.UrlDao
import com.talredor.urlshortner.db.dao.UrlProviderDao
import com.talredor.urlshortner.models.Providers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsyncResult
import java.util.Date
import kotlin.coroutines.CoroutineContext

class AppRepository(context: Context) {
    private val urls: LiveData<List<ShortUrl>>
    private val favouriteUrls: LiveData<List<ShortUrl>>
    private val providers: LiveData<List<UrlProvider>>
    private val urlDao: UrlDao
    private val providerDao: UrlProviderDao
    /**
     * A SupervisorJob keeps one failed delete or update from cancelling the other jobs launched in
     * scope.
     */
    private var job = SupervisorJob()
    /**
     * coroutineContext is a getter, so the value used here combines job, already initialized
     * above, with the default dispatcher.
     */
    private val scope = CoroutineScope(coroutineContext)

    private val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    init {
        val db = AppDatabase.getInstance(context)
        providerDao = db.providerDao()
        urlDao = db.urlDao()
        // These queries are built once and shared, so repeated getter calls return the same
        // LiveData objects.
        urls = urlDao.getAll()
        favouriteUrls = urlDao.getFavourites()
        providers = providerDao.getAll()
    }

    fun getUrl(id: Int): ShortUrl? {
        // Blocks the calling thread until the background query hands back the row, or null.
        return doAsyncResult {
            urlDao.getById(id)
        }.get()
    }

    fun getUrls(): LiveData<List<ShortUrl>> {
        return urls
    }

    fun getFavouriteUrls(): LiveData<List<ShortUrl>> {
        return favouriteUrls
    }

    fun getProviders(): LiveData<List<UrlProvider>> {
        return providers
    }

    fun deleteUrl(id: Int): Job {
        return scope.launch(Dispatchers.IO) {
            // Ids of zero or below are skipped without touching the database.
            if (id > 0) {
                urlDao.deleteById(id)
            }
        }
    }

    fun updateUrl(url: ShortUrl): Job {
        return scope.launch(Dispatchers.IO) {
            urlDao.update(url)
        }
    }

    /**
     * Insert and lookup run on the calling thread, and the builder does not allow main-thread
     * queries, so this must be called off the main thread. The title starts empty and is filled in
     * later by setUrlTitle.
     */
    fun addUrl(longUrl: String, isFavourite: Boolean, providerId: Int): ShortUrl {
        try {
            val url = longUrl.trim()
            val shortUrl = Providers.shortenUrl(url, providerId)
            val id = urlDao.insert(
                ShortUrl(
                    0,
                    url,
                    shortUrl,
                    "",
                    isFavourite,
                    providerId,
                    Date().time,
                    Date().time
                )
            )
            // The Long row id returned by insert is narrowed to Int for the Int-based lookups.
            setUrlTitle((id).toInt())
            return urlDao.getById(id.toInt())
        } catch (ex: Exception) {
            throw ex
        }
    }

    // Fetches the page title of the stored url and saves it once available
    private fun setUrlTitle(id: Int): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            val url = urlDao.getById(id)
            TextCrawler().makePreview(
                object : LinkPreviewCallback {
                    override fun onPre() {}
                    override fun onPos(sourceContent: SourceContent?, isNull: Boolean) {
                        // Failed or null previews leave the stored title unchanged.
                        if (sourceContent != null && sourceContent.isSuccess) {
                            GlobalScope.launch(Dispatchers.IO) {
                                // The row is read again, so changes made during the fetch are kept.
                                urlDao.getById(id)?.let {
                                    it.title = sourceContent.title
                                    urlDao.update(it)
                                }
                            }
                        }
                    }
                },
                if (!url.longUrl.startsWith("http://") && !url.longUrl.startsWith("https://"))
                    "https://${url.longUrl}"
                else
                    url.longUrl
            )
        }
    }

    fun addUrls(list: List<BulkUrlData>, providerId: Int) {
        try {
            val shortUrls = list
                .mapIndexed { _, it ->
                    return@mapIndexed ShortUrl(
                        0,
                        it.longUrl.trim(),
                        Providers.shortenUrl(it.longUrl.trim(), providerId),
                        "",
                        it.isFavourite,
                        providerId,
                        Date().time,
                        Date().time
                    )
                }

            // insertAll returns one id per inserted row, and each id starts its own background
            // title fetch.
            val ids = urlDao.insertAll(shortUrls)
            ids.forEach {
                setUrlTitle(it.toInt())
            }
        } catch (ex: Exception) {
            throw ex
        }
    }

}
