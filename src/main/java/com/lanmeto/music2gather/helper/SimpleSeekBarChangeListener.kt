/*
 * Stubs the three SeekBar.OnSeekBarChangeListener callbacks with empty bodies, so an open subclass
 * overrides only progress or touch-tracking events.
 */
package com.lanmeto.music2gather.helper

import android.widget.SeekBar

/**
 * Simple implement of [SeekBar.OnSeekBarChangeListener].
 */
open class SimpleSeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
