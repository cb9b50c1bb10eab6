/*
 * Shows a paged list of comments whose rows can swipe open a delete menu. PaginationAdapter
 * handles paging and calls onLoadNext, while this class creates and binds the comment rows. Every
 * row's SwipeMenuLayout reports to one shared SwipeItemManager, which tracks open menus and closes
 * the others when one finishes opening. Delete and avatar taps pass the bound comment's id or
 * author uid to the Action1 callbacks.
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
import com.lanmeto.music2gather.helper.CommonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tubb.smrv.SwipeMenuLayout
import com.tubb.smrv.listener.SwipeSwitchListener

import rx.functions.Action1

/**
 * uid is the viewer's id, compared with each comment's author; isPublisher lets the viewer delete
 * every comment.
 */
class CommentAdapter(private val uid: Int, private val isPublisher: Boolean, recyclerView: RecyclerView, internal val deleteComment: Action1<Int>, onLoadNext: Action1<Int>, internal val onClickAvatar: Action1<Int>) : PaginationAdapter<JSON.Comment>(recyclerView, null, onLoadNext) {
    /**
     * Shared by all rows of this adapter, so it can close menus across rows.
     */
    internal val swipeItemManager = SwipeItemManager()

    override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return CommentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_comment, parent, false))
    }

    override fun onBindItemViewHolder(item: JSON.Comment, viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as CommentViewHolder).bind(item)
    }

    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val sml: SwipeMenuLayout = itemView.findViewById(R.id.sml)
        private val avatarImageView: ImageView = itemView.findViewById(R.id.avatar)
        private val nameTextView: TextView = itemView.findViewById(R.id.name)
        private val commentTextView: TextView = itemView.findViewById(R.id.comment)
        private val deleteCommentButton: View = itemView.findViewById(R.id.delete_comment)
        private val dateTimeTextView: TextView = itemView.findViewById(R.id.time)

        /**
         * Set by bind; the click listeners read it at tap time, so a recycled row acts on the
         * comment it last showed.
         */
        private var comment: JSON.Comment? = null

        init {

            sml.setSwipeListener(swipeItemManager)

            deleteCommentButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Passing null closes every open menu, because no layout equals null.
                    swipeItemManager.closeAllMenusExcept(null)
                    if (comment != null) {
                        // Sends the comment id, not the adapter position.
                        deleteComment.call(comment!!.id)
                    }
                }
            })

            avatarImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (comment != null) {
                        // Sends the comment author's uid.
                        onClickAvatar.call(comment!!.uid)
                    }
                }
            })
        }

        fun bind(comment: JSON.Comment) {
            this.comment = comment
            val isSelf = this@CommentAdapter.uid == comment.uid

            // Only the publisher or the comment's author may swipe to delete
            sml.setSwipeEnable(isPublisher || isSelf)

            nameTextView.text = comment.name
            commentTextView.text = comment.comment
            dateTimeTextView.text = CommonUtils.formatMessageTime(dateTimeTextView.context, comment.timestamp)
            // Shows the default head image both while loading and when loading fails.
            Glide.with(avatarImageView.context).load(comment.avatar)
                    .apply(RequestOptions().placeholder(R.drawable.img_head_defaul).error(R.drawable.img_head_defaul))
                    .into(avatarImageView)
        }
    }

    internal class SwipeItemManager : SwipeSwitchListener {
        /**
         * Holds layouts whose menu finished opening; endMenuClosed removes them once closing ends.
         */
        internal var openedItems: MutableSet<SwipeMenuLayout> = HashSet()

        override fun beginMenuOpened(swipeMenuLayout: SwipeMenuLayout) {

        }

        override fun endMenuClosed(swipeMenuLayout: SwipeMenuLayout) {
            openedItems.remove(swipeMenuLayout)
        }

        override fun beginMenuClosed(swipeMenuLayout: SwipeMenuLayout) {

        }

        override fun endMenuOpened(swipeMenuLayout: SwipeMenuLayout) {
            // Other menus are told to close before this one is added, so the new layout is never
            // among those closed.
            closeAllMenusExcept(swipeMenuLayout)
            openedItems.add(swipeMenuLayout)
        }

        internal fun closeAllMenusExcept(layout: SwipeMenuLayout?) {
            for (swipe in openedItems) {
                if (swipe != layout) {
                    swipe.smoothCloseMenu()
                }
            }
        }
    }
}
