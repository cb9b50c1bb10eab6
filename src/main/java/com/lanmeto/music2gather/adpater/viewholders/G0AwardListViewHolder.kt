/*
 * Hosts a horizontal list of awards inside a single outer list cell. The init block attaches a
 * G0AwardAdapter to the inner RecyclerView, and setItems forwards the award data and the user
 * level to it.
 */
package com.lanmeto.music2gather.adpater.viewholders

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.G0AwardAdapter
import com.lanmeto.music2gather.data.api.model.QuizAward

class G0AwardListViewHolder(view: View, private val onClickListener: () -> Unit) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup, onClickListener: () -> Unit): G0AwardListViewHolder {
            return G0AwardListViewHolder(layoutInflater.inflate(
                    R.layout.cell_g0_reward_list,
                    parent,
                    false
            ), onClickListener)
        }
    }

    /**
     * One adapter per holder, kept so that setItems can update it when the holder is rebound.
     */
    private val adapter = G0AwardAdapter(onClickListener)

    init {
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            adapter = this@G0AwardListViewHolder.adapter
        }
        // Taps on the cell itself call the same listener that the inner adapter receives.
        view.setOnClickListener { onClickListener() }
    }

    fun setItems(items: List<QuizAward>, userLevel: Int) {
        adapter.setItems(items, userLevel)
    }
}
