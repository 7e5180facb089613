package com.talredor.urlshortner

import android.content.ClipboardManager
import android.content.Context
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import com.talredor.urlshortner.adapters.UrlsAdapter
import com.talredor.urlshortner.db.AppDatabase
import com.talredor.urlshortner.db.entity.ShortUrl

fun urlDao() = AppDatabase.getInstance(appContext()).urlDao()

fun clipText() = (appContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

/** Stores a row through the app's DAO and returns its id. */
fun storeUrl(shortUrl: String, title: String = "Example", favourite: Boolean = false, provider: Int = 1, longUrl: String = "example.com/page") =
    offMain { urlDao().insert(ShortUrl(0, longUrl, shortUrl, title, favourite, provider, 1L, 1L)) }.toInt()

/** Waits until the list holds [count] rows, lays it out and returns their holders. */
fun RecyclerView.rows(count: Int): List<UrlsAdapter.UrlViewHolder> {
    waitUntil("$count rows") { adapter?.itemCount == count }
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildViewHolder(getChildAt(it)) as UrlsAdapter.UrlViewHolder }
}
