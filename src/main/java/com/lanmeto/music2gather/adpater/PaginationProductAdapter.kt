/*
 * Shows paginated products in bundle cells. The Kotlin click and load-next lambdas are wrapped in
 * Action1 so PaginationAdapter can hold them, and taps call the wrapped click action with the
 * product bound to the row.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.lanmeto.music2gather.data.api.model.JSON

import rx.functions.Action1

class PaginationProductAdapter(recyclerView: RecyclerView, onItemClicked: (JSON.Product) -> Unit, onLoadNext: (Int) -> Unit) :
  PaginationAdapter<JSON.Product>(recyclerView, Action1 { t -> onItemClicked.invoke(t) }, Action1 { t -> onLoadNext.invoke(t) })  {

  override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    return ProductViewHolder.create(parent) { product ->
      onItemClicked?.call(product)
    }
  }

  override fun onBindItemViewHolder(item: JSON.Product, viewHolder: RecyclerView.ViewHolder) {
    (viewHolder as ProductViewHolder).bind(item)
  }
}
