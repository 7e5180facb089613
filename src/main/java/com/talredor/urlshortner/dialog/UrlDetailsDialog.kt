/*
 * Shows one stored short URL in a dialog with actions to open a QR screen, copy, share, preview
 * the long URL, and edit the saved title. Most actions also log a Firebase Analytics event. Data
 * arrives either once through showUrlById, or through observeUrl, which rebinds on every non-null
 * LiveData emission until the dialog is dismissed. bindUrl calls show() before touching any view,
 * because the first show runs onCreate, which fills the lateinit fields.
 */
package com.talredor.urlshortner.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.firebase.analytics.FirebaseAnalytics
import com.talredor.urlshortner.R
import com.talredor.urlshortner.activities.QrCodeActivity
import com.talredor.urlshortner.db.AppRepository
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.util.SettingsPrefs.INSTANCE as SettingsPrefs
import com.talredor.urlshortner.util.ShareIntents.INSTANCE as ShareIntents
import com.talredor.urlshortner.util.UrlUtils

class UrlDetailsDialog(context: Context) : Dialog(context) {
    /**
     * These view fields are lateinit and are set only in onCreate, so reading any of them before
     * the dialog's first show throws UninitializedPropertyAccessException.
     */
    private lateinit var tvLongUrl: TextView
    private lateinit var tvShortUrl: TextView
    private lateinit var tvTitle: TextView
    private lateinit var ivQrCode: ImageView
    private lateinit var ivCopy: ImageView
    private lateinit var ivShare: ImageView
    private lateinit var ivPreviewIcon: ImageView
    private lateinit var ivEditTitle: ImageView
    private lateinit var ivUpdateTitle: ImageView
    private lateinit var ivCancelUpdateTitle: ImageView
    private lateinit var etTitle: EditText
    private lateinit var llTitle: LinearLayout
    private lateinit var llEditTitle: LinearLayout
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_main)
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        tvLongUrl = findViewById(R.id.tv_long_url_dialog)
        tvShortUrl = findViewById(R.id.tv_short_url_dialog)
        tvTitle = findViewById(R.id.tv_title_dialog)
        ivQrCode = findViewById(R.id.ivQrCode)
        ivCopy = findViewById(R.id.ivCopy)
        ivShare = findViewById(R.id.ivShare)
        ivPreviewIcon = findViewById(R.id.ivPreviewIcon)
        ivEditTitle = findViewById(R.id.iv_title_edit_dialog)
        ivUpdateTitle = findViewById(R.id.iv_update_title)
        ivCancelUpdateTitle = findViewById(R.id.iv_cancel_update_title)
        etTitle = findViewById(R.id.et_title_edit_dialog)
        llTitle = findViewById(R.id.ll_title_dialog)
        llEditTitle = findViewById(R.id.ll_edit_title_dialog)
    }

    private fun bindUrl(shortUrl: ShortUrl) {
        // On repeated calls, such as a new LiveData emission, show() only re-displays the dialog.
        // Every listener below is then reassigned, so each handler captures the latest ShortUrl.
        show()
        ivQrCode.setOnClickListener {
            UrlUtils.logEvent("Event_MainDialog", firebaseAnalytics, "key_ivQrCode_click", context?.getString(R.string.title_qrcode) ?: "")
            val intent = Intent(context, QrCodeActivity::class.java)
            intent.putExtra("ShortUrl", shortUrl.shortUrl)
            context.startActivity(intent)
        }
        ivCopy.setOnClickListener {
            UrlUtils.logEvent("Event_MainDialog", firebaseAnalytics, "key_ivCopy_click", "")
            UrlUtils.copyUrl(shortUrl, context)
        }
        ivShare.setOnClickListener {
            UrlUtils.logEvent("Event_MainDialog", firebaseAnalytics, "key_ivShare_click", context?.getString(R.string.share) ?: "")
            context.startActivity(ShareIntents.createShortUrlShareIntent(shortUrl))
        }
        tvLongUrl.text = shortUrl.longUrl
        tvShortUrl.text = shortUrl.shortUrl
        // Copies the same way ivCopy does, but logs no analytics event.
        tvShortUrl.setOnClickListener {
            UrlUtils.copyUrl(shortUrl, context)
        }
        // Lets a long URL scroll inside its TextView instead of being clipped.
        tvLongUrl.movementMethod = ScrollingMovementMethod()
        tvLongUrl.setOnClickListener {
            // Background clipping is paused while the long URL is copied and restored a second later
            val copyUrlRunnable = CopyUrlRunnable(SettingsPrefs.isBackgroundClipping())
            SettingsPrefs.setBackgroundClipping(false)
            val longUrl = shortUrl.longUrl
            UrlUtils.copyToClipboard(longUrl, context)
            // The handler is bound to the calling thread's looper, which is the UI thread for a
            // click. For example, with clipping on, it is set false now and set back to true 1000
            // ms later. If clipping was off, it stays off.
            Handler().postDelayed(copyUrlRunnable, 1000)
            Toast.makeText(context, context.getString(R.string.longUrl_copied_clipboard), Toast.LENGTH_LONG).show()
        }
        tvTitle.text = shortUrl.title
        ivPreviewIcon.setOnClickListener {
            UrlUtils.logEvent("Event_MainDialog", firebaseAnalytics, "key_ivPreviewIcon_click", "")
            // A custom tab is tried first. If no activity can handle it, a plain ACTION_VIEW
            // intent is used instead. resolveActivity is checked first so that startActivity is
            // never called without a handler; if none exists, a toast is shown.
            try {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(context, Uri.parse(shortUrl.longUrlWithScheme))
            } catch (activityNotFoundException: ActivityNotFoundException) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(shortUrl.longUrlWithScheme)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    Toast.makeText(context, context.getString(R.string.no_browserapp_present), Toast.LENGTH_SHORT).show()
                }
            }
        }
        ivEditTitle.setOnClickListener {
            // Swaps the title row for the edit row and pre-fills it with the current title.
            llEditTitle.visibility = View.VISIBLE
            llTitle.visibility = View.GONE
            etTitle.setText(shortUrl.title)
        }
        ivCancelUpdateTitle.setOnClickListener {
            // Leaves shortUrl unchanged, so any typed text is discarded.
            llEditTitle.visibility = View.GONE
            llTitle.visibility = View.VISIBLE
        }
        ivUpdateTitle.setOnClickListener {
            // Whitespace-only input counts as blank and is rejected.
            if (etTitle.text.toString().trim().isBlank()) {
                Toast.makeText(context, "Enter Title", Toast.LENGTH_SHORT).show()
            } else {
                // apply writes the trimmed text into the bound ShortUrl itself before it is passed
                // to updateUrl, so the next line reads the new title from that same object. For
                // example, "  My link " is saved as "My link".
                AppRepository(context).updateUrl(shortUrl.apply { title = etTitle.text.toString().trim() })
                tvTitle.text = shortUrl.title
                llEditTitle.visibility = View.GONE
                llTitle.visibility = View.VISIBLE
            }
        }
    }

    fun showUrlById(urlId: Int) {
        val appRepository = AppRepository(context)
        // If no row matches urlId, the method returns before bindUrl, so the dialog is never
        // shown.
        val shortUrl = appRepository.getUrl(urlId) ?: return
        bindUrl(shortUrl)
    }

    fun observeUrl(url: LiveData<ShortUrl>) {
        // Null emissions are ignored. Each non-null value rebinds the views and shows the dialog
        // again.
        val observer = Observer<ShortUrl> { t -> if (t != null) bindUrl(t) }
        url.observeForever(observer)

        // observeForever is not tied to any lifecycle, so removing the observer on dismiss is what
        // stops further rebinding.
        setOnDismissListener(UrlDismissListener(url, observer))
    }


}
