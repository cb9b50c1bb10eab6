/*
 * Lists one volume row for every accompaniment track after the first, taking track data from the
 * shared AccompanimentPresenter. Slider changes go to the constructor callback as a 0–1 volume
 * plus the track index.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.controller.AccompanimentPresenter
import com.lanmeto.music2gather.data.AccompanimentTrack
import com.lanmeto.music2gather.ui.AccompanimentVolumeView

import rx.subscriptions.CompositeSubscription

class AccompanimentVolumeAdapter(
    private val onVolumeChanged: ((volume: Float, tag: Int) -> Unit)
) : RecyclerView.Adapter<AccompanimentVolumeAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        // Track 0 gets no row: 4 tracks give 3 rows, and max keeps the count at 0 when there are
        // no tracks.
        return Math.max(0, AccompanimentPresenter.shared().numberOfTracks() - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(AccompanimentVolumeView(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val track = AccompanimentPresenter.shared().getTrack(position + 1)
        holder.bind(track)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var subscriptions: CompositeSubscription? = null

        fun bind(track: AccompanimentTrack) {
            val view = itemView as AccompanimentVolumeView
            view.setTitle(track.name)
            view.setIcon(track.icon)
            // adapterPosition is read when the volume changes, and 1 is added to get the track
            // index. A slider value of 50 arrives as 0.5.
            view.setOnUserChangeVolumeListener { onVolumeChanged(it / 100f, adapterPosition + 1) }
            subscriptions?.unsubscribe()
            subscriptions = CompositeSubscription()
        }
    }
}
