/*
 * Teacher listing kinds keyed by an int; from() returns NEW for any value other than 0 or 1.
 */
package com.lanmeto.music2gather.options

enum class TeacherType(val value: Int) {
    POPULAR(0), NEW(1);


    companion object {
        @JvmStatic
        fun from(value: Int): TeacherType {
            return values().firstOrNull { it.value == value } ?: NEW
        }
    }
}
