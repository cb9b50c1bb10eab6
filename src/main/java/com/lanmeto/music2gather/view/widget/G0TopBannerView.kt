/*
 * Builds a banner by inflating its layout into itself, then applying the optional title, subtitle,
 * icon and background values from XML attributes; any attribute left unset keeps what the inflated
 * layout already shows.
 */
package com.lanmeto.music2gather.view.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.getStringOrThrow

import com.lanmeto.music2gather.R

class G0TopBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Attaching with true makes this view the parent, so the findViewById lookups below find
        // children of the inflated layout.
        LayoutInflater.from(context)
                .inflate(R.layout.view_g0_top_banner, this, true)

        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.G0TopBannerView, 0, 0)
            try {
                // The hasValue check guards getStringOrThrow, which throws when the attribute has
                // no value.
                if (a.hasValue(R.styleable.G0TopBannerView_title)) {
                    findViewById<TextView>(R.id.titleView).apply { text = a.getStringOrThrow(R.styleable.G0TopBannerView_title) }
                }
                if (a.hasValue(R.styleable.G0TopBannerView_subtitle)) {
                    findViewById<TextView>(R.id.subtitleView).apply { text = a.getStringOrThrow(R.styleable.G0TopBannerView_subtitle) }
                }

                // A default of 0 marks an unset reference, so only a real resource id replaces the
                // icon.
                a.getResourceId(R.styleable.G0TopBannerView_icon, 0).let { resId ->
                    if (resId > 0) {
                        findViewById<ImageView>(R.id.iconView).setImageResource(resId)
                    }
                }

                a.getResourceId(R.styleable.G0TopBannerView_background, 0).let { resId ->
                    if (resId > 0) {
                        // The view has no parent yet during construction, so rootView resolves to
                        // this banner itself.
                        rootView.setBackgroundResource(resId)
                    }
                }

                if (isInEditMode) {

                }

            } finally {
                // Recycled in finally so the TypedArray is given back even when a lookup above
                // throws.
                a.recycle()
            }
        }
    }
}
