/*
 * Two states, IDLE and PRACTICING, telling whether practice is running.
 */
package com.lanmeto.music2gather.options

enum class PracticeState {
    IDLE, PRACTICING
}
