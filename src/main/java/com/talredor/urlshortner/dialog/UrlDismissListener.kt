/*
 * Removes the given observer from its LiveData on dismiss. Observers added with observeForever
 * otherwise keep receiving ShortUrl updates indefinitely.
 */
package com.talredor.urlshortner.dialog

import android.content.DialogInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.talredor.urlshortner.db.entity.ShortUrl

internal class UrlDismissListener(private val liveData: LiveData<ShortUrl>,
                                  private val observer: Observer<ShortUrl>) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        liveData.removeObserver(observer)
    }
}
