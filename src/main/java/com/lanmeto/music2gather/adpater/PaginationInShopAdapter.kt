/*
 * Adapts a paginated list of InShop items to RecyclerView rows. Each row inflates the large
 * in-shop cell, binds its item, and reports taps through the click action held by
 * PaginationAdapter, which also handles paging.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.InShop

import rx.functions.Action1

class PaginationInShopAdapter(recyclerView: RecyclerView, onItemClicked: Action1<InShop?>, onLoadNext: Action1<Int>) : PaginationAdapter<InShop?>(recyclerView, onItemClicked, onLoadNext) {
  override fun getItem(position: Int): InShop? {
    return super.getItem(position)
  }

  override fun getItemCount(): Int {
    return super.getItemCount()
  }

  override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    // The parent is passed only for layout params, and the RecyclerView attaches the row itself.
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.cell_in_shop_large, parent, false)
    return InShopViewHolder(view) { position ->
      val item = getItem(position)
      // The item at the tapped position is sent as is, even when it is null.
      onItemClicked!!.call(item)
    }
  }

  override fun onBindItemViewHolder(item: InShop, viewHolder: RecyclerView.ViewHolder) {
    (viewHolder as InShopViewHolder).bind(item)
  }
}
