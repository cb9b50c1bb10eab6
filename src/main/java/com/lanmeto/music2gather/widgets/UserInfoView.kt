/*
 * Shows a user's profile summary: the constructor inflates view_user_info into this layout, and
 * setUser then fills in the name, location, course count, score and friend counts from a single
 * User. setUser needs the child views that inflation creates, so it can only be called after
 * construction.
 */
package com.lanmeto.music2gather.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.helper.CommonUtils
import kotlinx.android.synthetic.main.view_user_info.view.*

class UserInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // Passing this as the root attaches the inflated children directly, so nameView and the
        // other synthetic fields resolve against this view.
        inflate(getContext(), R.layout.view_user_info, this)
    }

    @SuppressLint("SetTextI18n")
    fun setUser(user: User) {

        nameView.text = user.name
        locationView.text = CommonUtils.composeLocation(user.country, user.city)

        val scoreMsgFormat = context.getString(R.string.score) + "：%1\$d"
        coursesView.text = context.getString(R.string.format_courses_and_scores, user.courses)
        scoresView.text = (String.format(scoreMsgFormat, user.scores))

        val friendMsg = context.getString(R.string.friend)
        friendQtyView.text = (friendMsg + "：" + user.friendSummary.friends.toString())

        val followedMsg = context.getString(R.string.followed)
        followedQtyView.text = (followedMsg + "：" + user.friendSummary.followed.toString())
    }

}
