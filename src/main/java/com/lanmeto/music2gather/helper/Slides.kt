package com.lanmeto.music2gather.helper

import com.lanmeto.music2gather.data.api.model.Slide

/**
 * Help for [Slide].
 */
object Slides {
    /**
     * Maps each of the given [slides] to its link.
     */
    @JvmStatic
    fun toLinks(slides: List<Slide>): List<String> {
        // The list is presized to slides.size and keeps input order; empty input gives an empty
        // list.
        return slides.mapTo(ArrayList<String>(slides.size)) {
            it.link
        }
    }
}
