/*
 * Lists quiz awards for one user level. Each holder gets the shared click callback and is bound
 * with its award plus that level.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.lanmeto.music2gather.adpater.viewholders.G0AwardViewHolder
import com.lanmeto.music2gather.data.api.model.QuizAward

class G0AwardAdapter(private val onClickListener: () -> Unit) : RecyclerView.Adapter<G0AwardViewHolder>() {

    private var items: List<QuizAward> = listOf()
    private var userLevel: Int = 0

    /**
     * Items and level change together and trigger a full redraw, so every row is bound with the
     * same current level.
     */
    fun setItems(items: List<QuizAward>, userLevel: Int) {
        this.items = items
        this.userLevel = userLevel
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): G0AwardViewHolder {
        return G0AwardViewHolder.create(parent, onClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: G0AwardViewHolder, position: Int) {
        holder.bind(items[position], userLevel)
    }
}
