/*
 * Lists the period filter choices, each pairing an apiName string, a display string resource and a
 * numeric id that from() maps back to a choice.
 */
package com.lanmeto.music2gather.options

import com.lanmeto.music2gather.R

enum class PayablePeriod constructor(val apiName: String, val resId: Int, val id: Int) {
    ALL("all", R.string.filter_period_all, 0),
    ONE_WEEK("7days", R.string.filter_week_1, 1),
    TWO_WEEK("14days", R.string.filter_week_2, 2),
    ONE_MONTH("1month", R.string.filter_week_4, 3),
    UNRECORD("unrecord", R.string.filter_unrecord, 4);

    companion object {
        @JvmStatic
        fun from(id: Int): PayablePeriod {
            for (period: PayablePeriod in PayablePeriod.values()) {
                if (period.id == id) return period
            }

            // An id that matches no choice falls back to ALL.
            return ALL
        }
    }
}
