/*
 * Shows a mutable list of ShortUrl entities as card rows in a RecyclerView and wires each row's
 * click targets. Tapping the card opens a details dialog and counts an interstitial through
 * MainActivity. The star toggles the favourite flag and saves it through AppRepository, and the
 * thumbnail shows a QR code. The overflow menu offers delete, a provider statistics page, copy, QR
 * code and share. The list belongs to the caller and is refilled in place by setUrls; the optional
 * listener is told the item count at construction and after each setUrls.
 */
package com.talredor.urlshortner.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.talredor.urlshortner.R
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.activities.WebViewActivity
import com.talredor.urlshortner.db.AppRepository
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.dialog.QrCodeDialog
import com.talredor.urlshortner.dialog.UrlDetailsDialog
import com.talredor.urlshortner.util.ShareIntents.INSTANCE as ShareIntents
import com.talredor.urlshortner.util.UrlUtils
import java.net.URI
import java.net.URISyntaxException

/**
 * urls is kept by reference and changed in place by setUrls and by the favourite toggle; activity
 * must be a MainActivity, because the card click casts it.
 */
class UrlsAdapter(
    private val activity: Activity,
    private val urls: MutableList<ShortUrl>,
    private val listener: OnCountChangedListener? = null
) :
    RecyclerView.Adapter<UrlsAdapter.UrlViewHolder>() {
    /**
     * Reports the starting count once at construction, so a listener learns about an empty list
     * (count 0) without waiting for setUrls.
     */
    init {
        listener?.onCountChanged(urls.size)
    }

    /**
     * Notified with the number of items in this adapter
     */
    interface OnCountChangedListener {
        /**
         * Called with the list size, from init and again from setUrls.
         */
        fun onCountChanged(count: Int)
    }

    /**
     * A repository created from the activity; used for favourite updates and deletes.
     */
    private val database: AppRepository = AppRepository(activity)
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)

    override fun getItemCount(): Int {
        return urls.size
    }

    /**
     * Every listener set here indexes urls with the position passed at bind time, not with a
     * position read at click time.
     */
    override fun onBindViewHolder(holder: UrlViewHolder, position: Int) {
        // Update text
        holder.longUrlView.text = urls[position].longUrl
        holder.shortUrlView.text = urls[position].shortUrl
        // createdAt is turned into display text by UrlUtils.formatDate.
        holder.dateView.text = UrlUtils.formatDate(urls[position].createdAt)
        holder.titleView.text = urls[position].title
        // Handle click on url row
        holder.cardView.setOnClickListener {
            if (analytics != null) {
                UrlUtils.logEvent(
                    "Event_cvUrlClick", analytics, UrlDetailsDialog::class.java
                        .toString(), "", ""
                )
            }
            (activity as MainActivity).countAndShowInterstitial()
            // The dialog loads the row by its id rather than receiving the entity.
            UrlDetailsDialog(activity).showUrlById(urls[position].id)
        }
        // Update favorite image according to the state of the row
        if (urls[position].isFavorite) {
            // The icon is set on every bind, so a recycled holder never keeps the previous row's
            // star.
            holder.favouriteView.setImageResource(R.drawable.ic_star)
        } else {
            holder.favouriteView.setImageResource(R.drawable.ic_star_border)
        }
        // Handle click on star image
        holder.favouriteView.setOnClickListener {
            // Flips the flag on the in-memory entity and saves the whole entity; the toast follows
            // the new value, so false becoming true shows the added message.
            urls[position].isFavorite = !urls[position].isFavorite
            database.updateUrl(urls[position])
            // Show the appropriate toast based on favorite state
            if (urls[position].isFavorite) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.url_added_successfully),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.url_favorites_removed_successfully),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Handel thumbnail click, create QR dialog and pass url to show its QR Code in it
        holder.thumbnailView.setOnClickListener {
            if (analytics != null) {
                UrlUtils.logEvent(
                    "Event_thumbnailClick", analytics, QrCodeDialog::class.java
                        .toString(), "", ""
                )
            }
            // The QR code is built from the short URL string only.
            QrCodeDialog(activity).showQrCode(urls[position].shortUrl)
        }
        // Handle click on more image
        holder.moreView.setOnClickListener {
            // A new popup anchored to the more icon is built on every click.
            val popup = PopupMenu(activity, holder.moreView)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.tool_delete -> {
                        if (analytics != null) {
                            // The host for the event is taken from the displayed short URL text.
                            UrlUtils.logEvent(
                                "Event_optionsMenuClick", analytics, "Delete_click",
                                UrlUtils.extractHost(holder.shortUrlView.text.toString()), ""
                            )
                        }
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.url_del_success),
                            Toast.LENGTH_LONG
                        ).show()
                        // The row is removed from the repository by id after the toast is shown.
                        database.deleteUrl(urls[position].id)
                    }
                    R.id.tool_analytics -> {
                        var url: String
                        try {
                            url = ""
                            // URI throws URISyntaxException for a malformed short URL, which the
                            // first catch reports as an invalid URI.
                            val uri = URI(urls[position].shortUrl)
                            val path = uri.path
                            // For an opaque URI the path is null and this split throws; the
                            // generic catch below reports that case.
                            val parts: List<String> = path.split("/")
                            val key = parts.last()
                            when (UrlUtils.extractHost(holder.shortUrlView.text.toString())) {
                                "bit.ly" -> url = "https://bitly.com/$key+"
                                "v.gd" -> {
                                    url = "https://v.gd/stats.php?url=$key"
                                }
                                "is.gd" -> {
                                    url = "https://is.gd/stats.php?url=$key"
                                }
                                "thelink.la" -> {
                                    url = "http://thelink.la/click-count.php?url_key=$key"
                                }
                                else -> {
                                    // Hosts without a statistics page get a toast and consume the
                                    // menu event without opening anything.
                                    Toast.makeText(
                                        activity,
                                        activity.getString(R.string.analytics_notAvailable),
                                        Toast.LENGTH_LONG
                                    ).show()

                                    //We still need to return true as we consumed the event here
                                    return@setOnMenuItemClickListener true
                                }
                            }
                            if (analytics != null) {
                                UrlUtils.logEvent(
                                    "Event_optionsMenuClick", analytics, "analytics_click",
                                    UrlUtils.extractHost(holder.shortUrlView.text.toString()), ""
                                )
                            }
                            val intent = Intent(activity, WebViewActivity::class.java)
                            // WebViewActivity receives the page under the "KEY_WEB_URL" extra.
                            intent.putExtra("KEY_WEB_URL", url)
                            activity.startActivity(intent)
                        } catch (e: URISyntaxException) {
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.invalid_uri),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        } catch (e: Exception) {
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                        // The analytics item always reports the event as consumed, whatever the
                        // outcome above.
                        return@setOnMenuItemClickListener true
                    }
                    // copyUrl receives the whole entity, not just the short URL string.
                    R.id.tool_copy -> UrlUtils.copyUrl(urls[position], activity)
                    R.id.tool_qr_code -> {
                        if (analytics != null) {
                            UrlUtils.logEvent(
                                "Event_optionsMenuClick", analytics, "QrCode_click",
                                UrlUtils.extractHost(holder.shortUrlView.text.toString()), ""
                            )
                        }
                        QrCodeDialog(activity).showQrCode(urls[position].shortUrl)
                    }
                    R.id.tool_share -> {
                        if (analytics != null) {
                            UrlUtils.logEvent(
                                "Event_optionsMenuClick", analytics,
                                "share_click", "", ""
                            )
                        }
                        // The share intent is built from the entity by ShareIntents.
                        activity.startActivity(
                            ShareIntents.createShortUrlShareIntent(
                                urls[position]
                            )
                        )
                    }
                }
                // Every item except analytics reaches this line, so the listener returns false for
                // them after their work is done.
                false
            }
            val inflater = popup.menuInflater
            // The menu is inflated after the listener is set and before show, so every item is
            // wired when displayed.
            inflater.inflate(R.menu.url_menu, popup.menu)
            popup.show()
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UrlViewHolder {
        return UrlViewHolder(
            LayoutInflater.from(activity).inflate(
                R.layout.list_item_url,
                parent,
                false
            )
        )
    }

    class UrlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView
        val cardView: CardView
        val thumbnailView: ImageView
        val longUrlView: TextView
        val shortUrlView: TextView
        val titleView: TextView
        val favouriteView: ImageView
        val moreView: ImageView

        /**
         * Views are looked up once per holder, so binding does not search the view tree again.
         */
        init {
            dateView = itemView.findViewById(R.id.tv_date)
            cardView = itemView.findViewById(R.id.cvUrl)
            thumbnailView = itemView.findViewById(R.id.iv_thumbnail)
            longUrlView = itemView.findViewById(R.id.tv_long_url)
            shortUrlView = itemView.findViewById(R.id.tv_short_url)
            titleView = itemView.findViewById(R.id.tv_title)
            favouriteView = itemView.findViewById(R.id.iv_favourite)
            moreView = itemView.findViewById(R.id.iv_more)
        }
    }

    /**
     * Clears and refills the same list object, so the reference held by this adapter stays valid.
     */
    fun setUrls(newUrls: List<ShortUrl>) {
        urls.clear()
        urls.addAll(newUrls)
        // A full refresh rebinds every row and renews the position-based listeners.
        notifyDataSetChanged()
        listener?.onCountChanged(itemCount)
    }
}
