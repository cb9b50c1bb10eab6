/*
 * Combines a purchase section, a like/comment/share bar and a download-status view into one panel
 * for a course or a score. Most methods just forward to purchaseView or likeCommentShareView. The
 * two update overloads push a whole model into both children and then set the download view's
 * visibility. For a course that visibility comes from course.isPrivileged, and for a score it
 * comes from the caller's flag. Both showDownloadable and setBuyable change that visibility, so
 * the one called last decides what is shown.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.CourseDetail
import com.lanmeto.music2gather.data.api.model.Score
import com.lanmeto.music2gather.data.store.OfflineProduct

import kotlinx.android.synthetic.main.view_social_and_purchase.view.*

class SocialAndPurchaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_social_and_purchase, this, true)
    }

    fun setOnDownloadClickListener(listener: () -> Unit) {
        downloadStatusView.setOnClickListener { listener() }
    }

    fun setOnLikeClickListener(listener: () -> Unit) = likeCommentShareView.setOnLikeClickListener(listener)

    fun setOnCommentsClickListener(listener: () -> Unit) = likeCommentShareView.setOnCommentsClickListener(listener)

    fun setOnShareClickListener(listener: () -> Unit) = likeCommentShareView.setOnShareClickListener(listener)

    fun setOnPurchaseClickListener(listener: () -> Unit) = purchaseView.setOnPurchaseClickListener(listener)

    fun update(course: CourseDetail) {
        purchaseView.update(course)
        setLiked(course.isLiked)
        setLikes(course.likes)
        setComments(course.comments)
        setShares(course.shares)
        showDownloadable(course.isPrivileged)
    }

    fun update(score: Score, isDownloadable: Boolean) {
        purchaseView.update(score)
        setLiked(score.isLiked)
        setLikes(score.likes)
        setComments(score.comments)
        setShares(score.shares)
        showDownloadable(isDownloadable)
    }

    // When buyable is false this hides the download view, but when buyable is true it leaves the
    // view as it was. A later showDownloadable(true) or update call can make the view visible
    // again after a hide.
    fun setBuyable(buyable: Boolean) {
        purchaseView.setBuyable(buyable)
        if (!buyable) {
            downloadStatusView.visibility = View.GONE
        }
    }

    fun setLiked(liked: Boolean) = likeCommentShareView.setLiked(liked)

    fun setLikes(likes: Int) = likeCommentShareView.setLikes(likes)

    fun setComments(comments: Int) = likeCommentShareView.setComments(comments)

    fun getComments(): Int = likeCommentShareView.getComments()

    // This refreshes only the download status shown for the product and uid. Visibility stays
    // under the control of showDownloadable and setBuyable.
    fun updateDownloadable(product: OfflineProduct, uid: Int) {
        downloadStatusView.update(product, uid)
    }

    // The update overloads also call this, so calling update again overrides any visibility set
    // here earlier.
    fun showDownloadable(downloadable: Boolean) {
        if (downloadable) {
            downloadStatusView.visibility = View.VISIBLE
        } else {
            downloadStatusView.visibility = View.GONE
        }
    }

    fun setShares(shares: Int) = likeCommentShareView.setShares(shares)

    fun showBundlePrice() = purchaseView.showBundlePrice()

    fun getCenterOfLikeButton(): Point = likeCommentShareView.getCenterOfLikeButton()

    fun getLikeView(): View = likeCommentShareView.getLikeView()

    fun setRemainCredits(credits: Int) = purchaseView.setRemainCredits(credits)

}
