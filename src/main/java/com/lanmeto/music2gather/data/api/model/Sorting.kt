/*
 * Turns a sort direction and field name into a sort parameter string.
 */
package com.lanmeto.music2gather.data.api.model

import com.lanmeto.music2gather.options.SortType

data class Sorting(var type: SortType, var paramName: String = "publish_date") {

    /**
     * For example, ascending gives "publish_date" and descending gives "-publish_date". Any other
     * type gives an empty string.
     */
    override fun toString(): String {
        return when (type) {
            SortType.ASCENDING -> paramName
            SortType.DESCENDING -> "-$paramName"
            else ->  ""
        }
    }
}
