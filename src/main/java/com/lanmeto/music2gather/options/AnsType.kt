/*
 * Answer outcomes, each carrying a signed integer raw value, with no reverse lookup.
 */
package com.lanmeto.music2gather.options

enum class AnsType constructor(var rawValue: Int) {
    NONE(0), RIGHT(1), WRONG(-1);
}
