package com.lanmeto.music2gather.options

/**
 * An enum that represents a fixed aspect ratio.
 */
enum class AspectRatio constructor(val value: Float) {
    /**
     * 16:9.
     */
    L_16_9(1.77777f),

    /**
     * A4 Landscape (29.7cm와 21cm의 비율)
     */
    L_A4(1.414f),

    /**
     * 16:9 for portrait
     */
    P_9_16(0.5625f),

    /**
     * A4 Portrait
     */
    P_A4(0.707f)
}
