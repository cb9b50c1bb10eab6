/*
 * Search filter bar with instrument, genre and price entries. Instrument and genre switch between
 * a selected label and a default label through FilterView.setSelected, which also sets their
 * color. Price shows the chosen name in red, or the all-prices label in grey, with colors set
 * here. The click setters forward taps to plain callbacks.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lanmeto.music2gather.R
import kotlinx.android.synthetic.main.view_composite_search_filter.view.*

class CompositeSearchFilterView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_composite_search_filter, this, true)
    }

    // Passes selected along so FilterView picks the matching color as well as the label.
    fun setInstrumentSelected(selected: Boolean) {
        if (selected) {
            instrumentFilterView.setSelected(R.string.filter_instrument_selected, selected)
        } else {
            instrumentFilterView.setSelected(R.string.filter_instruments, selected)
        }
    }

    fun setGenreSelected(selected: Boolean) {
        if (selected) {
            genreFilterView.setSelected(R.string.filter_genre_selected, selected)
        } else {
            genreFilterView.setSelected(R.string.filter_genre, selected)
        }
    }

    fun setPriceSelected(name: String) {
        priceFilterView.setText(name)
        // Uses fixed hex colors rather than the CompositeFilterView colors that setSelected uses.
        priceFilterView.setTextColor(Color.parseColor("#fe3824"))
    }

    fun deselectPrice() {
        priceFilterView.setText(R.string.all_prices)
        priceFilterView.setTextColor(Color.parseColor("#646464"))
    }

    fun setOnGenreClickListener(listener: () -> Unit) {
        // Each call replaces the previous click listener on that entry.
        genreFilterView.setOnClickListener { listener() }
    }

    fun setOnInstrumentClickListener(listener: () -> Unit) {
        instrumentFilterView.setOnClickListener { listener() }
    }

    fun setOnPriceClickListener(listener: () -> Unit) {
        priceFilterView.setOnClickListener { listener() }
    }

}
