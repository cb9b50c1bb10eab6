/*
 * Bar of like, comment and share controls inflated from a layout. Its setters route clicks to
 * callbacks, switch the like icon and show counts as text produced by CommonUtils.toKiloCount.
 * Every method finds its child by id on each call instead of caching it. getCenterOfLikeButton and
 * getLikeView expose the like control's screen position and its container view to callers.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.helper.CommonUtils

import timber.log.Timber

class LikeCommentShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
: LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_like_comment_share, this, true)
    }

    fun setOnLikeClickListener(listener: () -> Unit) {
        val likesContainer = findViewById<FrameLayout>(R.id.likesContainer)
        likesContainer.setOnClickListener { listener() }
    }

    fun setOnCommentsClickListener(listener: () -> Unit) {
        findViewById<LinearLayout>(R.id.commentsContainer).setOnClickListener { listener() }
    }

    fun setOnShareClickListener(listener: () -> Unit) {
        findViewById<LinearLayout>(R.id.shareContainer).setOnClickListener { listener() }
    }

    /**
     * Only the icon changes; the likes count text is left as it is.
     */
    fun setLiked(liked: Boolean) {
        if (liked) {
            findViewById<ImageView>(R.id.likeIconView).setImageResource(R.drawable.icon_like_focus)
        } else {
            findViewById<ImageView>(R.id.likeIconView).setImageResource(R.drawable.icon_like_normal)
        }
    }

    fun setLikes(likes: Int) {
        findViewById<TextView>(R.id.likesTextView).text = CommonUtils.toKiloCount(likes)
    }

    fun setComments(comments: Int) {
        findViewById<TextView>(R.id.commentsTextView).text = CommonUtils.toKiloCount(comments)
    }

    /**
     * Parses the shown text back into a number. Any text that does not parse as an Int yields 0.
     */
    fun getComments(): Int {
        try {
            return findViewById<TextView>(R.id.commentsTextView).text.toString().toInt()
        } catch (e: Exception) {
            return 0
        }
    }


    fun setShares(shares: Int) {
        findViewById<TextView>(R.id.sharesTextView).text = CommonUtils.toKiloCount(shares)
    }

    /**
     * Returns the icon's top-left corner in screen coordinates. The window location is only
     * written to the debug log.
     */
    fun getCenterOfLikeButton(): Point {
        val locOnScreen = IntArray(2)
        findViewById<ImageView>(R.id.likeIconView).getLocationOnScreen(locOnScreen)
        val locOnWindow = IntArray(2)
        findViewById<ImageView>(R.id.likeIconView).getLocationInWindow(locOnWindow)
        Timber.d("locationOnScreen:(%d, %d)", locOnScreen[0], locOnScreen[1])
        Timber.d("locationOnWindow:(%d, %d)", locOnWindow[0], locOnWindow[1])
        return Point(locOnScreen[0], locOnScreen[1])
    }

    fun getLikeView(): View {
        return findViewById<FrameLayout>(R.id.likesContainer)
    }

}
