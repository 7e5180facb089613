// Stand-in for Kotpref's livedata-support (com.chibatching.kotpref.livedata): a LiveData that follows one preference.
package com.chibatching.kotpref.livedata

import android.content.SharedPreferences
import android.os.Looper
import androidx.lifecycle.LiveData
import com.chibatching.kotpref.KotprefModel
import kotlin.reflect.KProperty0

fun <T> KotprefModel.asLiveData(property: KProperty0<T>): LiveData<T> {
    val model = this
    val key = getPrefKey(property) ?: throw IllegalArgumentException("${property.name} is not a Kotpref property")
    return object : LiveData<T>(), SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(prefs: SharedPreferences, changedKey: String?) {
            // a null key means the whole file was cleared
            if (changedKey != null && changedKey != key) return
            // On the main thread the value is set at once; the library posts each change, so
            // observers get it later.
            if (Looper.myLooper() == Looper.getMainLooper()) value = property.get() else postValue(property.get())
        }

        override fun onActive() {
            model.preferences.registerOnSharedPreferenceChangeListener(this)
            value = property.get()
        }

        override fun onInactive() {
            model.preferences.unregisterOnSharedPreferenceChangeListener(this)
        }
    }
}
