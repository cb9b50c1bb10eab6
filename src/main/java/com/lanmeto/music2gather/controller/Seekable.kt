/*
 * Implemented by controllers that update their state from a playback position in milliseconds.
 */
package com.lanmeto.music2gather.controller

interface Seekable {
    fun seekTo(millis: Long)
}
