/*
 * Builds the award map row from cell_reward_map_end and gives the AwardMapViewHolder base class
 * what it asks for. That is the container layout, a node count and a node view for each index. The
 * click listener is passed on to the base without change.
 */
package com.lanmeto.music2gather.adpater.viewholders

import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.AwardMapNode
import com.lanmeto.music2gather.view.widget.AwardMapNodeView

class AwardMapEndHolder(view: View, onNodeClickListener: (AwardMapNode) -> Unit)
    : AwardMapViewHolder(view, onNodeClickListener) {

    companion object {
        /**
         * Inflates with attachToRoot false, so the RecyclerView adds the row itself.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup, onNodeClickListener: (AwardMapNode) -> Unit): AwardMapEndHolder =
                AwardMapEndHolder(inflater.inflate(R.layout.cell_reward_map_end, parent, false), onNodeClickListener)
    }

    /**
     * The order here sets the index: index 0 is node1 and index 1 is node2.
     */
    private val nodeViews: Array<AwardMapNodeView> = arrayOf(itemView.findViewById(R.id.node1),
            itemView.findViewById(R.id.node2))

    /**
     * Looked up with findViewById on every call rather than cached.
     */
    override fun getConstraintLayout(): ConstraintLayout
        = itemView.findViewById(R.id.container)

    /**
     * Two, the size of nodeViews.
     */
    override val nodeCount: Int
        get() = nodeViews.size

    /**
     * Any index outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    override fun getNodeView(index: Int): AwardMapNodeView {
        return nodeViews[index]
    }
}
