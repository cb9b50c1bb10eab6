/*
 * Shows a quiz award's icon and title inside a speech-box backdrop whose shape follows an
 * alignment value. bind loads the icon with Glide, sets the title text and picks the left, right
 * or middle box drawable. The center backdrop piece is visible only with the middle box.
 */
package com.lanmeto.music2gather.view.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.QuizAward
import com.bumptech.glide.Glide

class AwardDescriptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Alignment values for bind; LEFT and RIGHT pick their own boxes, and MID or any other int
         * gives the middle box.
         */
        const val LEFT = -1
        const val MID = 0
        const val RIGHT = 1
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_award_description, this, true)
    }

    fun bind(quizAward: QuizAward, alignment: Int) {
        Glide.with(this)
                .load(quizAward.icon)
                .into(findViewById(R.id.imageView))

        findViewById<TextView>(R.id.textView).text = quizAward.title

        when (alignment) {
            LEFT -> {
                findViewById<View>(R.id.backdropView).setBackgroundResource(R.drawable.description_box_left)
                // The side boxes hide the center piece, so a view rebound from the middle box to a
                // side box doesn't keep it visible.
                findViewById<View>(R.id.backdropCenterView).visibility = View.GONE
            }
            RIGHT -> {
                findViewById<View>(R.id.backdropView).setBackgroundResource(R.drawable.description_box_right)
                findViewById<View>(R.id.backdropCenterView).visibility = View.GONE
            }
            else -> {
                findViewById<View>(R.id.backdropView).setBackgroundResource(R.drawable.description_box_medium)
                findViewById<View>(R.id.backdropCenterView).visibility = View.VISIBLE
            }
        }
    }
}
