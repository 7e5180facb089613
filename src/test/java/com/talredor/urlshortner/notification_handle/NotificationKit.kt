/*
 * Helpers for the notification tests. They read what the shadowed NotificationManager has posted,
 * tap a notification's actions by label, and read or set the clipboard. Each one goes through the
 * application Robolectric gives the running test.
 */
package com.talredor.urlshortner.notification_handle

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

internal const val LONG_URL = "https://example.com/articles/a-rather-long-path?id=42"

internal val app: Application get() = RuntimeEnvironment.getApplication()

internal fun posted(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

internal fun posted(id: Int): Notification? = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

/**
 * Null-safe throughout, as is text(): a notification or extra that is not there gives null, so
 * waitUntil conditions can poll before anything is posted.
 */
internal fun Notification?.title() = this?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

internal fun Notification?.text() = this?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

/** Taps the action with this label, as the user would in the notification shade. */
internal fun Notification?.tap(label: String) = this!!.actions.single { it.title == label }.actionIntent.send()

internal val clipboard: ClipboardManager get() = app.getSystemService(ClipboardManager::class.java)

internal fun copy(text: String) = clipboard.setPrimaryClip(ClipData.newPlainText("copied", text))

