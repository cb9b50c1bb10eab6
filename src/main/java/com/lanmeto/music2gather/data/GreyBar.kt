/*
 * Holds a rectangle's position and size, plus the page it sits on.
 */
package com.lanmeto.music2gather.data

data class GreyBar(
    val x: Float,
    val y: Float,
    val w: Float,
    val h: Float,
    val page: Int)
