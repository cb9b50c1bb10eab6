/*
 * Shows at most five entries of a live Realm search-history query in a RecyclerView and redraws
 * the whole list whenever that query's results change. The change listener is added when the
 * adapter attaches to a RecyclerView and removed when it detaches, and both steps are skipped once
 * the results are no longer valid. Each row hands the text it displays to one of two callbacks:
 * tapping the row goes to onHistoryTapListener, and tapping its clear button goes to
 * onClearHistoryListener.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.store.RLMSearchHistory

import io.realm.RealmChangeListener
import io.realm.RealmResults

class HistorySearchAdapter(
        private val adapterData: RealmResults<RLMSearchHistory>,
        internal val onHistoryTapListener: (String) -> Unit,
        internal val onClearHistoryListener: (String) -> Unit
) : RecyclerView.Adapter<HistorySearchAdapter.ViewHolder>() {
    /**
     * One listener object is kept so the same instance can be removed on detach. Any change
     * redraws every row, with no per-item diffing.
     */
    private val listener = object : RealmChangeListener<RealmResults<RLMSearchHistory>> {
        override fun onChange(results: RealmResults<RLMSearchHistory>?) {
            notifyDataSetChanged()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        if (isDataValid) {
            addListener(adapterData)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        if (isDataValid) {
            removeListener(adapterData)
        }
    }

    fun getItem(index: Int): RLMSearchHistory? {
        // Returns null once the results are invalid, for example after their Realm is closed. The
        // index is not range-checked here, so callers depend on getItemCount.
        return if (isDataValid) adapterData[index] else null
    }

    override fun getItemCount(): Int {
        // Caps the visible rows at five: 8 stored entries show 5 rows, and 3 entries show 3.
        // Invalid results show none.
        return if (isDataValid) Math.min(adapterData.size, 5) else 0
    }

    private fun addListener(data: RealmResults<RLMSearchHistory>?) {
        data?.addChangeListener(listener)
    }

    private fun removeListener(data: RealmResults<RLMSearchHistory>?) {
        data?.removeChangeListener(listener)
    }

    private val isDataValid: Boolean get() = adapterData.isValid

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item leaves the recycled holder showing the text from its previous bind.
        getItem(position)?.let { item ->
            holder.apply {
                textView.text = item.text
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_search_history, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.textView)

        init {
            itemView.findViewById<ImageButton>(R.id.clearButtonView).setOnClickListener {
                // Both callbacks receive the string currently on screen, not the Realm object, so
                // they work by text value.
                onClearHistoryListener(textView.text.toString())
            }

            itemView.setOnClickListener {
                onHistoryTapListener(textView.text.toString())
            }
        }

        fun setText(text: String) {
            textView.text = text
        }
    }
}
