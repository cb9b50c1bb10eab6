/*
 * Describes a playable track by type tag, display name, file path and icon, built either as the
 * lead part or from an Accompaniment.
 */
package com.lanmeto.music2gather.data

import com.lanmeto.music2gather.data.api.model.Accompaniment

class AccompanimentTrack(val type: String, val name: String, val path: String, val icon: String) {
    companion object {
        private const val TYPE_ACC = "acc"
        private const val TYPE_LEAD = "lead"

        /**
         * Lead tracks get a fixed display name and an empty icon, since no Accompaniment supplies
         * them.
         */
        fun lead(path: String): AccompanimentTrack {
            return AccompanimentTrack(TYPE_LEAD, "主旋律", path, "")
        }

        fun from(accompaniment: Accompaniment): AccompanimentTrack {
            return AccompanimentTrack(TYPE_ACC,
                accompaniment.title, accompaniment.path, accompaniment.icon)
        }
    }
}
