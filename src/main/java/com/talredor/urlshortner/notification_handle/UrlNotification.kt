/*
 * Drives one notification, identified by notificationId, through its stages for a single long URL:
 * a prompt with Shorten and Turn Off actions, an indeterminate progress state, then either a
 * success notification with a Copy action or an error notification. Every stage is posted under
 * the same id, so each one replaces the previous. Button presses come back as broadcasts
 * restricted to this app's package. They reach receivers that this instance registers at runtime,
 * and each receiver ignores broadcasts whose EXTRA_NOTIFICATION_ID is not this instance's id.
 * Shortening runs in a coroutine scope owned by the instance. dispose cancels that scope and
 * unregisters the receivers, and it is the only method here that unregisters them.
 */
package com.talredor.urlshortner.notification_handle

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.talredor.urlshortner.ApiException
import com.talredor.urlshortner.R
import com.talredor.urlshortner.ShortenerException
import com.talredor.urlshortner.activities.LaunchActivity
import com.talredor.urlshortner.db.AppRepository
import com.talredor.urlshortner.db.entity.ShortUrl
import com.talredor.urlshortner.models.Providers
import com.talredor.urlshortner.util.SettingsPrefs.INSTANCE as SettingsPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import java.io.IOException

class UrlNotification(private val context: Context) {

    /**
     * Each flag records whether its receiver is currently registered. This makes register and
     * unregister safe to call repeatedly, since Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private var shortenRegistered = false
    private var copyRegistered = false
    private var turnOffRegistered = false

    /**
     * With a SupervisorJob, one failed shortening coroutine does not cancel its siblings.
     * Cancelling this job in dispose stops all of them.
     */
    private val job = SupervisorJob()
    /**
     * Must stay declared after job. Property initializers run top to bottom, and
     * buildCoroutineContext reads job.
     */
    private val scope = CoroutineScope(buildCoroutineContext())
    /**
     * The mask keeps only the low 28 bits of the clock, so the value is at most 268435455 and
     * always non-negative after toInt. It also doubles as the request code for this instance's
     * broadcast PendingIntents, which keeps them apart from other instances' ones with the same
     * action.
     */
    val notificationId = (System.currentTimeMillis() and 0x0000FFFFFFF).toInt()

    val notificationKey: Int
        get() = notificationId

    /**
     * Fetched from the context on every access instead of being cached.
     */
    private val notificationManager: NotificationManager
        get() {
            return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

    /**
     * Channels exist only from API 26. Calling this again with the same channel id does not create
     * a second channel, so every build method can call it freely. The id must match the one passed
     * to the builder in createNotificationBuilder.
     */
    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                "SHORTNER_CHANNEL_ID_MAIN",
                "Create Short URL Notification Channel",
                NotificationManager.IMPORTANCE_HIGH
            )
            mChannel.description =
                "Create Short URL Notification Channel"
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    private fun buildCoroutineContext(): CoroutineContext {
        return job + Dispatchers.Main
    }

    /**
     * Common base for every stage. Auto-cancel dismisses the notification when its body is tapped,
     * and the delete intent fires when the user swipes it away.
     */
    private fun createNotificationBuilder(): NotificationCompat.Builder {

        val turnOffIntent = Intent(ACTION_REMOVE_NOTIFICATION).putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        turnOffIntent.setPackage(context.packageName)
        val deleteIntent =  PendingIntent.getBroadcast(context, 0, turnOffIntent, 0)

        val builder = NotificationCompat.Builder(context, "SHORTNER_CHANNEL_ID_MAIN")
        builder.setSmallIcon(R.drawable.ic_clipicon)
        builder.color = ContextCompat.getColor(context, R.color.notificationColor)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setAutoCancel(true)
        builder.setDeleteIntent(deleteIntent)
        if (SettingsPrefs.isVibrateEnabled) {
            // Android reads this array as alternating off and on durations in milliseconds,
            // starting with an initial wait.
            builder.setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
        }
        return builder
    }

    /**
     * Registers all three receivers. Each one is skipped if it is already registered.
     */
    private fun registerReceivers() {
        registerShortenReceiver()
        registerCopyReceiver()
        registerTurnOffReceiver()
    }

    private fun registerCopyReceiver() {
        if (!copyRegistered) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app. The action
            // intents also call setPackage with this package so they can reach it.
            ContextCompat.registerReceiver(
                context,
                copyReceiver,
                IntentFilter().apply { addAction(ACTION_COPY_URL) },
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            copyRegistered = true
        }
    }

    private fun registerShortenReceiver() {
        if (!shortenRegistered) {
            ContextCompat.registerReceiver(
                context,
                shortenReceiver,
                IntentFilter().apply { addAction(ACTION_SHORTEN_LONG_URL) },
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            shortenRegistered = true
        }
    }

    private fun registerTurnOffReceiver() {
        if (!turnOffRegistered) {
            ContextCompat.registerReceiver(
                context,
                turnOffReceiver,
                IntentFilter().apply { addAction(ACTION_TURN_OFF_NOTIF) },
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            turnOffRegistered = true
        }
    }

    /**
     * Resets each flag after unregistering, so a later register call works again.
     */
    private fun unregisterReceivers() {
        if (shortenRegistered) {
            context.unregisterReceiver(shortenReceiver)
            shortenRegistered = false
        }
        if (copyRegistered) {
            context.unregisterReceiver(copyReceiver)
            copyRegistered = false
        }
        if (turnOffRegistered) {
            context.unregisterReceiver(turnOffReceiver)
            turnOffRegistered = false
        }
    }

    /**
     * Receivers are registered before the notification appears, so its buttons have a listener
     * from the start.
     */
    fun showShortenPrompt(longUrl: String) {
        registerReceivers()
        NotificationManagerCompat.from(context).notify(notificationId, buildShortenPromptNotification(longUrl))
    }

    fun postNotification(notification: Notification) {
        NotificationManagerCompat.from(context).notify(notificationId, notification)
    }

    /**
     * setProgress(0, 0, true) shows an indeterminate bar. This method does not create the channel,
     * so it relies on an earlier build call having done that.
     */
    fun buildShorteningNotification(longUrl: String): Notification {
        val builder = createNotificationBuilder()
        builder.setContentTitle(context.getString(R.string.notif_shortening_Url))
        builder.setContentText(longUrl)
        val textStyle = NotificationCompat.BigTextStyle()
        textStyle.bigText(longUrl)
        builder.setStyle(textStyle)
        builder.setProgress(0, 0, true)
        return builder.build()
    }

    /**
     * The activity PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so it is shared
     * across instances, and the most recent long URL replaces the extras. The two broadcast
     * PendingIntents use notificationId and stay per-instance.
     */
    private fun buildShortenPromptNotification(longUrl: String): Notification {
        createChannel()
        val pIntentMainActivity = Intent(context, LaunchActivity::class.java)
        pIntentMainActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        pIntentMainActivity.putExtra("EXTRA_LONG_URL", longUrl)
        val pendingIntentMainActivity = PendingIntent.getActivity(context, 0, pIntentMainActivity, PendingIntent.FLAG_UPDATE_CURRENT)

        val pIntentShortenUrl = Intent(ACTION_SHORTEN_LONG_URL)
        pIntentShortenUrl.setPackage(context.packageName)
        pIntentShortenUrl.putExtra("EXTRA_LONG_URL", longUrl)
        pIntentShortenUrl.putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        val pendingIntentShortenUrl = PendingIntent.getBroadcast(context, notificationId, pIntentShortenUrl, PendingIntent.FLAG_UPDATE_CURRENT)

        val pIntentTurnOffNotification = Intent(ACTION_TURN_OFF_NOTIF)
        pIntentTurnOffNotification.setPackage(context.packageName)
        pIntentTurnOffNotification.putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        val pendingIntentTurnOffNotification = PendingIntent.getBroadcast(context, notificationId, pIntentTurnOffNotification, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = createNotificationBuilder()
        builder.setContentTitle(context.getString(R.string.notif_shortenAsk))
        builder.setContentText(longUrl)
        val textStyle = NotificationCompat.BigTextStyle()
        textStyle.bigText(longUrl)
        builder.setStyle(textStyle)
        builder.setContentIntent(pendingIntentMainActivity)
        builder.addAction(0, "Shorten", pendingIntentShortenUrl)
        builder.addAction(0, "Turn Off Notifications", pendingIntentTurnOffNotification)
        return builder.build()

    }

    /**
     * Registers only the copy receiver, because this notification's single action is Copy.
     */
    fun buildSuccessNotification(url: ShortUrl): Notification {
        createChannel()
        registerCopyReceiver()

        val pIntentMainActivity = Intent(context, LaunchActivity::class.java)
        pIntentMainActivity.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        pIntentMainActivity.putExtra("EXTRA_SHORT_URL_ID", url.id)
        val pendingIntentMainActivity = PendingIntent.getActivity(
            context, 0, pIntentMainActivity, PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Copy Action
        val pIntentCopy = Intent(ACTION_COPY_URL)
        pIntentCopy.setPackage(context.packageName)
        pIntentCopy.putExtra(EXTRA_COPY_TEXT, url.shortUrl)
        pIntentCopy.putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        val pendingIntentCopy = PendingIntent.getBroadcast(
            context, notificationId, pIntentCopy, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = createNotificationBuilder()
        builder.setContentTitle(context.getString(R.string.notif_url_success))
        builder.setContentText(url.shortUrl)
        // Clears the progress bar left by the shortening notification that this one replaces under
        // the same id.
        builder.setProgress(0, 0, false)
        builder.setContentIntent(pendingIntentMainActivity)

        builder.addAction(0, "Copy", pendingIntentCopy)
        return builder.build()
    }

    /**
     * Carries no actions or content intent. Tapping it only dismisses it, through auto-cancel.
     */
    fun buildErrorNotification(msg: String): Notification {
        createChannel()
        val builder = createNotificationBuilder()
        builder.setContentTitle(context.getString(R.string.notif_error))
        builder.setContentText(msg)
        return builder.build()
    }

    /**
     * After this, launch on scope starts coroutines already cancelled, so the instance should not
     * be reused for shortening.
     */
    fun dispose() {
        job.cancel()
        unregisterReceivers()
    }

    /**
     * Runs on the IO dispatcher because addUrl blocks. The progress notification is posted first
     * and then replaced by the outcome. The catch clauses go from specific to general so each
     * failure gets its own message. Nothing escapes the coroutine.
     */
    private fun handleCreateShortUrl(longUrl: String) = scope.launch(Dispatchers.IO) {
        postNotification(buildShorteningNotification(longUrl))
        try {
            // A new repository is built from the application context for each request, rather than
            // from the possibly short-lived context field.
            val repository = AppRepository(context.applicationContext)
            val shortUrl = repository.addUrl(longUrl, false, Providers.selectedProviderId)
            postNotification(buildSuccessNotification(shortUrl))
        } catch (e: ApiException) {
            postNotification(buildErrorNotification(context.getString(R.string.notUrl)))
        } catch (e: ShortenerException) {
            postNotification(buildErrorNotification(context.getString(R.string.network_unavailable)))
        } catch (e: IOException) {
            postNotification(buildErrorNotification(context.getString(R.string.server_error)))
        } catch (e: RuntimeException) {
            postNotification(buildErrorNotification(context.getString(R.string.went_wrong)))
        } catch (e: Exception) {
            postNotification(buildErrorNotification(context.getString(R.string.try_afterSometime)))
        }
    }

    /**
     * getIntExtra defaults to -1, and notificationId is never negative, so a broadcast missing the
     * extra is always ignored. A null intent gives a null key, which also returns early. After
     * that check, intent is known to be non-null.
     */
    private val shortenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("URL_NOTIFICATION", "broadcast - perform short url received")
            val notifKey = intent?.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
            if (notifKey != notificationId) return
            intent.getStringExtra("EXTRA_LONG_URL")?.let {
                handleCreateShortUrl(it)
            }
        }
    }

    private val copyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("URL_NOTIFICATION", "broadcast - perform copy to clipboard")
            val notifKey = intent?.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
            if (notifKey != notificationId) return
            // Only a present copy text triggers anything. Broadcasts without it are ignored
            // silently.
            val text = intent.getStringExtra(EXTRA_COPY_TEXT)
            if (text != null) {
                val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Short Url", text)
                clipboard.setPrimaryClip(clip)
                // Sends ACTION_CLOSE_SYSTEM_DIALOGS, which collapses the notification shade so the
                // confirmation toast is visible.
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                Toast.makeText(
                    context,
                    context.getString(R.string.url_copied_clipboard),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private val turnOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("URL_NOTIFICATION", "broadcast - turn off notifications received")
            val notifKey = intent?.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
            if (notifKey != notificationId) return
            // Disables the background-clipping setting and then cancels this instance's
            // notification by its id. The receivers stay registered until dispose.
            SettingsPrefs.setBackgroundClipping(false)
            notificationManager.cancel(notifKey)
            context?.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            Toast.makeText(
                context!!,
                context.getString(R.string.can_enable_notifications),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The action strings are shared by the intents built above and the filters they are matched
     * against, so a change must apply to both.
     */
    companion object {
        private const val EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID"
        private const val ACTION_COPY_URL = "com.talredor.urlshortner.ACTION_COPY_URL"
        private const val ACTION_SHORTEN_LONG_URL = "com.talredor.urlshortner.ACTION_SHORTEN_LONG_URL"
        private const val ACTION_TURN_OFF_NOTIF = "com.talredor.urlshortner.ACTION_TURN_OFF_NOTIF"
        private const val ACTION_REMOVE_NOTIFICATION = "com.talredor.urlshortner.ACTION_REMOVE_URL_NOTIFICATION"
        private const val EXTRA_COPY_TEXT = "EXTRA_COPY_TEXT"
    }

}
