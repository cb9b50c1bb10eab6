/*
 * Builds the award map row from cell_reward_map_loop. It gives AwardMapViewHolder its container
 * layout, its node count and its six node views by index. The click listener goes on to the base
 * unchanged. Apart from the layout file and the number of nodes, it is built the same way as the
 * end-row holder.
 */
package com.lanmeto.music2gather.adpater.viewholders

import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.AwardMapNode
import com.lanmeto.music2gather.view.widget.AwardMapNodeView

class AwardMapLoopHolder(view: View, onNodeClickListener: (AwardMapNode) -> Unit)
    : AwardMapViewHolder(view, onNodeClickListener) {

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, onNodeClickListener: (AwardMapNode) -> Unit): AwardMapLoopHolder =
                AwardMapLoopHolder(inflater.inflate(R.layout.cell_reward_map_loop, parent, false), onNodeClickListener)
    }

    override fun getConstraintLayout(): ConstraintLayout
        = itemView.findViewById(R.id.container)

    /**
     * A getter, so nodeViews is read when it is called; here the value is six.
     */
    override val nodeCount: Int
        get() = nodeViews.size

    /**
     * node1 through node6 map in order to indices 0 through 5.
     */
    private val nodeViews: Array<AwardMapNodeView> = arrayOf(itemView.findViewById(R.id.node1),
            itemView.findViewById(R.id.node2),
            itemView.findViewById(R.id.node3),
            itemView.findViewById(R.id.node4),
            itemView.findViewById(R.id.node5),
            itemView.findViewById(R.id.node6))

    /**
     * Any index outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    override fun getNodeView(index: Int): AwardMapNodeView {
        return nodeViews[index]
    }

}
