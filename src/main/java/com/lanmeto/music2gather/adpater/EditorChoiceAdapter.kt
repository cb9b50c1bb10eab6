/*
 * Shows editor choice items in a RecyclerView, one holder per item built with createLinear.
 * setItems replaces the whole array and redraws every row, and taps reach onItemClick through the
 * holder.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.lanmeto.music2gather.data.api.model.JSON

class EditorChoiceAdapter(private val onItemClick: (JSON.EditorChoice) -> Unit) : RecyclerView.Adapter<EditorChoiceViewHolder>() {
    /**
     * Empty until setItems is called, so the list starts with no rows.
     */
    private var items: Array<JSON.EditorChoice> = arrayOf()

    fun setItems(items: Array<JSON.EditorChoice>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorChoiceViewHolder {
        // Every view type gets the same linear holder.
        return EditorChoiceViewHolder.createLinear(parent, onItemClick)
    }

    override fun onBindViewHolder(holder: EditorChoiceViewHolder, position: Int) {
        holder.bind(items[position])
    }

}
