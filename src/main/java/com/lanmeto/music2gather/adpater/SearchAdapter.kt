package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.options.ProductType
import rx.functions.Action1

class SearchAdapter(
        recyclerView: RecyclerView,
        onItemClicked: (JSON.Product) -> Unit,
        onLoadNext: (Int) -> Unit
) : PaginationAdapter<JSON.Product>(
        recyclerView,
        Action1<JSON.Product> { onItemClicked(it) },
        Action1<Int> { onLoadNext(it) }) {

    // Every row uses the bundle cell and this holder, which the cast in onBindItemViewHolder
    // relies on.
    override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_bundle, parent, false)
        return SearchItemViewHolder(view)
    }

    override fun onBindItemViewHolder(item: JSON.Product, viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as SearchItemViewHolder
        holder.bind(item)
    }

    inner class SearchItemViewHolder(itemView: View) : AbstractProductViewHolder(itemView), View.OnClickListener {
        private var product: JSON.Product? = null

        init {
            // The holder is its own click listener, attached once.
            itemView.setOnClickListener(this)
        }

        fun bind(product: JSON.Product) {
            // Kept so a click reports the product most recently bound to this reused holder.
            this.product = product

            titleView.text = product.title
            publishDateView.text = product.publishDate

            viewLikeCommentView.setProduct(product)
            productCoverAvatarView.setProduct(product)

            val itemType = product.type
            // SCORE is checked first, so a SCORE product gets icon_origin even when isSheet is
            // true; anything else falls back to icon_learn.
            if (ProductType.SCORE == itemType) {
                iconView.setImageResource(R.drawable.icon_origin)
            } else if (product.isSheet) {
                iconView.setImageResource(R.drawable.icon_score)
            } else {
                iconView.setImageResource(R.drawable.icon_learn)
            }
        }

        override fun onClick(view: View) {
            // onItemClicked here is the Action1 held by PaginationAdapter; the constructor lambda
            // is not stored. The safe call skips clicks when it is null.
            product?.let { onItemClicked?.call(it) }
        }
    }
}
