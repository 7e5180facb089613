package com.talredor.urlshortner.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.talredor.urlshortner.R

/**
 * Editable rows of the bulk screen. Each row writes its text and check state into its BulkUrlData.
 * It starts, and resets to, one empty row.
 */
class BulkUrlAdapter : RecyclerView.Adapter<BulkUrlAdapter.BulkUrlViewHolder>() {

    private val items = mutableListOf(BulkUrlData())

    val itemList: List<BulkUrlData>
        get() = items

    fun addItem() {
        items.add(BulkUrlData())
        notifyItemInserted(items.size - 1)
    }

    fun resetItems() {
        items.clear()
        items.add(BulkUrlData())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BulkUrlViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_bulk_url, parent, false)
        return BulkUrlViewHolder(view)
    }

    override fun onBindViewHolder(holder: BulkUrlViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class BulkUrlViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val longUrlInput: EditText = view.findViewById(R.id.et_bulk_long_url)
        private val favouriteCheckBox: CheckBox = view.findViewById(R.id.cb_bulk_favourite)

        // The row this holder shows now; set before the views are filled, so the listeners
        // never write into the row shown before a reuse.
        private var data: BulkUrlData? = null

        init {
            longUrlInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    data?.longUrl = s?.toString() ?: ""
                }
            })
            favouriteCheckBox.setOnCheckedChangeListener { _, isChecked ->
                data?.isFavourite = isChecked
            }
        }

        fun bind(item: BulkUrlData) {
            data = item
            longUrlInput.setText(item.longUrl)
            favouriteCheckBox.isChecked = item.isFavourite
        }
    }
}
