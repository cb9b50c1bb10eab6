/*
 * Binds one arena row: a title, a horizontal list of the arena's gyms shown through G0Adapter, a
 * "view all" link and an extra title link. The init block wires the lists and click listeners
 * once, while setArena runs on each bind and swaps in the new arena, title, gyms and link
 * visibility. The "view all" click reads whichever arena the latest setArena stored, so a click
 * before any bind does nothing. create inflates cell_arena and builds the holder.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.helper.ActivityHelper

class ArenaViewHolder(itemView: View, private val onViewAllArenaListener: (JSON.Arena) -> Unit,
                      onViewGymListener: (JSON.Gym) -> Unit, onViewUserListener: (User) -> Unit) : RecyclerView.ViewHolder(itemView) {
    /**
     * One inner adapter per holder, reused across binds; setArena only replaces its gyms.
     */
    private val adapter = G0Adapter(onViewGymListener, onViewUserListener)
    /**
     * Null until the first setArena call.
     */
    private var arena: JSON.Arena? = null

    init {

        val layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Registered once; the arena is read at click time, so it always reflects the most recent
        // bind of this recycled holder.
        itemView.findViewById<TextView>(R.id.viewAllView).setOnClickListener {
            arena?.let {
                onViewAllArenaListener(it)
            }
        }
        itemView.findViewById<TextView>(R.id.extraTitleView).setOnClickListener { v ->
            val context = v.context
            // Opens the address held in the url_manifest string resource.
            ActivityHelper.openUri(context, context.getString(R.string.url_manifest))
        }
    }

    fun setArena(arena: JSON.Arena, index: Int) {
        this.arena = arena
        val titleView = itemView.findViewById<TextView>(R.id.titleView)
        titleView.text = arena.title

        adapter.gyms = arena.gyms

        // Only the first arena shows the extra title link
        if (index == 0) {
            itemView.findViewById<TextView>(R.id.extraTitleView).visibility = View.VISIBLE
        } else {
            // Hiding it explicitly is needed because a recycled holder last bound at index 0 would
            // otherwise keep the link visible.
            itemView.findViewById<TextView>(R.id.extraTitleView).visibility = View.GONE
        }
    }

    companion object {

        fun create(layoutInflater: LayoutInflater,
                   parent: ViewGroup,
                   onViewAllArenaListener: (JSON.Arena) -> Unit,
                   onViewGymListener: (JSON.Gym) -> Unit,
                   onViewUserListener: (User) -> Unit): ArenaViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val view = layoutInflater.inflate(R.layout.cell_arena, parent, false)
            return ArenaViewHolder(view, onViewAllArenaListener, onViewGymListener, onViewUserListener)
        }
    }
}
