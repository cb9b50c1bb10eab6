/*
 * Labelled filter entry inflated from view_filter. Its label comes from a layout attribute or is
 * set later by resource id or string. setSelected also picks a selected or deselected color from
 * CompositeFilterView.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lanmeto.music2gather.R
import kotlinx.android.synthetic.main.view_filter.view.*
import org.jetbrains.anko.textColor

class FilterView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_filter, this, true)

        // Only views built from XML carry attrs; views built in code keep whatever label
        // view_filter gives them.
        if (attrs != null) {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.FilterView, 0, 0)

            try {
                // first attribute of the FilterView styleable holds the label text
                val text = ta.getString(0)
                textView.text = text
            } finally {
                // recycle() sits in finally so the TypedArray is returned even if reading the
                // label throws.
                ta.recycle()
            }
        }
    }

    fun setSelected(resId: Int, selected: Boolean) {
        textView.setText(resId)

        if (selected) {
            textView.setTextColor(CompositeFilterView.getSelectedColor())
        } else {
            textView.setTextColor(CompositeFilterView.getDeselectedColor())
        }
    }

    fun setText(resId: Int) {
        textView.setText(resId)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setTextColor(color: Int) {
        textView.textColor = color
    }
}
