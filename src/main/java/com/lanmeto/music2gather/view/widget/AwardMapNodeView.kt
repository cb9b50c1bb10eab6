/*
 * Draws one level on the award map. The level number appears in the award label when the node has
 * an award and in the plain label otherwise. The node's friends are passed to the AvatarGroupView.
 */
package com.lanmeto.music2gather.view.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.AwardMapNode

class AwardMapNodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_award_map_node, this, true)
    }

    fun bind(node: AwardMapNode) {
        // Both labels get the same text, and only visibility decides which one is seen.
        findViewById<TextView>(R.id.nodeTextView).text = "${node.level}"
        findViewById<TextView>(R.id.awardNodeView).text = "${node.level}"

        // Hiding both first and then showing one leaves exactly one label visible on every bind.
        findViewById<TextView>(R.id.nodeTextView).visibility = View.GONE
        findViewById<TextView>(R.id.awardNodeView).visibility = View.GONE

        if (node.award != null) {
            findViewById<TextView>(R.id.awardNodeView).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.nodeTextView).visibility = View.VISIBLE
        }

        // An empty friends array hides every avatar slot in the group.
        findViewById<AvatarGroupView>(R.id.avatarGroupView).bind(node.friends)
    }
}
