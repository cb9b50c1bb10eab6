/*
 * Draws a horizontal win/tie/lose bar. setWinningRate stores the three counts and clears the old
 * sections. After the next layout pass it builds one coloured TextView per outcome and appends
 * them. Each section's weight and label come from getRatio, which gives that outcome's share of
 * the total. Narrow sections switch to wrap-content so their text still fits. The stored counts
 * are read only when the sections are built, so they are shared state between setWinningRate and
 * the builders.
 */
package com.lanmeto.music2gather.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.jakewharton.rxbinding.view.RxView
import org.jetbrains.anko.dip
import rx.Observable
import rx.functions.Func1

class WinningRateView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TYPE_WIN = 1
        private const val TYPE_TIE = 0
        private const val TYPE_LOSE = -1
    }

    /**
     * A section whose approximate width is at or below this value stops using proportional width.
     * dip converts it to pixels for the screen density.
     */
    private val minSectionWidthPx: Int = context.dip(40)

    private var win: Int = 0
    private var tie: Int = 0
    private var lose: Int = 0

    fun setWinningRate(win: Int, tie: Int, lose: Int) {

        this.win = win
        this.tie = tie
        this.lose = lose

        // Removes the sections from an earlier call so that repeated calls don't stack bars.
        removeAllViews()

        val array = arrayOf(TYPE_WIN, TYPE_TIE, TYPE_LOSE)

        // Wait for the first layout pass so the view width is known
        RxView.globalLayouts(this)
                .take(1)
                .flatMap { Observable.from(array) }
                .flatMap(Func1<Int, Observable<out TextView>> { this.createTextView(it) })
                .subscribe { this.addView(it) }
    }

    @SuppressLint("DefaultLocale")
    private fun createTextView(type: Int): Observable<TextView> {

        // Example with win 3, tie 1, lose 0, a width of 200px and density 2, so the threshold is
        // 80px. Win gets weight 75 and about 150px. Tie at 50px and lose at 0px are both at or
        // under 80, so they wrap their text instead of sharing by weight.
        return calculateApproxWidthPx(type)
                .map { width -> width <= minSectionWidthPx }
                .map { singleLine ->

                    var layoutParams = LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            100 * getRatio(type)
                    )

                    if (singleLine) {
                        layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT)
                    }

                    layoutParams.setMargins(context.dip(1), 0, context.dip(1), 0)

                    val view = TextView(context)
                    view.setTextColor(Color.WHITE)
                    view.gravity = Gravity.CENTER
                    view.textSize = 12F
                    view.layoutParams = layoutParams
                    view.setPadding(context.dip(2), 0, context.dip(2), 0)
                    view.text = getText(type)

                    if (type == TYPE_WIN) {
                        view.setBackgroundResource(R.drawable.bg_winrate_win)
                    } else if (type == TYPE_TIE) {
                        view.setBackgroundResource(R.drawable.bg_winrate_tie)
                    } else {
                        view.setBackgroundResource(R.drawable.bg_winrate_lose)
                    }

                    view
                }
    }

    private fun calculateApproxWidthPx(type: Int): Observable<Int> {
        // This reads the measured width, which is why setWinningRate waits for a layout pass.
        // Before one, the width is 0 and every section would wrap.
        return Observable.just((width * getRatio(type)).toInt());
    }

    private fun getText(type: Int): String {

        // The percentage is truncated, so three equal counts show 33% each. When all counts are
        // zero, every section shows 0% while getRatio still gives each one a weight of 0.33.
        if (type == TYPE_WIN && win != 0)
            return "${(getRatio(type) * 100).toInt()}%"
        if (type == TYPE_LOSE && lose != 0)
            return "${(getRatio(type) * 100).toInt()}%"
        if (type == TYPE_TIE && tie != 0)
            return "${(getRatio(type) * 100).toInt()}%"

        return "0%"
    }


    private fun getRatio(type: Int): Float {

        var typeValue: Float = 0F

        typeValue = (if (TYPE_WIN == type) win else if (type == TYPE_TIE) tie else lose).toFloat()

        val totalCount: Float = (win + tie + lose).toFloat()

        if (totalCount == 0f)
            return 0.33f

        return typeValue / totalCount

    }

}
