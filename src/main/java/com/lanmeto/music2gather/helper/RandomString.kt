/*
 * Builds random strings of a fixed length from a symbol set, by default the 26 upper-case letters,
 * the 26 lower-case letters and 10 digits (62 symbols) with a SecureRandom source. The constructor
 * checks its arguments once and allocates one buffer that every nextString call refills.
 */
package com.lanmeto.music2gather.helper

import com.annimon.stream.Objects

import java.security.SecureRandom
import java.util.Locale
import java.util.Random

class RandomString private constructor(
    length: Int,
    random: Random,
    symbols: String = alphanum
) {

    private val random: Random
    private val symbols: CharArray
    private val buf: CharArray

    init {
        // A length below 1 or an alphabet of fewer than two symbols throws
        // IllegalArgumentException.
        if (length < 1) throw IllegalArgumentException()
        if (symbols.length < 2) throw IllegalArgumentException()
        this.random = Objects.requireNonNull(random)
        this.symbols = symbols.toCharArray()
        this.buf = CharArray(length)
    }

    @JvmOverloads
    constructor(length: Int = 21) : this(length, SecureRandom())

    fun nextString(): String {
        for (idx in buf.indices)
            // Each position is an independent pick; for example, length 21 gives 21 draws from 62
            // symbols.
            buf[idx] = symbols[random.nextInt(symbols.size)]
        return String(buf)
    }

    companion object {
        private val digits = "0123456789"
        private val upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        val lower = upper.toLowerCase(Locale.ROOT)
        private val alphanum = upper + lower + digits
    }

}
