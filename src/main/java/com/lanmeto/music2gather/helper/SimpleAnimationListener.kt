/*
 * Implements all three AnimationListener callbacks as empty methods, so subclasses of this open
 * class override only the ones they need.
 */
package com.lanmeto.music2gather.helper

import android.view.animation.Animation

open class SimpleAnimationListener : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
