/*
 * Lists users as teacher cells showing name, location and avatar, and assigning teachers redraws
 * the whole list. Each holder remembers the user it was last bound to. Its avatar click passes
 * that user to onItemClicked, which does nothing until a caller replaces it. The listener reads
 * onItemClicked at click time, so it can be set after holders exist.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.helper.loadAvatar

class M0TeacherAdapter: RecyclerView.Adapter<M0TeacherAdapter.TeacherViewHolder>() {
    inner class TeacherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null until onBindViewHolder assigns it, and the avatar listener relies on that
         * assignment having happened.
         */
        var user: User? = null
        var nameView: TextView = itemView.findViewById(R.id.nameView)
        var locationView: TextView = itemView.findViewById(R.id.locationView)
        var avatarView: ImageView = itemView.findViewById(R.id.avatarView)

        init {
            // Set once per holder. As an inner class, the holder reaches the adapter's current
            // onItemClicked.
            avatarView.setOnClickListener {
                onItemClicked(user!!)
            }
        }
    }

    var teachers: List<User> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeacherViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.cell_m0_teacher, parent, false)
        return TeacherViewHolder(v)
    }

    var onItemClicked: (User) -> Unit = {}

    override fun getItemCount(): Int = teachers.size

    override fun onBindViewHolder(holder: TeacherViewHolder, position: Int) {
        val user = teachers[position]
        // Stored so that after recycling, an avatar click reports the user bound now rather than
        // an earlier one.
        holder.user = user
        holder.nameView.text = user.name
        holder.locationView.text = user.location
        holder.avatarView.loadAvatar(user.avatar)
    }
}
