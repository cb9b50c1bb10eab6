package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.QuizAwardFriend
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.loadAvatar

class SameLevelUserAdapter(
        /**
         * Click listener for adapter view items
         */
        private val onUserClickListener: (QuizAwardFriend) -> Unit
) : RecyclerView.Adapter<SameLevelUserAdapter.ViewHolder>() {
    /**
     * Empty until setUsers is called, so the list shows no rows.
     */
    private var users: Array<QuizAwardFriend> = emptyArray()

    /**
     * Set users to adapter
     */
    fun setUsers(users: Array<QuizAwardFriend>) {
        // The array is kept as given, and the whole list is redrawn.
        this.users = users
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Reuses the teacher cell, so that layout must provide nameView, locationView and
        // avatarView.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_m0_teacher, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val friend = users[position]
        holder.nameView.text = friend.name
        holder.locationView.text = CommonUtils.composeLocation(friend.country, friend.city)
        holder.avatarView.loadAvatar(friend.avatar)
    }

    override fun getItemCount(): Int {
        return users.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameView: TextView = itemView.findViewById(R.id.nameView)
        var locationView: TextView = itemView.findViewById(R.id.locationView)
        var avatarView: ImageView = itemView.findViewById(R.id.avatarView)

        init {
            itemView.setOnClickListener {
                // The friend is looked up from the current position at click time, so a recycled
                // holder reports the friend it now shows.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val friend = users[position]
                onUserClickListener.invoke(friend)
            }
        }
    }
}
