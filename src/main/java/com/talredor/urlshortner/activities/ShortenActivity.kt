/*
 * Serves the Android text-processing action by turning selected text into a short URL. onCreate
 * reads the selected text and the read-only flag from the incoming intent and checks the text
 * against UrlUtils' URL pattern. Text that does not match gets a toast and the activity finishes.
 * Text that matches goes to shorten, which stores it through AppRepository on the IO dispatcher,
 * puts the short URL in the result and finishes. Any exception becomes a toast on the UI thread
 * before finishing, and onDestroy cancels parentJob so pending work stops with the activity.
 */
package com.talredor.urlshortner.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.talredor.urlshortner.ApiException
import com.talredor.urlshortner.R
import com.talredor.urlshortner.ShortenerException
import com.talredor.urlshortner.db.AppRepository
import com.talredor.urlshortner.models.Providers
import com.talredor.urlshortner.util.UrlUtils
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * This class gets the text from @link android.content.Intent.ACTION_PROCESS_TEXT,
 * shortens it, returns the short url as the activity result and finishes the activity
 */
class ShortenActivity : AppCompatActivity() {
    /**
     * Parent of every coroutine launched through scope; cancelling it in onDestroy cancels a
     * shorten still in progress.
     */
    private var parentJob = Job()
    /**
     * Built from parentJob during construction, so parentJob must stay declared above this line to
     * be initialised first.
     */
    private val scope = CoroutineScope(buildContext())

    /**
     * Shorten the url async, copy it to clipboard when requested,
     * return it as the activity result and finish the activity
     */
    private fun shorten(copyToClipboard: Boolean, url: String): Job {
        // Dispatchers.IO replaces the Main dispatcher from scope for this job, while parentJob
        // stays its parent.
        return scope.launch(Dispatchers.IO) {
            try {
                val repository = AppRepository(application)
                // The provider is read when the job runs, so a later change to the selection
                // affects only later calls.
                val providerId = Providers.selectedProviderId
                val shortUrl = repository.addUrl(url, false, providerId)
                if (copyToClipboard) {
                    // copyToClipboard is the caller's read-only flag; when the source text cannot
                    // be replaced, the clipboard copy is how the user gets the link, and the UI
                    // work is posted back from the IO thread.
                    runOnUiThread { UrlUtils.copyUrl(shortUrl, this@ShortenActivity) }
                }
                val intent = Intent()
                // Returning the text under EXTRA_PROCESS_TEXT lets an editable caller replace the
                // selection with the short URL.
                intent.putExtra(Intent.EXTRA_PROCESS_TEXT, shortUrl.shortUrl)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } catch (exp: Exception) {
                runOnUiThread {
                    // Branches are tested in order, so the RuntimeException branch only catches
                    // what the three specific branches above did not; other exceptions fall to
                    // else.
                    when (exp) {
                        is ApiException -> Toast.makeText(
                            this@ShortenActivity,
                            this@ShortenActivity.getString(R.string.notUrl),
                            Toast.LENGTH_SHORT
                        ).show()
                        is ShortenerException -> Toast.makeText(
                            this@ShortenActivity,
                            this@ShortenActivity.getString(R.string.internet_not_available),
                            Toast.LENGTH_SHORT
                        ).show()
                        is IOException -> Toast.makeText(
                            this@ShortenActivity,
                            this@ShortenActivity.getString(R.string.server_error),
                            Toast.LENGTH_LONG
                        ).show()
                        is RuntimeException -> Toast.makeText(
                            this@ShortenActivity,
                            this@ShortenActivity.getString(R.string.went_wrong),
                            Toast.LENGTH_LONG
                        ).show()
                        else -> Toast.makeText(
                            this@ShortenActivity,
                            this@ShortenActivity.getString(R.string.try_afterSometime),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // No setResult is made on this path, so the caller receives the default cancelled
                // result.
                finish()
            }
        }
    }

    private fun buildContext(): CoroutineContext {
        return parentJob + Dispatchers.Main
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops the IO job before the activity is torn down.
        parentJob.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the process-text action is handled here.
        if (intent?.action == Intent.ACTION_PROCESS_TEXT) {
            val text = intent?.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
            // A null intent makes the safe call return null, and the elvis falls back to false.
            val readOnly = intent?.getBooleanExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, false)
                ?: false
            if (text != null) {
                // Text that fails the pattern check never reaches shorten or the repository.
                if (UrlUtils.matchesUrlPattern(text)) {
                    shorten(readOnly, text)
                } else {
                    Toast.makeText(this, getString(R.string.notUrl), Toast.LENGTH_SHORT).show()
                    finish()
                }
            } else {
                finish()
            }
        }
    }
}
