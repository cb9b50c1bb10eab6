/*
 * Supplies the starting segment cell of the award map. The companion factory inflates its layout,
 * and the holder exposes six node views and the container layout to the shared binding logic in
 * AwardMapViewHolder, which calls getNodeView by index and getConstraintLayout while binding.
 */
package com.lanmeto.music2gather.adpater.viewholders

import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.AwardMapNode
import com.lanmeto.music2gather.view.widget.AwardMapNodeView

class AwardMapStartHolder(view: View, onNodeClickListener: (AwardMapNode) -> Unit) : AwardMapViewHolder(view, onNodeClickListener) {

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, onNodeClickListener: (AwardMapNode) -> Unit): AwardMapStartHolder {
            val view = inflater.inflate(R.layout.cell_reward_map_start, parent, false)
            return AwardMapStartHolder(view, onNodeClickListener)
        }
    }

    /**
     * Order matters: bind pairs nodes[i] with nodeViews[i], so node1 takes the first node and
     * node6 takes the sixth.
     */
    private val nodeViews = arrayOf(
            itemView.findViewById<AwardMapNodeView>(R.id.node1),
            itemView.findViewById<AwardMapNodeView>(R.id.node2),
            itemView.findViewById<AwardMapNodeView>(R.id.node3),
            itemView.findViewById<AwardMapNodeView>(R.id.node4),
            itemView.findViewById<AwardMapNodeView>(R.id.node5),
            itemView.findViewById<AwardMapNodeView>(R.id.node6)
    )

    override val nodeCount: Int get() = nodeViews.size
    override fun getNodeView(index: Int): AwardMapNodeView = nodeViews[index]
    override fun getConstraintLayout(): ConstraintLayout = itemView.findViewById(R.id.container)
}
