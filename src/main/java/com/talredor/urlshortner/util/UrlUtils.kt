/*
 * Collects the app's shared helpers as stateless companion functions: recognising and parsing URL
 * text, copying short links to the clipboard, logging analytics events, showing interstitial ads
 * and checking connectivity. It also draws QR codes and either shares them through the cache or
 * saves them to external storage, and picks a theme per screen. The QR helpers chain together:
 * generateQrCode makes the bitmap, saveImageToCache turns it into a content Uri, and
 * createShareIntent wraps that Uri for sending. Functions that need a Context take it from the
 * caller; isNetworkAvailable uses the App singleton instead.
 */
package com.talredor.urlshortner.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.facebook.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.talredor.urlshortner.App
import com.talredor.urlshortner.R
import com.talredor.urlshortner.activities.AboutActivity
import com.talredor.urlshortner.activities.ExitActivity
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.activities.RemoveAdsActivity
import com.talredor.urlshortner.activities.SettingsActivity
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.models.Providers
import com.talredor.urlshortner.util.SettingsPrefs.INSTANCE as SettingsPrefs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

class UrlUtils {
    companion object {
        private var urlPattern = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$"
        fun extractHost(url: String?): String {
            // Null and empty input give an empty host instead of failing in the index arithmetic
            // below.
            if (url == null || url.isEmpty()) {
                return ""
            }
            // find & extract host name
            var index = url.indexOf("//")
            // Skips past "//" when a scheme is present; otherwise the host starts at index 0.
            val start = if (index == -1) 0 else index + 2
            index = url.indexOf('/', start)
            val end = if (index < 0) url.length else index
            // The colon search starts at the host start, so a scheme colon such as the one before
            // "//" is never taken as a port separator.
            index = url.indexOf(':', start)

            val host = url.substring(start, if (index in 1 until end) index else end)

            return host
        }

        /**
         * A URL counts as external only if it passes the pattern and is not already a short link
         * from a known provider.
         */
        fun isExternalUrl(str: String): Boolean {
            if (!matchesUrlPattern(str)) {
                return false
            }

            for (provider in Providers.providers) {
                // The trailing '/' requires a path after the provider base, so a bare base with
                // nothing after it does not count as one of the app's own short links.
                if (str.contains("${provider.shortUrlBase}/")) {
                    return false
                }
            }
            return true
        }

        fun logEvent(
            eventName: String,
            firebaseAnalytics: FirebaseAnalytics,
            itemId: String,
            itemName: String,
            contentType: String = ""
        ) {
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
                putString(FirebaseAnalytics.Param.ITEM_NAME, itemName)
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
            }
            firebaseAnalytics.logEvent(eventName, bundle)
        }

        fun showAd(ad: InterstitialAd?) {
            // A null ad is ignored, and an ad is shown only when it has loaded and has not been
            // invalidated.
            ad?.let {
                if (it.isAdLoaded && !it.isAdInvalidated) {
                    it.show()
                }
            }
        }

        fun isNetworkAvailable(): Boolean {
            val connectivityManager =
                App.getInstance()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetworkInfo = connectivityManager?.activeNetworkInfo
            // Returns false whenever the App instance, the service or the active network is null.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        fun copyToClipboard(text: String, context: Context): String {
            val clipboard = ClipData.newPlainText("text", text)

            val clipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(clipboard)
            Toast.makeText(
                context,
                context.getString(R.string.url_copied_clipboard),
                Toast.LENGTH_SHORT
            ).show()
            // Returns the same text so callers can chain or display it.
            return text
        }

        fun copyUrl(url: ShortUrl, context: Context): String {
            // The protocol setting decides whether the copied link carries its scheme.
            val text = when {
                !SettingsPrefs.isProtocolShown() -> url.getShortUrl()
                else -> url.getShortUrlWithScheme()
            }
            copyToClipboard(text, context)
            return text
        }

        fun matchesUrlPattern(str: CharSequence): Boolean =
            Pattern.compile(urlPattern).matcher(str).find()

        fun sendFeedback(context: Context, feedback: String = "") {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                // Using ACTION_SENDTO with a "mailto:" Uri limits the handlers to email apps.
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + context.getString(R.string.app_name))
                putExtra(Intent.EXTRA_TEXT, feedback)
            }

            // Starts the activity only when some app can handle the intent, so a device with no
            // email client does nothing instead of throwing.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }

        fun getAppVersion(context: Context): String =
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_ACTIVITIES
            ).versionName

        /**
         * Generates a QR code bitmap from the provided URL
         * @param shortUrl - URL to encode
         * @return QR code bitmap
         */
        fun generateQrCode(shortUrl: String): Bitmap {
            val writer = QRCodeWriter()
            try {
                // Requests a 1024 by 1024 module matrix, so the bitmap has the same pixel size.
                val matrix = writer.encode(shortUrl, BarcodeFormat.QR_CODE, 1024, 1024)
                val width = matrix.width
                val height = matrix.height
                // RGB_565 has no alpha channel, which is enough for pure black and white and uses
                // half the memory of ARGB_8888.
                val image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

                for (x in 0 until width) {
                    for (y in 0 until height) {
                        // Each set module becomes a black pixel and each unset module a white one.
                        image.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
                    }
                }

                return image
            } catch (e: WriterException) {
                e.printStackTrace()
            }
            // Reached only after a WriterException, so callers never receive a null bitmap and
            // must instead handle the thrown Error.
            throw Error("Bitmap not created")
        }

        fun addImageToGallery(uri: Uri, context: Context) {
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                // Registers the file path taken from the Uri, so the Uri is expected to be a file
                // Uri such as the one saveQrToStorage returns.
                put(MediaStore.Images.ImageColumns.DATA, uri.path)
            }
            context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
            )
        }

        fun formatDate(timestamp: Long): String {
            // Formats as day/month/four-digit year using the default locale and time zone.
            val format = SimpleDateFormat("dd/MM/yyyy")
            val date = Date(timestamp)
            return format.format(date)
        }

        fun saveImageToCache(context: Context, bmp: Bitmap): Uri? {
            val imagesFolder = File(context.cacheDir, "images")
            var uri: Uri? = null
            try {
                imagesFolder.mkdirs()
                // The fixed name means each call overwrites the previously shared image.
                val file = File(imagesFolder, "shared_img.png")

                val out = FileOutputStream(file)
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.flush()
                out.close()
                // The authority string has to match the FileProvider declared for the app, or
                // getUriForFile cannot build the content Uri.
                uri = FileProvider.getUriForFile(context, "com.talredor.urlshortner", file)
            } catch (e: IOException) {
                Log.d("UTILS", "IOException while trying to write file for sharing: ${e.message}")
            }
            // Null signals that writing the file failed.
            return uri
        }

        fun createShareIntent(uri: Uri?): Intent {
            return Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content Uri from saveImageToCache without
                // holding storage permission itself.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                type = "image/png"
            }
        }

        fun saveQrToStorage(bitmap: Bitmap?, name: String): Uri {
            if (!isExternalStorageWritable()) {
                throw IOException("External storage not writable")
            }

            try {
                // Files go into a "Saved Url QR" folder at the root of external storage, and
                // saving again under the same name overwrites the file.
                val imagesFolder = File(Environment.getExternalStorageDirectory(), "Saved Url QR/")
                imagesFolder.mkdirs()

                val file = File(imagesFolder, "$name.png")
                val out = FileOutputStream(file)
                bitmap?.compress(Bitmap.CompressFormat.PNG, 90, out) // Skipped when bitmap is null

                out.close()
                return Uri.fromFile(file)
            } catch (e: IOException) {
                Log.d("UTILS", "IOException while trying to write file for sharing: ${e.message}")
                // The exception is logged and rethrown, so callers still see the failure.
                throw e
            }
        }

        fun isExternalStorageWritable(): Boolean {
            return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        }

        /**
         * Dark mode chooses from the dark set of styles. The About screen uses AboutTheme in both
         * modes, and RemoveAdsActivity switches between the dark main style and the Donate style.
         */
        fun getThemeForActivity(activity: Activity): Int {
            return when {
                SettingsPrefs.isDarkMode() -> {
                    when (activity) {
                        is MainActivity -> R.style.AppTheme_Dark
                        is SettingsActivity -> R.style.AppTheme_Settings_Dark
                        is AboutActivity -> R.style.AboutTheme
                        is RemoveAdsActivity -> R.style.AppTheme_Dark
                        is ExitActivity -> R.style.AppTheme_ExitActivity_Dark
                        else -> R.style.AppTheme_Dark
                    }
                }
                else -> {
                    when (activity) {
                        is MainActivity -> R.style.AppTheme
                        is SettingsActivity -> R.style.AppTheme_Settings
                        is AboutActivity -> R.style.AboutTheme
                        is RemoveAdsActivity -> R.style.AppTheme_Donate
                        is ExitActivity -> R.style.AppTheme_ExitActivity
                        else -> R.style.AppTheme
                    }
                }
            }
        }

        /**
         * An empty list returns true because no item fails the pattern.
         */
        fun areAllValidUrls(urlList: List<CharSequence>): Boolean {
            for (link in urlList) {
                if (!matchesUrlPattern(link)) {
                    return false
                }
            }
            return true
        }
    }
}
