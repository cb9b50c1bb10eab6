/*
 * Two direction constants, PREV with code 0 and NEXT with code 1, behind a private constructor, so
 * no other instances are created here.
 */
package com.lanmeto.music2gather.options

class PageTurn private constructor(val code: Int) {

    companion object {
        @JvmStatic
        val PREV = PageTurn(0)
        @JvmStatic
        val NEXT = PageTurn(1)
    }

    /**
     * A PageTurn equals another object only when it has exactly the same class and the same code.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (javaClass != other.javaClass) {
            return false
        }
        val pageTurn = other as PageTurn
        return code == pageTurn.code
    }
}
