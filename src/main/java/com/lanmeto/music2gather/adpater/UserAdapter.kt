/*
 * Lists users in rows built from cell_teacher and passes a tapped user to the listener given to
 * the constructor. The holder reports only a position, and the lambda here turns it back into a
 * user from the current array.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User

class UserAdapter(private val onUserClickListener: (User) -> Unit) : RecyclerView.Adapter<UserViewHolder>() {
    private var users: Array<User> = arrayOf()

    fun setItems(users: Array<User>) {
        this.users = users
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder =
            UserViewHolder(LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.cell_teacher, parent, false)) {
                // getOrNull drops a position past the end of the array, for example after setItems
                // gives a shorter array.
                users.getOrNull(it)?.let(onUserClickListener)
            }

    override fun getItemCount(): Int = users.size

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // Assigning user runs its setter, which fills in the row's views.
        holder.user = users[position]
    }
}
