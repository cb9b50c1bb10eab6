/*
 * Holds one shared list of accompaniment tracks for a course, with the lead track first and each
 * accompaniment after it. It also sizes the player's audio tracks to match that list. bind must
 * run before start so the player has one allocated track per track it will play.
 */
package com.lanmeto.music2gather.controller

import android.content.Context

import com.lanmeto.music2gather.data.AccompanimentTrack
import com.lanmeto.music2gather.data.api.model.CourseDetail
import com.lanmeto.music2gather.helper.AccompanimentPlayer
import com.lanmeto.music2gather.view.AccompanimentView

import java.util.ArrayList

class AccompanimentPresenter {
    private val tracks = ArrayList<AccompanimentTrack>()

    companion object {
        // Single instance returned by shared(), so every caller sees the same track list.
        private val sharedInstance = AccompanimentPresenter()

        @JvmStatic
        fun shared() = sharedInstance
    }

    fun dropView(view: AccompanimentView) {
    }

    fun takeView(view: AccompanimentView) {
    }

    fun bind(course: CourseDetail) {
        val lead = AccompanimentTrack.lead(course.accompanimentLead)
        // Clearing first makes a second bind replace the tracks rather than append to them.
        tracks.clear()
        tracks.add(lead)

        course.accompaniments.mapTo(tracks) {
            AccompanimentTrack.from(it)
        }

        AccompanimentPlayer.allocAudioTracks(numberOfTracks())
    }

    fun start(context: Context) {
        AccompanimentPlayer.startPlay(context, tracks)
    }

    fun numberOfTracks(): Int {
        return tracks.size
    }

    fun numberOfAccompaniments(): Int {
        // Leaves out the lead track, so three tracks give 2. The max keeps an unbound, empty list
        // at 0 rather than -1.
        return Math.max(0, tracks.size - 1)
    }

    fun getTrack(index: Int): AccompanimentTrack {
        return tracks[index]
    }
}
