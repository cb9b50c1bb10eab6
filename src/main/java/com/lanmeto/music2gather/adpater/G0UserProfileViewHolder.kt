/*
 * Fills one user-profile row from a User: avatar, name, quiz level, experience toward maxStars,
 * and the social and quiz counts. The holder keeps no fields beyond its four callbacks. Each call
 * to bind looks every view up again and reattaches the click listeners, so a recycled holder
 * reports the user it last bound. Taps on the following and followed counts go to the following
 * and followed callbacks, the friends count goes to the circles callback, and the champions and
 * challenged counts both go to the GL1 callback.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.loadAvatar

class G0UserProfileViewHolder(itemView: View, private val onViewGL1Listener: (User) -> Unit, private val onViewCirclesListener: (User) -> Unit, private val onViewFollowingListener: (User) -> Unit, private val onViewFollowedListener: (User) -> Unit) : RecyclerView.ViewHolder(itemView) {

    fun bind(user: User) {
        val avatarView = itemView.findViewById<View>(R.id.avatarView) as ImageView
        avatarView.loadAvatar(user.avatar)

        val userNameView = itemView.findViewById<View>(R.id.userNameView) as TextView
        userNameView.text = user.name

        val summary = user.quizSummary
        val friendSummary = user.friendSummary

        val circleLevelTextView = itemView.findViewById<View>(R.id.circleLevelTextView) as TextView
        circleLevelTextView.text = summary.level.toString() + ""

        val expTextView = itemView.findViewById<View>(R.id.expTextView) as TextView
        // Shows experience over maxStars, so experience 40 with maxStars 100 shows "40/100".
        expTextView.text = summary.experience.toString() + "/" + summary.maxStars

        val expProgressBar = itemView.findViewById<View>(R.id.expProgressBar) as ProgressBar
        // Max is set before progress because ProgressBar clamps progress to its current max, and
        // with the order reversed an experience above the old max would be cut down.
        expProgressBar.max = summary.maxStars
        (itemView.findViewById<View>(R.id.expProgressBar) as ProgressBar).progress = user.quizSummary.experience

        val friendsCountView = itemView.findViewById<View>(R.id.friendsCountView) as TextView
        // Each count in this row, including following, followed, champions and challenged, passes
        // through CommonUtils.toKiloCount before display.
        friendsCountView.text = CommonUtils.toKiloCount(friendSummary.friends)

        val followingCountView = itemView.findViewById<View>(R.id.followingCountView) as TextView
        followingCountView.text = CommonUtils.toKiloCount(friendSummary.follow)
        (itemView.findViewById<View>(R.id.followingCountView) as TextView).setOnClickListener { onViewFollowingListener(user) }

        val followedCountView = itemView.findViewById<View>(R.id.followedCountView) as TextView
        followedCountView.text = CommonUtils.toKiloCount(friendSummary.followed)
        (itemView.findViewById<View>(R.id.followedCountView) as TextView).setOnClickListener { onViewFollowedListener(user) }


        val championsCountView = itemView.findViewById<View>(R.id.championsCountView) as TextView
        championsCountView.text = CommonUtils.toKiloCount(summary.champions)
        (itemView.findViewById<View>(R.id.championsCountView) as TextView).setOnClickListener { onViewGL1Listener(user) }

        val challengedCountView = itemView.findViewById<View>(R.id.challengedCountView) as TextView
        challengedCountView.text = CommonUtils.toKiloCount(summary.challenged)
        (itemView.findViewById<View>(R.id.challengedCountView) as TextView).setOnClickListener { onViewGL1Listener(user) }

        (itemView.findViewById<View>(R.id.friendsCountView) as TextView).setOnClickListener { onViewCirclesListener(user) }
    }
}
