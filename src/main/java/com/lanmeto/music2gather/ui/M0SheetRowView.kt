/*
 * Product row that inflates m0_sheet_row into itself, caches its child views once, and has bind
 * fill them from a JSON.Product. The cover and publisher avatar load through Glide, and the likes
 * and views counts go through CommonUtils.toKiloCount. Each bind call overwrites every field it
 * sets, so one instance can be rebound.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.helper.CommonUtils
import com.bumptech.glide.Glide

class M0SheetRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private var coverView: ImageView
    val avatarView: ImageView
    private val likesView: TextView
    private val viewsView: TextView
    private val freeTagView: View

    init {
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so they are looked up once here and not on every bind.
        val v = LayoutInflater.from(context).inflate(R.layout.m0_sheet_row, this, true)
        titleView = v.findViewById(R.id.titleView)
        coverView = v.findViewById(R.id.coverView)
        avatarView = v.findViewById(R.id.avatarView)
        likesView = v.findViewById(R.id.likesView)
        viewsView = v.findViewById(R.id.viewsView)
        freeTagView = v.findViewById(R.id.freeTagView)
    }

    fun bind(product: JSON.Product) {
        titleView.text = product.title
        Glide.with(coverView.context)
            .load(product.cover)
            .into(coverView)
        Glide.with(avatarView.context)
            .load(product.publisher.avatar)
            .into(avatarView)
        likesView.text = CommonUtils.toKiloCount(product.likes)
        viewsView.text = CommonUtils.toKiloCount(product.views)
        // GONE rather than INVISIBLE, so a paid product's row gives up the tag's space.
        freeTagView.visibility = if (product.isFree) VISIBLE else GONE
    }
}
