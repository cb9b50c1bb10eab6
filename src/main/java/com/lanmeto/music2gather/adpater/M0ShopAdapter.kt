/*
 * Shows an array of InShop entries, one per cell, and redraws all of them when setItems swaps the
 * array. The click callback is wired once per created holder and looks up the entry by index only
 * when clicked.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.InShop

class M0ShopAdapter(private val onItemClickListener: (InShop) -> Unit) : RecyclerView.Adapter<InShopViewHolder>() {

    private var inShops = arrayOf<InShop>()

    fun setItems(items: Array<InShop>) {
        this.inShops = items
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InShopViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.cell_in_shop_90x90, parent, false)
        // The holder hands back an index at click time, so the entry comes from whichever inShops
        // array is current then, not the one present at creation.
        return InShopViewHolder(v) {
            onItemClickListener.invoke(inShops[it])
        }
    }

    override fun getItemCount(): Int {
        return inShops.size
    }

    override fun onBindViewHolder(holder: InShopViewHolder, position: Int) {
        holder.bind(inShops[position])
    }
}
