/*
 * Bottom bar that inflates its own layout and exposes setters for the like, comment and share
 * counts, the liked icon and a like-loading state, plus click hooks for its containers and play
 * button. Each hook wraps a plain no-argument lambda in the view's click listener, so setting a
 * hook again replaces the earlier one. The like-loading state and the like icon are independent:
 * loading only swaps visibility, while setLiked only swaps the drawable.
 */
package com.lanmeto.music2gather.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.helper.CommonUtils
import kotlinx.android.synthetic.main.view_qaking_bottom_bar.view.*

class QAKingBottomBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr:Int=0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Attaching to this LinearLayout puts the inflated views inside it, so the synthetic view
        // references used below resolve; this must run before setLikeLoading.
        LayoutInflater.from(context).inflate(R.layout.view_qaking_bottom_bar, this, true)
        // set default
        setLikeLoading(false) // to show like icon
    }

    fun setOnLikeClickListener(listener: () -> Unit) {
        likesContainer.setOnClickListener{_->listener()}
    }

    fun setOnShareClickListener(listener: () -> Unit) {
        shareContainer.setOnClickListener{_->listener()}
    }

    fun setOnCommentClickListener(listener: () -> Unit) {
        commentsContainer.setOnClickListener{_->listener()}
    }

    fun setOnPlayClickListener(listener: () -> Unit) {
        playButton.setOnClickListener{_->listener()}
    }

    fun setOnRelatedClickListener(listener: () -> Unit) {
        relativeContentView.setOnClickListener {listener()}
    }

    // Changes only the icon; the like count is set separately through setLikes.
    fun setLiked (liked:Boolean) {
        if(liked) {
            likeIconView.setImageResource(R.drawable.icon_like_focus)
        }else{
            likeIconView.setImageResource(R.drawable.icon_like_normal)
        }
    }

    // INVISIBLE rather than GONE keeps the space of both views, so the bar's layout does not shift
    // while the progress bar stands in for the like container.
    fun setLikeLoading (isLoading: Boolean) {
        if (isLoading) {
            likeProgressBar.visibility = View.VISIBLE
            likesContainer.visibility= View.INVISIBLE
        } else {
            likeProgressBar.visibility = View.INVISIBLE
            likesContainer.visibility= View.VISIBLE
        }
    }

    // Counts here and in the two setters below are shown as text produced by
    // CommonUtils.toKiloCount.
    fun setLikes(likes: Int) {
        likesTextView.text = CommonUtils.toKiloCount(likes)
    }

    fun setComments(comments:Int) {
        commentsTextView.text = CommonUtils.toKiloCount(comments)
    }

    fun setShares(shares:Int) {
        sharesTextView.text = CommonUtils.toKiloCount(shares)
    }
}
