/*
 * Holds one user row. Its avatar, name and location views are looked up once, when the holder is
 * made. Setting user fills them in. A click reports the holder's adapter position to the listener.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.helper.loadAvatar
import de.hdodenhof.circleimageview.CircleImageView

open class UserViewHolder(itemView: View, private val onItemClickListener: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

    val avatarView: CircleImageView = itemView.findViewById(R.id.avatar)
    val nameView: TextView = itemView.findViewById(R.id.name)
    val locationView: TextView = itemView.findViewById(R.id.location)

    var user: User? = null
        set(value) {
            field = value
            // A null user is stored, but the views keep whatever they showed before.
            value?.let {
                avatarView.loadAvatar(it.avatar)
                nameView.text = it.name
                locationView.text = it.location
            }
        }

    init {
        itemView.setOnClickListener {
            // The position is NO_POSITION while the holder is removed or waiting for layout, and
            // such clicks are ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) onItemClickListener(adapterPosition)
        }
    }

}
