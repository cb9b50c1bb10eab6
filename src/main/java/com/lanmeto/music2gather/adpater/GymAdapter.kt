/*
 * Lists paginated gym entries in the shared M1 cell layout, filling the title, cover, social
 * counts and update time through M1ViewHolder helpers. The Kotlin lambdas are wrapped as Action1
 * for PaginationAdapter, and bind also sets a row listener that passes the gym to onGymClick.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import rx.functions.Action1

class GymAdapter(recyclerView: RecyclerView, private val onGymClick: (JSON.Gym) -> Unit, onLoadNext: (Int) -> Unit) : PaginationAdapter<JSON.Gym>(recyclerView, Action1{gymItem -> onGymClick(gymItem)}, Action1{next -> onLoadNext(next)}) {

    override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.cell_m1, parent, false)
        return ViewHolder(rowView)
    }

    override fun onBindItemViewHolder(gymItem: JSON.Gym, viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as ViewHolder).bind(gymItem)
    }

    inner class ViewHolder(itemView: View) : M1ViewHolder(itemView) {

        fun bind(gym: JSON.Gym) {
            titleView.text = gym.title
            productCoverAvatarView.bind(gym)

            setSocialCounts(gym.views, gym.likes, gym.comments)
            setDateTime(gym.updateAt)

            // The listener is set on every bind so a recycled row reports the gym it now shows.
            itemView.setOnClickListener { onGymClick(gym) }
        }
    }
}
