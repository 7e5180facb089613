/*
 * Runs a background service that watches the system clipboard, offers to shorten newly copied
 * text, and on request shortens a URL and puts the short link back on the clipboard. A clipboard
 * listener skips the app's own clips and hands other text to UrlNotification. A broadcast carrying
 * EXTRA_LONG_URL triggers handleCreateShortUrl, which stores the URL through AppRepository and
 * copies the result. NotificationHelper builds the prompt, progress and share notifications, all
 * posted under one id so each replaces the last. The service stays alive by returning START_STICKY
 * and by scheduling a restart alarm when its task is removed.
 */
package com.talredor.urlshortner.notification_handle

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.preference.provider.PreferenceProvider
import com.talredor.urlshortner.R
import com.talredor.urlshortner.activities.LaunchActivity
import com.talredor.urlshortner.db.AppRepository
import com.talredor.urlshortner.models.Providers
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ClipboardService : Service() {
    private lateinit var clipboardManager: ClipboardManager
    private var lastClipText: String = ""
    private val notificationHelper = NotificationHelper(this)
    private val urlNotification = UrlNotification(this)
    private val alarmReceiver = AlarmReceiver()

    /**
     * Parent job of every coroutine in scope, so cancelling it in onDestroy also stops any
     * shortening still running. It must be declared before scope, whose initializer reads it
     * during construction.
     */
    private var job = Job()
    private fun createCoroutineContext(): CoroutineContext {
        return job + Dispatchers.Main
    }
    private val scope = CoroutineScope(createCoroutineContext())
    override fun onCreate() {
        super.onCreate()
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.addPrimaryClipChangedListener(clipListener)
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        alarmReceiver.setAlarm(this)
        // START_STICKY asks the system to recreate the service after killing it, calling this
        // again with a null intent.
        return START_STICKY
    }

    override fun onStart(intent: Intent?, startId: Int) {
        alarmReceiver.setAlarm(this)
    }

    // Schedules a restart of this service when the app's task is swiped away
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d("APP","TASK REMOVED")
        val restartServiceIntent = Intent(applicationContext, ClipboardService::class.java)
        // Request code 1001 with FLAG_ONE_SHOT gives a pending intent that can start this service
        // only once.
        val restartServicePendingIntent = PendingIntent.getService(applicationContext, 1001, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT)
        val alarmService = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Kotlin's indexed-set operator calls AlarmManager.set(type, triggerAt, operation). This
        // alarm fires one second later on the elapsed-realtime clock, waking the device if it is
        // asleep.
        alarmService[AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ONE_SECOND] = restartServicePendingIntent
    }

    private fun registerClipReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.talredor.urlshortner.ACTION_SHORTEN_LONG_URL")
        // Not exported: only this app's own broadcasts (the notification's Shorten action) reach it.
        ContextCompat.registerReceiver(this, shortenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterClipReceiver() {
        unregisterReceiver(shortenReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        clipboardManager.removePrimaryClipChangedListener(clipListener)
        urlNotification.dispose()
        job.cancel()
    }
    /**
     * A null intent or a missing EXTRA_LONG_URL is ignored.
     */
    private val shortenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.getStringExtra("EXTRA_LONG_URL")?.let {
                handleCreateShortUrl(it)
            }
        }
    }
    /**
     * Runs on the IO dispatcher under scope's job and returns that Job. Both notify calls share
     * the helper's single id, so the share notification replaces the progress one. lastClipText is
     * set before the copy, so when the clip listener fires for that copy it finds a match.
     */
    private fun handleCreateShortUrl(longUrl: String) = scope.launch(Dispatchers.IO) {
        notificationHelper.notify(notificationHelper.buildProgressNotification(longUrl))
        val res = AppRepository(application).addUrl(longUrl, false, Providers.selectedProviderId)
        lastClipText = res.shortUrl
        copyToClipboard(res.shortUrl)
        notificationHelper.notify(notificationHelper.buildShareNotification(res.shortUrl))
    }

    private fun copyToClipboard(text: String){
        // clipListener checks for this label, so changing it in only one place makes the app
        // prompt to shorten its own links.
        val clip = ClipData.newPlainText("Short Url", text)
        clipboardManager.setPrimaryClip(clip)
    }

    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener {
        val curClip = clipboardManager.primaryClip
        // Clips without text (images, URIs) have nothing to shorten
        val text = curClip?.getItemAt(0)?.text?.toString() ?: return@OnPrimaryClipChangedListener
        // Ignore a short URL that the app put on the clipboard itself (its clips are labelled "Short Url")
        if(text == lastClipText || curClip?.description?.label == "Short Url"){
            return@OnPrimaryClipChangedListener
        }
        urlNotification.showShortenPrompt(text)
    }


    /**
     * Holds only the context and looks up system services when they are used. This lets it be
     * built as a field of the service before the service has a base context.
     */
    class NotificationHelper(private val context: Context){
        /**
         * Takes the low 28 bits of the current time, giving a value from 0 to 268,435,455 that
         * always fits a non-negative Int. Every post through this helper reuses it.
         */
        private val notificationId = (System.currentTimeMillis() and 0xfffffff).toInt()
        private val notificationManager
            get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        /**
         * The channel id must match the one in createChannel. Auto-cancel removes the notification
         * once it is tapped.
         */
        private fun createBaseBuilder() = NotificationCompat.Builder(context, "SHORTNER_CHANNEL_ID_MAIN")
            .setSmallIcon(R.drawable.ic_clipicon)
            .setColor(ContextCompat.getColor(PreferenceProvider.context!!, R.color.notificationColor))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        private fun createChannel(){
            // Notification channels exist only from API 26. Creating an existing channel again
            // does not make a duplicate, so the builders call this every time.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                val channel = NotificationChannel("SHORTNER_CHANNEL_ID_MAIN", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
                channel.description = CHANNEL_NAME
                notificationManager.createNotificationChannel(channel)
            }
        }
        fun notify(notification: Notification){
            NotificationManagerCompat.from(context).notify(notificationId, notification)
        }
        fun showLongUrlNotification(longUrl: String){
            NotificationManagerCompat.from(context).notify(notificationId, buildLongUrlNotification(longUrl))
        }
        fun buildLongUrlNotification(longUrl: String): Notification {
            createChannel()
            val notificationIntent = Intent(context, LaunchActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("EXTRA_LONG_URL", longUrl)
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras. Tapping an older prompt therefore carries the newest URL.
            val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            val actionIntent = Intent("com.talredor.urlshortner.ACTION_SHORTEN_LONG_URL").apply {
                // Setting the package makes the broadcast explicit, so it can reach this app's
                // not-exported shortenReceiver.
                setPackage(context.packageName)
                putExtra("EXTRA_LONG_URL", longUrl)
            }
            val actionPending = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


            return createBaseBuilder()
                .setContentTitle("Shorten Copied URL?")
                .setContentText(longUrl)
                .setStyle(NotificationCompat.BigTextStyle().bigText(longUrl))
                .setContentIntent(pendingIntent)
                .addAction(0, "Shorten", actionPending)
                .build()
        }

        fun buildShareNotification(shortUrl: String): Notification {
            createChannel()
            val sharingIntent = Intent(Intent.ACTION_SEND).apply {
                type ="text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Short URL")
                putExtra(Intent.EXTRA_TEXT, shortUrl)
            }
            val actionPending = PendingIntent.getActivity(context, 0, sharingIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // setProgress(0, 0, false) removes the indeterminate bar left by the progress
            // notification that this one replaces.
            return createBaseBuilder()
                .setContentTitle("Short URL copied to clipboard")
                .setContentText(shortUrl)
                .setProgress(0,0, false)
                .addAction(0, "Share", actionPending)
                .build()
        }
        fun buildProgressNotification(longUrl: String): Notification {
            return createBaseBuilder()
                .setContentTitle("Shortening URL")
                .setContentText(longUrl)
                .setStyle(NotificationCompat.BigTextStyle().bigText(longUrl))
                .setProgress(0,0, true)
                .build()
        }
    }
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        /**
         * Milliseconds, to match SystemClock.elapsedRealtime in the restart alarm.
         */
        private const val ONE_SECOND = 1000
        /**
         * Used as both the channel's name and its description.
         */
        private const val CHANNEL_NAME = "Create Short URL Notification Channel"
    }
}
