/*
 * Title bar that inflates its layout, takes its title text from XML attributes when they are
 * given, and exposes a click hook for the view-all control.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.lanmeto.music2gather.R

class M0CategoryTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
: LinearLayout(context, attrs, defStyleAttr) {

    init {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.view_m0_category_title_bar, this, true)
        val title = inflatedView.findViewById<TextView>(R.id.titleView)
        // Views created in code pass null attrs and keep the layout's own title text.
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.M0CategoryTitleBar,
                    0, 0)
            // Index 0 is the first attribute of the M0CategoryTitleBar styleable, and an unset
            // attribute gives null text. recycle runs in finally, so the TypedArray is freed even
            // if setting the text throws.
            try {
                title.text = a.getString(0)
            } finally {
                a.recycle()
            }

        }

    }

    fun setOnViewAllListener(listener: () -> Unit) {
        findViewById<LinearLayout>(R.id.viewAllView).setOnClickListener { listener() }
    }
}
