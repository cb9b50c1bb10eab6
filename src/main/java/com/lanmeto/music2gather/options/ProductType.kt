/*
 * Product kinds, each with a numeric code and an API string that toString() returns. The two
 * from() overloads look a kind up by either key and return UNKNOWN when nothing matches.
 */
package com.lanmeto.music2gather.options

enum class ProductType constructor(val code: Int, val apiName: String) {
    /**
     * UNKNOWN has code -1 and an empty apiName, so from(-1) and from("") land on it by a direct
     * match and not only through the fallback.
     */
    UNKNOWN(-1, ""),
    SCORE(0, "score"),
    COURSE(1, "course"),
    GYM(2, "gym"),
    GYM_SUMMARY(3, "gym_summary"),
    STORE(4, "store"),
    QUIZ_DASHBOARD(5, "quiz_dashboard");

    override fun toString(): String {
        return apiName
    }


    companion object {

        @JvmStatic
        fun from(name: String): ProductType {
            for (instrument: ProductType in ProductType.values()) {
                if (instrument.apiName == name) return instrument
            }

            return UNKNOWN
        }

        @JvmStatic
        fun from(code: Int): ProductType {
            for (instrument: ProductType in ProductType.values()) {
                if (instrument.code == code) return instrument
            }

            return UNKNOWN
        }
    }
}
