/*
 * Shows a list of gym entries and sends taps on a row or on its avatar to two separate callbacks.
 * Assigning gyms replaces the whole list and redraws every row. Binding hands each holder its gym,
 * and the holder's setter fills the title, avatar, cover and counts. Both click listeners read the
 * holder's current gym when the tap happens, so recycled rows report what they show.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.loadAvatar
import com.lanmeto.music2gather.helper.loadRoundedCorner

class G0Adapter(
        val onViewGymListener: (JSON.Gym) -> Unit,
        val onViewUserListener: (User) -> Unit
): RecyclerView.Adapter<G0Adapter.ViewHolder>() {

    var gyms: List<JSON.Gym> = emptyList()
        set(value) {
            field = value
            // There are no per-item change events, so every assignment rebinds all visible rows,
            // even when the new list equals the old one.
            notifyDataSetChanged()
        }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var gym: JSON.Gym? = null
            set(value) {
                field = value
                value?.let {
                    titleView.text = it.title
                    avatarView.loadAvatar(it.champion.avatar)
                    coverView.loadRoundedCorner(it.cover)
                    // The raw views and likes numbers are formatted by CommonUtils.toKiloCount
                    // before display.
                    viewsView.text = CommonUtils.toKiloCount(it.views)
                    likesView.text = CommonUtils.toKiloCount(it.likes)
                }
            }

        private val titleView = itemView.findViewById<TextView>(R.id.title)
        private val avatarView = itemView.findViewById<ImageView>(R.id.avatar)
        private val coverView = itemView.findViewById<ImageView>(R.id.cover)
        private val viewsView = itemView.findViewById<TextView>(R.id.views)
        private val likesView = itemView.findViewById<TextView>(R.id.likes)

        /**
         * Kotlin runs initializers in declaration order. This block must stay below the view
         * fields, or avatarView would still be null when its listener is set.
         */
        init {
            itemView.setOnClickListener { gym?.let { onViewGymListener(it) } }
            // A tap on the avatar opens the gym's champion instead of the gym.
            avatarView.setOnClickListener { gym?.let { onViewUserListener(it.champion) } }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.gym = gyms[position]
    }

    override fun getItemCount() = gyms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_m0_bundle, parent, false))
    }
}
