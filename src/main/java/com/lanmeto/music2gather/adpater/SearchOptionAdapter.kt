/*
 * Shows an array of search options as a list of toggleable text rows and keeps track of which ones
 * are selected, by option id. setOptions swaps the array and redraws every row. Each bind hands
 * the row the adapter's single selectedIds set, and the row's click listener changes that set in
 * place. The set is never cleared, so an id picked earlier stays selected when a new array holds
 * the same id.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON.SearchOption

class SearchOptionAdapter : RecyclerView.Adapter<SearchOptionAdapter.ViewHolder>() {
    private var options: Array<SearchOption> = arrayOf()
    /**
     * A set of ids rather than positions, so selecting the same option twice keeps one entry.
     */
    private val selectedIds = mutableSetOf<Int>()

    fun setOptions(options: Array<SearchOption>) {
        this.options = options
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(options[position], selectedIds)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.cell_search_option, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int = options.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root of cell_search_option must be a TextView, or this cast throws. Selection is
         * kept by option id in the adapter, so a recycled row shows its own option's state.
         */
        fun bind(option: SearchOption, selectedIds: MutableSet<Int>) {
            (itemView as TextView).text = option.title
            itemView.isSelected = option.id in selectedIds

            // The view's selected state flips first, and the set then follows it, so the row and
            // the set stay in step.
            itemView.setOnClickListener {
                (itemView as TextView).isSelected = !(itemView as TextView).isSelected
                if (itemView.isSelected) selectedIds.add(option.id) else selectedIds.remove(option.id)
            }
        }
    }
}
