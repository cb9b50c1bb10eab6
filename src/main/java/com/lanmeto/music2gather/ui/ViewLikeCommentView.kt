/*
 * Shows a product's view, like and comment counts as three labels. Each count is formatted by
 * CommonUtils.toKiloCount.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.helper.CommonUtils

import kotlinx.android.synthetic.main.view_view_like_comment.view.*

class ViewLikeCommentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_view_like_comment, this, true)
    }

    // This fills all three counts from one product. The single setters let a caller change one
    // count without touching the other two.
    fun setProduct(product: JSON.Product) {
        setViews(product.views)
        setLikes(product.likes)
        setComments(product.comments)
    }

    fun setViews(views: Int) {
        viewsView.text = CommonUtils.toKiloCount(views)
    }

    fun setLikes(likes: Int) {
        likesView.text = CommonUtils.toKiloCount(likes)
    }

    fun setComments(comments: Int) {
        commentsView.text = CommonUtils.toKiloCount(comments)
    }

}
