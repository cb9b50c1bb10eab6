/*
 * Shows products as package cells, each with a rounded-corner cover and a title, on top of
 * AbsM0ProductAdapter. The constructor lambda is wrapped in an Action1 for the base class. Binding
 * stores the product on the holder so the click listener set in init can pass it on.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.helper.GlideTransformations
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import rx.functions.Action1

class M0PackageAdapter(onItemClicked: (JSON.Product) -> Unit) : AbsM0ProductAdapter<M0PackageAdapter.ViewHolder>(Action1 { product ->
    onItemClicked(product)
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_m0_package, parent, false))
    }

    // This override receives a product rather than a position, so the lookup from position to
    // product happens outside this class.
    override fun onBindViewHolder(vh: ViewHolder, product: JSON.Product) {
        vh.bind(product)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val coverView: ImageView = view.findViewById(R.id.coverView)
        private val titleView: TextView = view.findViewById(R.id.titleView)
        var product: JSON.Product? = null

        init {
            // onItemClicked here is the base adapter's member, invoked through call, not the
            // constructor parameter. A holder that has never been bound ignores clicks.
            itemView.setOnClickListener { product?.let { onItemClicked.call(it) } }
        }

        fun bind(product: JSON.Product) {
            this.product = product

            // The rounded-corner transformation comes from the shared GlideTransformations
            // instance on every bind and is applied only to the cover request.
            val roundedCorner = GlideTransformations.instance.getRoundedCorner(coverView.context, 5)
            Glide.with(coverView.context)
                    .load(product.cover)
                    .apply(RequestOptions().transform(roundedCorner))
                    .into(coverView)


            titleView.text = product.title
        }
    }
}
