/*
 * Backs a spinner with a mutable copy of the provider list, so the list can be replaced later.
 * Each provider's name is written into the stock text rows of both the closed spinner and its
 * drop-down; a null list starts the spinner empty.
 */
package com.talredor.urlshortner.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.talredor.urlshortner.db.entity.UrlProvider

/**
 * Spinner rows showing each provider's name; the selected item is the UrlProvider itself.
 */
class UrlProviderSpinnerAdapter(context: Context, providers: List<UrlProvider>?) :
    ArrayAdapter<UrlProvider>(context, android.R.layout.simple_spinner_item, providers.orEmpty().toMutableList()) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    fun updateProviders(providers: List<UrlProvider>) {
        // Automatic notifying is turned off so that clear and addAll do not each trigger a redraw.
        // The single notifyDataSetChanged covers both, and ArrayAdapter also switches automatic
        // notifying back on inside it.
        setNotifyOnChange(false)
        clear()
        addAll(providers)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return showName(super.getView(position, convertView, parent), position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return showName(super.getDropDownView(position, convertView, parent), position)
    }

    /**
     * Both stock layouts are a single TextView, so the cast holds. The name replaces the toString
     * text the base adapter wrote, and a null item leaves the row empty.
     */
    private fun showName(view: View, position: Int): View {
        (view as TextView).text = getItem(position)?.name
        return view
    }
}
