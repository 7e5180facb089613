package com.talredor.urlshortner.notification_handle

import android.content.Intent
import com.talredor.urlshortner.App
import com.talredor.urlshortner.util.SettingsPrefs

/**
 * Keeps ClipboardService running while background clipping is on, and stops it when it is off.
 */
object ClipBoardWorker {
    fun checkClipBoard() {
        val context = App.getInstance()
        val intent = Intent(context, ClipboardService::class.java)
        if (SettingsPrefs.INSTANCE.isBackgroundClipping) {
            context.startService(intent)
        } else {
            context.stopService(intent)
        }
    }
}
