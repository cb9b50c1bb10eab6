/*
 * Inflates a fixed filter-and-sort layout into this LinearLayout and exposes its parts: click
 * streams for two filters and the sort control, colour toggling for the first two filter labels,
 * and an arrow icon that reflects the sort order. Both constructors route through commonInit,
 * which assigns every lateinit view. The lazy click observables and both setters depend on that
 * having run, so a subclass overriding commonInit must still assign these fields, or first access
 * throws.
 */
package com.lanmeto.music2gather.widgets

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.options.SortType
import com.jakewharton.rxbinding.view.RxView
import org.jetbrains.anko.opaque
import org.jetbrains.anko.textColor
import rx.Observable

open class AbstractCompositeFilterView : LinearLayout {

    lateinit var filterTextView0 : TextView
    lateinit var filterTextView1 : TextView
    private lateinit var filterTextView2 : TextView
    private lateinit var filterTextView3 : TextView

    private lateinit var filterView0 : View
    private lateinit var filterView1 : View
    lateinit var filterView2 : View
    private lateinit var sortView : View

    private lateinit var sortIconView : ImageView

    /**
     * opaque adds a full alpha byte so the RGB literal works as an ARGB text colour; each value is
     * built once, on first use.
     */
    private val keyRed by lazy { 0xFE3824.opaque }
    private val greyColor by lazy { 0x646464.opaque }

    @JvmOverloads
    constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0)
            : super(context, attrs, defStyleAttr) {
        commonInit(context, attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context : Context, attrs : AttributeSet?, defStyleAttr : Int, defStyleRes : Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        commonInit(context,attrs)
    }

    /**
     * Lazy so that RxView.clicks binds to filterView0 only after commonInit has assigned it; every
     * access returns the same observable.
     */
    val filter0Clicks : Observable<Void> by lazy {
        RxView.clicks(filterView0)
    }

    val filter1Clicks : Observable<Void> by lazy {
        RxView.clicks(filterView1)
    }

    val sortClicks : Observable<Void> by lazy {
        RxView.clicks(sortView)
    }

    /**
     * Only positions 0 and 1 are handled; any other position is silently ignored, so the colours
     * of filterTextView2 and filterTextView3 never change here.
     */
    fun setFilterSelected(position : Int, selected : Boolean) {
        if(position == 0)
            when(selected){
                true -> filterTextView0.textColor = keyRed
                false -> filterTextView0.textColor = greyColor
            }
        else if(position == 1)
            when(selected){
                true -> filterTextView1.textColor = keyRed
                false -> filterTextView1.textColor = greyColor
            }
    }

    /**
     * ASCENDING shows the up arrow and DESCENDING the down arrow; any other SortType falls back to
     * the neutral icon.
     */
    fun setSortType(sortType : SortType){
        when(sortType){
            SortType.ASCENDING -> sortIconView.setImageResource(R.drawable.icon_arrow_drop_up)
            SortType.DESCENDING -> sortIconView.setImageResource(R.drawable.icon_arrow_drop_down)
            else -> sortIconView.setImageResource(R.drawable.icon_arrow_drop_normal)
        }
    }

    protected open fun commonInit(context : Context, attrs : AttributeSet?) {
        // Passing this as the parent attaches the inflated views under this view, so root is this
        // view and findViewById searches the new children.
        val root = View.inflate(context, R.layout.view_composite_filters, this)

        filterView0 = root.findViewById(R.id.filter_lesson_for)
        filterView1 = root.findViewById(R.id.filter_instruments)
        filterView2 = root.findViewById(R.id.filter_genre)
        filterTextView0 = root.findViewById(R.id.motivation_text)
        filterTextView1 = root.findViewById(R.id.instrument_text)
        filterTextView2 = root.findViewById(R.id.genre_text)
        filterTextView3 = root.findViewById(R.id.sortByDateTextView)
        sortView = root.findViewById(R.id.sort_by_publish_date)
        sortIconView = root.findViewById(R.id.sort_icon)
    }
}
