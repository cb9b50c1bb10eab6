/*
 * Builds the arena screen as one mixed list: a header, an optional user profile row, an awards
 * row, then one row per arena. setData and setAwards replace the backing data and refresh every
 * row. getItemViewType, getItemCount and onBindViewHolder each work out the row offsets from
 * whether user is set, so the three must agree. onCreateViewHolder gives each holder only the
 * callbacks its row uses.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.viewholders.G0AwardListViewHolder
import com.lanmeto.music2gather.data.QuizDashboard
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.QuizAward
import com.lanmeto.music2gather.data.api.model.User

class ArenaAdapter(
        private val onViewAllArenaListener: (arena: JSON.Arena) -> Unit,
        private val onViewGymListener: (gym: JSON.Gym) -> Unit,
        private val onViewUserListener: (user: User) -> Unit,
        private val onViewGL1Listener: (user: User) -> Unit,
        private val onViewCirclesListener: (user: User) -> Unit,
        private val onViewFollowingListener: (user: User) -> Unit,
        private val onViewFollowedListener: (user: User) -> Unit,
        private val onViewAwardsMapListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var user: User? = null
    private var arenas = emptyList<JSON.Arena>()
    private var awards = emptyList<QuizAward>()

    /**
     * The current awards are kept; only the user and the arena list are replaced.
     */
    fun setData(dashboard: QuizDashboard) {
        user = dashboard.user
        arenas = dashboard.arenas
        notifyDataSetChanged()
    }

    fun setAwards(awards: List<QuizAward>) {
        this.awards = awards
        notifyDataSetChanged()
    }

    /**
     * With a user, positions 0, 1 and 2 are header, profile and awards. Without one, awards moves
     * up to 1 and arenas start at 2.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_TYPE_HEADER
            position == 1 && user != null -> VIEW_TYPE_USER_PROFILE
            position == 1 && user == null || position == 2 && user != null -> VIEW_TYPE_AWARDS
            else -> VIEW_TYPE_ARENA
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            VIEW_TYPE_HEADER -> {}
            VIEW_TYPE_USER_PROFILE -> user?.let { (holder as G0UserProfileViewHolder).bind(it) }
            // Without a user, the awards row is given level 0.
            VIEW_TYPE_AWARDS -> (holder as G0AwardListViewHolder).setItems(awards, if (user != null) user!!.quizSummary.level else 0)
            else -> {
                // This subtracts the rows above the arenas. With a user and 2 arenas, positions 3
                // and 4 map to arenas 0 and 1.
                val i = if (user != null) position - 3 else position - 2
                (holder as ArenaViewHolder).setArena(arenas[i], i)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (user != null) {
            3 + arenas.size
        } else {
            2 + arenas.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_HEADER -> G0HeaderViewHolder(layoutInflater.inflate(R.layout.cell_g0_header, parent, false))
            VIEW_TYPE_USER_PROFILE -> G0UserProfileViewHolder(layoutInflater.inflate(R.layout.cell_g0_user_profile, parent, false), onViewGL1Listener, onViewCirclesListener, onViewFollowingListener, onViewFollowedListener)
            VIEW_TYPE_AWARDS -> G0AwardListViewHolder.create(layoutInflater, parent, onViewAwardsMapListener)
            else -> ArenaViewHolder.create(layoutInflater, parent, onViewAllArenaListener, onViewGymListener, onViewUserListener)
        }
    }

    /**
     * These values identify holder kinds, not positions. Awards is 3 even though its row comes
     * before the arena rows (type 2).
     */
    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_USER_PROFILE = 1
        const val VIEW_TYPE_ARENA = 2
        const val VIEW_TYPE_AWARDS = 3
    }
}
