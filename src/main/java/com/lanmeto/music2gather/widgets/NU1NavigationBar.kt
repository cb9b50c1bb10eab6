/*
 * Inflates a navigation bar layout into this ConstraintLayout in its constructor and offers
 * setters for its title and its back, search and about views. Each setter looks its view up by id
 * on every call, then sets the text or wraps a no-argument lambda as the click listener.
 */
package com.lanmeto.music2gather.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.lanmeto.music2gather.R
import org.jetbrains.anko.find

class NU1NavigationBar : ConstraintLayout {

    @JvmOverloads
    constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0)
            : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_nu1_navigation_bar, this, true)
    }

    fun setTitle(title : String) {
        find<TextView>(R.id.titleView).text = title
    }

    /**
     * A view holds one click listener, so each call replaces any listener set before on the back
     * button.
     */
    fun setOnBackClickListener(listener : () -> Unit) {
        find<FrameLayout>(R.id.backButton).setOnClickListener { listener() }
    }

    fun setOnSearchClickListener(listener : () -> Unit) {
        find<ImageButton>(R.id.searchButton).setOnClickListener { listener() }
    }

    fun setOnAboutClickListener(listener : () -> Unit) {
        find<TextView>(R.id.aboutButton).setOnClickListener { listener() }
    }
}
