/*
 * Three loading indicator styles: none, a progress indicator, or full screen.
 */
package com.lanmeto.music2gather.options

/**
 * Loading type.
 */
enum class LoadingType {
    NONE,
    PROGRESS,
    FULL_SCREEN
}
