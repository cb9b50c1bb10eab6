/*
 * Lists paginated users in teacher cells. A tap looks up the user at the holder's index and
 * forwards that user to the optional click action.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User

import rx.functions.Action1

class PaginationUserAdapter(recyclerView: RecyclerView, onItemClicked: Action1<User?>?, onLoadNext: Action1<Int>) : PaginationAdapter<User?>(recyclerView, onItemClicked, onLoadNext) {
  override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_teacher, parent, false)
    return UserViewHolder(view) { index ->
      val user = getItem(index)
      // Nothing happens for a null entry or when no click action was given.
      user?.let { onItemClicked?.call(it) }
    }
  }

  override fun onBindItemViewHolder(user: User, viewHolder: RecyclerView.ViewHolder) {
    (viewHolder as UserViewHolder).user = user
  }
}
