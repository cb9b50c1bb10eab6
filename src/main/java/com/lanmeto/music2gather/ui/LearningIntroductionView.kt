/*
 * Inflates an introduction layout into itself and lets callers attach a no-argument callback to
 * its left, right or centre tag view.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanmeto.music2gather.R

class LearningIntroductionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    init {
        // Attaching to this makes the layout's views children of this RelativeLayout, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_learning_introduction_en, this, true)
    }

    /**
     * Looks the view up on each call. A later call replaces the earlier listener.
     */
    fun setOnLeftTagClickListner(listener: () -> Unit) {
        val leftTagView = findViewById<TextView>(R.id.leftView)
        leftTagView.setOnClickListener { listener() }
    }

    fun setOnRightTagClickListener(listener: () -> Unit) {
        val rightTagView = findViewById<TextView>(R.id.rightView)
        rightTagView.setOnClickListener { listener() }
    }

    fun setOnMiddleTagClickListener(listener: () -> Unit) {
        val centerTagView = findViewById<TextView>(R.id.centerView)
        centerTagView.setOnClickListener { listener() }
    }

}
