/*
 * Composite filter view that reuses the base class setup, then hides the third filter and labels
 * the first two from string resources.
 */
package com.lanmeto.music2gather.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.lanmeto.music2gather.R

class QuizFilterView(context: Context, attrs: AttributeSet?) : AbstractCompositeFilterView(context, attrs, 0) {
    override fun commonInit(context: Context, attrs: AttributeSet?) {
        super.commonInit(context, attrs)

        filterView2.visibility = View.GONE
        filterTextView0.setText(R.string.g0_tmp_10)
        filterTextView1.setText(R.string.g0_tmp_11)
    }
}
