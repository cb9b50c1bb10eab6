/*
 * Shows a title above four fixed option slots and tracks which slots the user has selected. The
 * title is read from a styled attribute at inflation. setOptions binds an array of options to the
 * slots by position, and setSelections marks the slots whose option id is in a set. A slot and its
 * option share one index, so each click handler reads options[i] when the click happens. Call
 * setOptions before setSelections, because selections are matched against the options array that
 * is current at that moment.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.options.AddOrRemove

import kotlinx.android.synthetic.main.view_search_options.view.*

class SearchOptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_search_options, this, true)
        // Styled attributes exist only when the view comes from XML; a view built in code keeps
        // the title as inflated.
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.SearchOptionsView,
                0,
                0
            )
            try {
                val title = typedArray.getString(0)
                titleView.text = title
            } finally {
                typedArray.recycle()
            }
        }
    }

    // This wires every slot; a click reports the option that the slot shows at that moment, so
    // options given later by setOptions respond too (only shown slots can be clicked). Each click
    // flips the view's selection first, then reports ADD or REMOVE.
    fun setOnOptionChangeListener(listener: (option: JSON.SearchOption, type: AddOrRemove) -> Unit) {
        for (i in optionViews.indices) {
            val optionView = optionViews[i]
            optionView.setOnClickListener {
                val option = options[i]
                optionView.isSelected = !optionView.isSelected
                if (optionView.isSelected) {
                    listener(option, AddOrRemove.ADD)
                } else {
                    listener(option, AddOrRemove.REMOVE)
                }
            }
        }
    }

    // This only turns slots on and never clears them. For option ids [3, 7, 9] and ids = {7}, only
    // slot 1 becomes selected, and slots 0 and 2 keep whatever state they had. Options beyond the
    // fourth have no slot and are skipped.
    fun setSelections(ids: Set<Int>) {
        for (i in options.indices) {
            val option = options[i]
            if (i < optionViews.size && ids.contains(option.id)) {
                val optionView = optionViews[i]
                optionView.isSelected = true
            }
        }
    }

    // Every slot is hidden first so a shorter array leaves no stale slot showing. With two
    // options, slots 0 and 1 become visible and slots 2 and 3 stay hidden. The slots' selected
    // state is not reset here.
    fun setOptions(options: Array<JSON.SearchOption>) {
        this.options = options
        for (optionView in optionViews) {
            optionView.visibility = View.GONE
        }
        for (i in options.indices) {
            if (i < optionViews.size) {
                val option = options[i]
                val optionView = optionViews[i]
                optionView.visibility = View.VISIBLE
                optionView.text = option.title
            }
        }
    }

    // setOptions replaces this array as a whole. It starts empty.
    private var options = emptyArray<JSON.SearchOption>()
    private val optionViews = arrayOf(option0, option1, option2, option3)

}
