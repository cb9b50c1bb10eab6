/*
 * Shows up to three circular friend avatars plus an overflow marker. bind hides all four slots
 * first. It then reveals slot i and loads its avatar through Glide only when the array has more
 * than i entries. The overflow marker appears once there are four or more friends.
 */
package com.lanmeto.music2gather.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.QuizAwardFriend
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class AvatarGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * A single circle-crop options object is shared by every instance and every load.
         */
        val avatarOptions = RequestOptions().circleCrop()!!
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_avatar_group, this, true)
    }

    fun bind(friends: Array<QuizAwardFriend>) {
        // Hiding every slot first means a rebind with fewer friends leaves no stale avatar showing
        // from an earlier bind.
        findViewById<ImageView>(R.id.avatarView0).visibility = View.GONE
        findViewById<ImageView>(R.id.avatarView1).visibility = View.GONE
        findViewById<ImageView>(R.id.avatarView2).visibility = View.GONE
        findViewById<FrameLayout>(R.id.avatarViewMore).visibility = View.GONE

        if (friends.isNotEmpty()) {
            findViewById<ImageView>(R.id.avatarView0).visibility = View.VISIBLE
            Glide.with(this)
                    .load(friends[0].avatar)
                    .apply(avatarOptions)
                    .into(findViewById(R.id.avatarView0))
        }
        if (friends.size > 1) {
            findViewById<ImageView>(R.id.avatarView1).visibility = View.VISIBLE
            Glide.with(this)
                    .load(friends[1].avatar)
                    .apply(avatarOptions)
                    .into(findViewById(R.id.avatarView1))
        }
        if (friends.size > 2) {
            findViewById<ImageView>(R.id.avatarView2).visibility = View.VISIBLE
            Glide.with(this)
                    .load(friends[2].avatar)
                    .apply(avatarOptions)
                    .into(findViewById(R.id.avatarView2))
        }
        // For example, five friends show three avatars plus the more marker; friends past the
        // third are never drawn individually.
        if (friends.size > 3) {
            findViewById<FrameLayout>(R.id.avatarViewMore).visibility = View.VISIBLE
        }
    }
}
