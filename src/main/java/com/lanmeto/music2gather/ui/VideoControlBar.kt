/*
 * Holds the controls shown under a video: speed, stop, loop, fullscreen, a position seek bar and
 * position and duration labels. Speed and stop clicks go through nullable listener fields that are
 * wired once in init. The loop box and fullscreen button are handed to callers through getters,
 * and the seek bar is exposed through setOnSeekBarChangeListener. The bar only displays state:
 * callers push speed, looping, progress and times into it.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.helper.CommonUtils

import kotlinx.android.synthetic.main.view_video_control_bar.view.*

class VideoControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_video_control_bar, this, true)
        // The field is read at click time, so a listener set after construction is used. While the
        // field is null, the click does nothing.
        speedButton.setOnClickListener {
            onPlaybackSpeedClickListener?.invoke()
        }
        stopButton.setOnClickListener {
            onStopClickListener?.invoke()
        }
        // The label starts at speed 1, formatted through the button_speed string.
        setPlaybackSpeed(1f)
        // Below API 23 (M) the speed button starts hidden, and setPlaybackSpeedEnabled(true) can
        // still show it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setPlaybackSpeedEnabled(false)
        }
    }

    fun setPlaybackSpeedEnabled(enabled: Boolean) {
        if (enabled) {
            speedButton.visibility = View.VISIBLE
        } else {
            speedButton.visibility = View.GONE
        }
    }

    fun setPlaybackSpeed(speed: Float) {
        speedButton.text = String.format(context.getString(R.string.button_speed), speed)
    }

    fun getPlaybackSpeedButton(): TextView = speedButton

    fun getLoopCheckBox(): TextView = loopCheckBox

    fun getFullScreenButton(): View = fullscreenButton

    // Only the background drawable changes here; click handling belongs to whoever obtained the
    // button from getFullScreenButton.
    fun setFullScreen(isFullScreen: Boolean) {
        if (isFullScreen) {
            fullscreenButton.setBackgroundResource(R.drawable.icon_fullscreen)
        } else {
            fullscreenButton.setBackgroundResource(R.drawable.icon_fullscreen_exit)
        }
    }

    fun setOnPlaybackSpeedClickListener(listener: () -> Unit) {
        onPlaybackSpeedClickListener = listener
    }

    fun setOnStopClickListener(listener: () -> Unit) {
        onStopClickListener = listener
    }

    fun setLooping(isLooping: Boolean) {
        loopCheckBox.isSelected = isLooping
    }

    // SeekBar clamps progress to its max, so set the max first with setSeekBarMax.
    fun setSeekBarProgress(progress: Int) {
        positionSeekBar.progress = progress
    }

    fun setSeekBarMax(max: Int) {
        positionSeekBar.max = max
    }

    // Both labels turn whole seconds into text through CommonUtils.getSecText.
    fun setPositionSecond(sec: Int) {
        positionTextView.text = CommonUtils.getSecText(sec)
    }

    fun setDurationSecond(sec: Int) {
        durationTextView.text = CommonUtils.getSecText(sec)
    }

    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        positionSeekBar.setOnSeekBarChangeListener(listener)
    }

    private var onPlaybackSpeedClickListener: (() -> Unit)? = null
    private var onStopClickListener: (() -> Unit)? = null

}
