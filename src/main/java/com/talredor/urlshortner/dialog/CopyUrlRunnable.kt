/*
 * Restores the background-clipping preference to the value captured at construction when it runs.
 */
package com.talredor.urlshortner.dialog

import com.talredor.urlshortner.util.SettingsPrefs.INSTANCE as SettingsPrefs

internal class CopyUrlRunnable(private val backgroundClipping: Boolean) : Runnable {
    override fun run() {
        SettingsPrefs.setBackgroundClipping(backgroundClipping)
    }
}
