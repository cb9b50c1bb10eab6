/*
 * Shows one award cell. bind loads the icon with Glide, fills in the title and the required level,
 * and toggles a lock icon by comparing that level with the user's.
 */
package com.lanmeto.music2gather.adpater.viewholders

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.QuizAward
import com.bumptech.glide.Glide

class G0AwardViewHolder(view: View, onClickListener: () -> Unit) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, onClickListener: () -> Unit): G0AwardViewHolder {
            return G0AwardViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.cell_reward,
                    parent,
                    false
            ), onClickListener)
        }
    }

    init {
        view.setOnClickListener { onClickListener() }
    }

    @SuppressLint("SetTextI18n")
    fun bind(item: QuizAward?, userLevel: Int) {
        // A null item leaves the views untouched, so a recycled cell keeps whatever it showed
        // before.
        item?.let {
            Glide.with(itemView).load(it.icon).into(itemView.findViewById<ImageView>(R.id.imageView))
            itemView.findViewById<TextView>(R.id.titleView).text = item.title
            itemView.findViewById<TextView>(R.id.levelView).text = "LV.${item.requireLevel}"

            // Both branches set the lock visibility because recycled views keep their old state.
            // With userLevel 5, requireLevel 5 hides the lock and requireLevel 6 shows it.
            if (item.requireLevel <= userLevel) {
                itemView.findViewById<ImageView>(R.id.lockView).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.lockView).visibility = View.VISIBLE

            }
        }
    }

}
