/*
 * Compound view with an icon, a title and a 0 to 100 volume slider with a mute button. setVolume()
 * clamps the value and keeps the slider, number and icon in step. Every slider change passes
 * through setVolume(), but the outside callback hears only user drags and mute taps.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.helper.SimpleSeekBarChangeListener
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.view_accompaniment_volume.view.*
import kotlin.math.max
import kotlin.math.min

class AccompanimentVolumeView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_accompaniment_volume, this, true)

        volumeImageView.setOnClickListener {
            if (volumeBar.progress > 0) {
                // Muting happens only above zero, so a tap while already muted does nothing and
                // the listener is not told 0 again.
                setVolume(0)
                onUserChangeVolumeListener?.invoke(0)
            }
        }

        volumeBar.setOnSeekBarChangeListener(object : SimpleSeekBarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                setVolume(progress)

                // Only user drags reach the listener from here; programmatic setVolume calls do not,
                // so the mute tap notifies the listener itself.
                if (fromUser) onUserChangeVolumeListener?.invoke(progress)
            }
        })
    }

    /**
     * Stays null until setOnUserChangeVolumeListener is called, and the safe invokes skip it while
     * null.
     */
    private var onUserChangeVolumeListener: ((Int) -> Unit)? = null

    fun setOnUserChangeVolumeListener(listener: (Int) -> Unit) {
        this.onUserChangeVolumeListener = listener
    }

    fun setIcon(resid: Int) {
        Glide.with(iconView).load(resid).into(iconView)
    }

    fun setIcon(path: String) {
        Glide.with(iconView).load(path).into(iconView)
    }

    fun setTitle(title: String) {
        textView.text = title
    }

    fun setVolume(volume: Int) {
        // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0.
        val newVolume = max(0, min(100, volume))

        // A changed progress fires onProgressChanged, which calls setVolume again with the same
        // value; that second set changes nothing, so the loop ends there.
        volumeBar.progress = newVolume

        volumeTextView.text = "$newVolume"

        if (volume <= 0) {
            volumeImageView.setImageResource(R.drawable.icon_sound_off)
        } else {
            volumeImageView.setImageResource(R.drawable.icon_sound_on)
        }
    }

    fun hideBottomDivider() {
        bottomDivider.visibility = View.INVISIBLE
    }
}
