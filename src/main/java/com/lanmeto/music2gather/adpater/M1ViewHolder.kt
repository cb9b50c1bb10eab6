/*
 * Base holder for product cells that looks up its shared subviews once, at construction. It offers
 * helpers to fill in view, like and comment counts and a publish date. Subclasses use the cover,
 * title and counts views directly, while the date view stays private and is set only through
 * setDateTime. Any layout used with it must contain all four ids.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.ui.ProductCoverAvatarView
import com.lanmeto.music2gather.ui.ViewLikeCommentView

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

open class M1ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected val viewLikeCommentView: ViewLikeCommentView
    protected val productCoverAvatarView: ProductCoverAvatarView
    protected val titleView: TextView
    private val dateView: TextView

    init {
        viewLikeCommentView = itemView.findViewById(R.id.viewLikeCommentView)
        productCoverAvatarView = itemView.findViewById(R.id.productCoverAvatarView)
        titleView = itemView.findViewById(R.id.title)
        dateView = itemView.findViewById(R.id.publish_date)
    }

    fun setSocialCounts(views: Int, likes: Int, comments: Int) {
        viewLikeCommentView.setViews(views)
        viewLikeCommentView.setLikes(likes)
        viewLikeCommentView.setComments(comments)
    }

    fun setDateTime(time: Date) {
        val dateText = dateFormat.format(time)
        dateView.text = dateText
    }

    companion object {
        /**
         * Created once and shared by every holder. It formats with the default date style and
         * locale, so it shows only the date, not the time of day.
         */
        val dateFormat: DateFormat = SimpleDateFormat.getDateInstance()!!
    }
}
