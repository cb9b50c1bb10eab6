/*
 * Lays out award map nodes as rows in a RecyclerView, read from the bottom up. The bottom row
 * (last position) uses the start layout, position 0 uses the end layout, and rows in between use
 * the loop layout. Every row holds six nodes except the top one, which holds the final two.
 * getLevelScrollPosition maps a level to the row that contains it.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.lanmeto.music2gather.adpater.viewholders.AwardMapViewHolder
import com.lanmeto.music2gather.data.AwardMapNode
import com.lanmeto.music2gather.data.store.RLMUser

class AwardMapAdapter(private val user: RLMUser,
                      private val onNodeClickListener: (AwardMapNode) -> Unit) : RecyclerView.Adapter<AwardMapViewHolder>() {
    private var nodes: Array<AwardMapNode> = arrayOf()

    fun setNodes(nodes: Array<AwardMapNode>) {
        this.nodes = nodes
        notifyDataSetChanged()
    }

    fun getLevelScrollPosition(level: Int): Int {
        // With 20 nodes itemCount is 4, so level 7 gives 4 - 1 - 1 = 2, the row holding nodes
        // 6..11.
        return itemCount - (level / 6) - 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AwardMapViewHolder {
        return AwardMapViewHolder.create(viewType, parent, onNodeClickListener)
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> AwardMapViewHolder.TYPE_END
            // With a single row, position 0 matches first and gets TYPE_END.
            itemCount - 1 -> AwardMapViewHolder.TYPE_START
            else -> AwardMapViewHolder.TYPE_LOOP
        }
    }

    override fun getItemCount(): Int {
        // With 20 nodes: (20 - 2) / 6 + 1 = 4 rows, where positions 3, 2 and 1 hold nodes 0..17
        // and position 0 holds 18 and 19.
        return if (nodes.size == 0) 0 else Math.max((nodes.size - 2) / 6 + 1, 0)
    }

    override fun onBindViewHolder(holder: AwardMapViewHolder, position: Int) {
        // The top row holds the last two nodes; every other row holds six, counted from the bottom
        if (position == 0) {
            holder.bind(user, nodes.copyOfRange(nodes.size - 2, nodes.size))
        } else {
            // With 4 rows, position 3 gives idx 0 and position 1 gives idx 12.
            val idx = (itemCount - 1 - position) * 6
            holder.bind(user, nodes.copyOfRange(idx, idx + 6))
        }
    }
}
