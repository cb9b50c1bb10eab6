/*
 * Inflates a fixed layout into itself and offers one setter that writes a level label into it.
 */
package com.lanmeto.music2gather.view.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import com.lanmeto.music2gather.R

class SameLevelFriendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

	init {
		LayoutInflater.from(context)
				.inflate(R.layout.view_same_level_friends, this, true)
	}

	fun setLevel(level: Int) {
		// The label is built from the number alone, so setLevel(3) shows "Level 3".
		findViewById<TextView>(R.id.levelView).apply { text = "Level $level" }
	}

}
