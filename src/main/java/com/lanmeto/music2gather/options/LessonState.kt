/*
 * Lesson playback states with predicates, where INTERRUPT and INTERRUPT_PAUSED form one
 * interrupted group.
 */
package com.lanmeto.music2gather.options

enum class LessonState constructor() {
    STOPPED,
    PAUSED,
    INTERRUPT,
    INTERRUPT_PAUSED,
    STARTED;

    fun isPaused(): Boolean {
        return this == PAUSED
    }

    fun isInterrupt(): Boolean {
        return this == INTERRUPT
    }

    fun isInterruptPaused(): Boolean {
        return this == INTERRUPT_PAUSED
    }

    /**
     * Plain PAUSED gives false; only the two interrupt states give true.
     */
    fun isInterruptOrPaused(): Boolean = isInterrupt() || isInterruptPaused()

    /**
     * The exact negation of isInterruptOrPaused, so STOPPED, PAUSED and STARTED give true.
     */
    fun notInterrupted(): Boolean = !isInterrupt() && !isInterruptPaused()
}
