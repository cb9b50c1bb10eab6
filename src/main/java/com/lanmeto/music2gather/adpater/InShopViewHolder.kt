package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.InShop
import com.bumptech.glide.Glide

class InShopViewHolder(view: View, onClickListener:(Int) -> Unit) : RecyclerView.ViewHolder(view) {

    init {
        // adapterPosition is read at click time, so it can be RecyclerView.NO_POSITION (-1) while
        // the row is being removed or rebound; such a click is ignored.
        itemView.setOnClickListener {
            if (adapterPosition != RecyclerView.NO_POSITION) onClickListener(adapterPosition)
        }
    }

    fun bind(model: InShop?) {
        // A null model leaves the recycled title and cover in place.
        model?.let {
            itemView.findViewById<TextView>(R.id.titleView).apply {
                text = it.title
            }

            Glide.with(itemView)
                    .load(it.cover)
                    .into(itemView.findViewById<ImageView>(R.id.coverView))
        }
    }
}
