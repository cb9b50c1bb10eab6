/*
 * Binds one membership into a list row, filling the title, the description and a points label,
 * then shows either the purchased marker or the points button depending on the downloadable flag.
 * A click listener that hands the bound membership back to the caller is set only when the row is
 * not downloadable.
 */
package com.lanmeto.music2gather.adpater.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON

class MembershipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.titleView)
    private val descriptionView = itemView.findViewById<TextView>(R.id.subtitleView)
    private val pointButton = itemView.findViewById<TextView>(R.id.pointButton)
    private val purchasedView = itemView.findViewById<View>(R.id.purchasedView)

    private var membership: JSON.Membership? = null

    init {
        purchasedView.isClickable = false
    }

    fun bind(membership: JSON.Membership, isDownloadable: Boolean, onClickListener: (JSON.Membership) -> Unit) {
        this.membership = membership

        titleView.text = membership.title
        descriptionView.text = membership.description
        val daysOfUnlocking = itemView.context.getString(R.string.formatted_credit, membership.points)
        pointButton.text = daysOfUnlocking

        // Both views are hidden first and then exactly one is shown, so a recycled row never keeps
        // the other state's view visible.
        purchasedView.visibility = View.GONE
        pointButton.visibility = View.GONE

        if (isDownloadable) {
            purchasedView.visibility = View.VISIBLE
        } else {
            pointButton.visibility = View.VISIBLE
        }

        if (!isDownloadable) {
            itemView.setOnClickListener { onClickListener(membership) }
        }
    }
}
