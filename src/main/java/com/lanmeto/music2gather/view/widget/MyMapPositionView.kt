/*
 * Shows an avatar marker by inflating a fixed layout into itself; callers then pass an image URL
 * through setAvatar.
 */
package com.lanmeto.music2gather.view.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.helper.loadAvatar

class MyMapPositionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

	init {
		LayoutInflater.from(context)
				.inflate(R.layout.view_my_map_position, this, true)
	}

	fun setAvatar(avatarUrl: String) {
		// Looks the image view up on every call and leaves fetching and display to loadAvatar.
		findViewById<ImageView>(R.id.imageView).loadAvatar(avatarUrl)
	}
}
