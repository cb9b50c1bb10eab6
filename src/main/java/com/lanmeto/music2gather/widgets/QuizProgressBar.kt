/*
 * Draws one full-height rectangle whose width is the clamped fraction of the view width, centred
 * horizontally.
 */
package com.lanmeto.music2gather.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * Horizontal bar drawn centered, its width proportional to the current percentage.
 */
class QuizProgressBar @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    /**
     * Starts at 1, so the bar fills the whole width until setPercent is called.
     */
    private var percentage = 1f
    private val paint = Paint()

    init {
        paint.color = Color.parseColor("#ffbe26")

    }

    fun setPercent(percentage:Float){
        // Clamps to 0..1, for example 1.4 becomes 1 and -0.2 becomes 0; invalidate then schedules
        // onDraw.
        this.percentage = min(max(0f, percentage), 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {

        val progressWidth = (percentage * width).toInt()
        val viewHeight = height
        // Example: width 200 and percentage 0.25 give progressWidth 50 and left 75, so the
        // rectangle spans 75 to 125.
        val left = (0.5 * (width - progressWidth)).toInt()

        canvas.drawRect(
                left.toFloat(), 0F, (left +  progressWidth).toFloat(), viewHeight.toFloat(), paint)
    }
}
