/*
 * Distinct integer request codes from 1 to 6, one for each named flow.
 */
package com.lanmeto.music2gather.options

object RequestCode {
    const val REGISTER = 1
    const val LOGIN = 2
    const val PERMISSION = 3
    const val COMMENTS = 4
    const val SHARE = 5
    const val WXLOGIN = 6
}
