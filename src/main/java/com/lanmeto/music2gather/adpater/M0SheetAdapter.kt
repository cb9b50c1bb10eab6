/*
 * Fills a RecyclerView where each cell stacks two products, taken as consecutive pairs from one
 * flat list. setItems replaces the list and redraws everything. getItemCount and onBindViewHolder
 * both treat the list as pairs. Tapping a row sends its product to onSheetClick, and tapping that
 * row's avatar sends the product's publisher to onUserClick.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Publisher
import com.lanmeto.music2gather.ui.M0SheetRowView

class M0SheetAdapter(
        private val onSheetClick: (JSON.Product) -> Unit,
        private val onUserClick: (Publisher) -> Unit
): RecyclerView.Adapter<M0SheetAdapter.ViewHolder>() {

    private var items: List<JSON.Product> = emptyList()

    fun setItems(items: List<JSON.Product>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_m0_bundle_2_rows, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Cell p shows products 2p and 2p+1, so position 1 binds items[2] on top and items[3]
        // below.
        holder.bind(items[2*position], items[2*position + 1])
    }

    override fun getItemCount(): Int {
        // Integer division means 5 products give 2 cells showing indices 0 to 3, so an unpaired
        // last product is not displayed.
        return items.size / 2
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val topSheetRow: M0SheetRowView = view.findViewById(R.id.topSheetRow)
        private val bottomSheetRow: M0SheetRowView = view.findViewById(R.id.bottomSheetRow)

        /**
         * Holders are recycled, so listeners are replaced on every bind. Their lambdas capture
         * this binding's products, so a click reports the pair now on screen.
         */
        fun bind(top: JSON.Product, bottom: JSON.Product) {
            topSheetRow.bind(top)
            bottomSheetRow.bind(bottom)

            topSheetRow.setOnClickListener { onSheetClick(top) }
            topSheetRow.avatarView.setOnClickListener { onUserClick(top.publisher) }

            bottomSheetRow.setOnClickListener { onSheetClick(bottom) }
            bottomSheetRow.avatarView.setOnClickListener { onUserClick(bottom.publisher) }
        }
    }
}
