/*
 * Binds one segment of an award map in a RecyclerView. bind feeds each node to the node views that
 * subclasses supply, routes clicks to the shared listener, and adds award description views and
 * one avatar marker to the container through ConstraintSet edits. The companion factory chooses
 * the subclass by view type. Since holders are recycled, bind first removes its previous
 * description views, and it hides the marker when the user's level is absent from this segment.
 */
package com.lanmeto.music2gather.adpater.viewholders

import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.Guideline
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.AwardMapNode
import com.lanmeto.music2gather.data.api.model.QuizAward
import com.lanmeto.music2gather.data.store.RLMUser
import com.lanmeto.music2gather.view.widget.AwardDescriptionView
import com.lanmeto.music2gather.view.widget.AwardMapNodeView
import com.lanmeto.music2gather.view.widget.MyMapPositionView

import org.jetbrains.anko.dip

abstract class AwardMapViewHolder(view: View, private val onNodeClickListener: (AwardMapNode) -> Unit) : RecyclerView.ViewHolder(view) {

    companion object {
        const val TYPE_START = 0
        const val TYPE_END = 1
        const val TYPE_LOOP = 2

        /**
         * TYPE_START and TYPE_LOOP each pick their own holder; every other value, TYPE_END
         * included, yields an end holder.
         */
        fun create(type: Int, parent: ViewGroup, onNodeClickListener: (AwardMapNode) -> Unit): AwardMapViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (type) {
                TYPE_START -> AwardMapStartHolder.create(inflater, parent, onNodeClickListener)
                TYPE_LOOP -> AwardMapLoopHolder.create(inflater, parent, onNodeClickListener)
                else -> AwardMapEndHolder.create(inflater, parent, onNodeClickListener)
            }
        }
    }

    abstract val nodeCount: Int
    abstract fun getNodeView(index: Int): AwardMapNodeView
    abstract fun getConstraintLayout(): ConstraintLayout

    // -1 aligns the description to the left guideline, 1 to the right guideline, 0 centers it under the node
    protected open fun getDescriptionViewAlignment(level: Int, maxLevel: Int): Int {
        // The cases are checked from top to bottom, so the max level wins over the modulo rules.
        // With maxLevel 20, level 20 gives 1, level 7 (7 % 6 = 1) gives -1, level 9 (3) gives 1,
        // and level 8 or 11 (2 or 5) gives 0.
        return when {
            level == maxLevel -> 1
            level % 6 in 0..1 -> -1
            level % 6 in 3..4 -> 1
            else -> 0
        }
    }

    /**
     * Created lazily on first need and kept for the holder's life, so rebinding moves the same
     * marker instead of adding another.
     */
    private var myMapPositionView: MyMapPositionView? = null
    /**
     * Remembers the description views added by the last bind so that the next bind can remove them
     * from the container.
     */
    private val descriptionViews = LinkedHashSet<AwardDescriptionView>()

    fun bind(user: RLMUser, nodes: Array<AwardMapNode>) {
        assert(nodes.size == nodeCount) { "Node size should be '6'" }

        val constraintLayout = getConstraintLayout()
        // Without this removal, each rebind of a recycled holder would stack new description views
        // on top of the old ones.
        descriptionViews.forEach { constraintLayout.removeView(it) }
        descriptionViews.clear()
        var hasMyPosition = false

        nodes.forEachIndexed { index, awardMapNode ->
            val nodeView = getNodeView(index)
            nodeView.bind(awardMapNode)
            nodeView.setOnClickListener { onNodeClickListener(awardMapNode) }
            // The node whose level equals the user's level gets the avatar marker; if several
            // nodes matched, the last one processed would keep it.
            if (awardMapNode.level == user.level) {
                hasMyPosition = true
                configMyMapPositionView(tryCreateMyPositionView(user.avatar), nodeView)
            }
            val award = awardMapNode.award
            if (award != null) {
                createAwardDescriptionView(constraintLayout, award, nodeView)
            }
        }

        if (!hasMyPosition) {
            myMapPositionView?.visibility = View.GONE
        }
    }

    private fun createAwardDescriptionView(container: ConstraintLayout, award: QuizAward, nodeView: AwardMapNodeView) {
        val view = AwardDescriptionView(itemView.context).apply {
            // A fresh id is needed because ConstraintSet addresses views only by id.
            id = View.generateViewId()
        }
        container.addView(view)
        descriptionViews.add(view)

        // With the top level fixed at 20, an award requiring level 20 is right-aligned.
        val maxLevel = 20
        val align = getDescriptionViewAlignment(award.requireLevel, maxLevel)
        view.bind(award, align)

        ConstraintSet().apply {
            // Cloning copies the container's current constraints, so applyTo keeps every other
            // child in place while adding this view's rules.
            clone(container)
            constrainHeight(view.id, ConstraintSet.WRAP_CONTENT)
            constrainWidth(view.id, ConstraintSet.WRAP_CONTENT)
            when (align) {
                -1 -> {
                    val guidelineLeft: Guideline = itemView.findViewById(R.id.guidelineDescriptionLeft)
                    connect(view.id, ConstraintSet.START, guidelineLeft.id, ConstraintSet.START, 0)
                    connect(view.id, ConstraintSet.TOP, nodeView.id, ConstraintSet.BOTTOM, 0)
                }
                1 -> {
                    val guidelineRight: Guideline = itemView.findViewById(R.id.guidelineDescriptionRight)
                    connect(view.id, ConstraintSet.END, guidelineRight.id, ConstraintSet.END, 0)
                    connect(view.id, ConstraintSet.TOP, nodeView.id, ConstraintSet.BOTTOM, 0)
                }
                else -> {
                    connect(view.id, ConstraintSet.START, nodeView.id, ConstraintSet.START, 0)
                    connect(view.id, ConstraintSet.END, nodeView.id, ConstraintSet.END, 0)
                    connect(view.id, ConstraintSet.TOP, nodeView.id, ConstraintSet.BOTTOM, 0)
                }
            }
            applyTo(container)
        }
    }

    private fun tryCreateMyPositionView(avatarUrl: String): MyMapPositionView {
        if (myMapPositionView == null) {
            myMapPositionView = MyMapPositionView(itemView.context).apply {
                id = R.id.myPositionView
                getConstraintLayout().addView(this)
                setAvatar(avatarUrl)
            }
        }
        return myMapPositionView!!
    }

    private fun configMyMapPositionView(positionView: MyMapPositionView, nodeView: AwardMapNodeView) {
        val constraintLayout = getConstraintLayout()
        ConstraintSet().apply {
            clone(constraintLayout)
            // Drops the constraints that point at a previously matched node before attaching the
            // marker to the new one.
            clear(R.id.myPositionView)
            constrainHeight(positionView.id, ConstraintSet.WRAP_CONTENT)
            constrainWidth(positionView.id, ConstraintSet.WRAP_CONTENT)
            connect(positionView.id, ConstraintSet.START, nodeView.id, ConstraintSet.START, 0)
            connect(positionView.id, ConstraintSet.END, nodeView.id, ConstraintSet.END, 0)
            // Start and end center the marker on the node horizontally. The bottom margin of 28
            // dip, converted to pixels by Anko, lifts the marker above the node's bottom edge.
            connect(positionView.id, ConstraintSet.BOTTOM, nodeView.id, ConstraintSet.BOTTOM, positionView.context.dip(28))
            applyTo(constraintLayout)
        }
        positionView.visibility = View.VISIBLE
    }
}
