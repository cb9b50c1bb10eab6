/*
 * Three sort states and a step that moves between them.
 */
package com.lanmeto.music2gather.options

enum class SortType {
    NONE, ASCENDING, DESCENDING;

    /**
     * NONE and ASCENDING go to DESCENDING, and DESCENDING goes to ASCENDING, so NONE is never
     * returned.
     */
    fun activate(): SortType {
        return if (SortType.NONE == this) DESCENDING
        else if (ASCENDING == this) DESCENDING
        else ASCENDING
    }
}
