/*
 * Vertical seek bar that picks a PlaybackSpeed from bar positions. The companion's two functions
 * translate between a position and a speed, setPlaybackSpeed moves the bar, and
 * setOnSpeedChangeListener reports speeds back. The listener gets false on each position change
 * and true when a drag ends, so a caller can preview while dragging and commit on release.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.options.PlaybackSpeed
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar

class PlaybackSpeedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_playback_speed, this, true)
    }


    fun setPlaybackSpeed(s: PlaybackSpeed) {
        // When the value changes, setting progress also fires onProgressChanged on any attached
        // listener, which reports the speed with false.
        findViewById<VerticalSeekBar>(R.id.seekBar).progress = speed2Progress(s)
    }

    fun setOnSpeedChangeListener(listener: (PlaybackSpeed, Boolean) -> Unit) {
        findViewById<VerticalSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (seekBar != null) {
                    // The fromUser flag is not used, so both user and programmatic moves pass
                    // false.
                    listener(progress2Speed(seekBar.progress), false)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    listener(progress2Speed(seekBar.progress), true)
                }
            }
        })
    }


    companion object {

        /**
         * Positions 1 to 4 map to P70 through P100, and 0 or any other value falls to P50.
         */
        private fun progress2Speed(progress: Int): PlaybackSpeed {
            return when (progress) {
                1 -> PlaybackSpeed.P70
                2 -> PlaybackSpeed.P80
                3 -> PlaybackSpeed.P90
                4 -> PlaybackSpeed.P100
                else -> PlaybackSpeed.P50
            }
        }

        /**
         * This is the inverse of progress2Speed for the four named speeds, and every other speed
         * maps to 0. For example, P90 gives 3.
         */
        private fun speed2Progress(s: PlaybackSpeed): Int {
            return when (s) {
                PlaybackSpeed.P100 -> 4
                PlaybackSpeed.P90 -> 3
                PlaybackSpeed.P80 -> 2
                PlaybackSpeed.P70 -> 1
                else -> 0
            }
        }
    }

}
