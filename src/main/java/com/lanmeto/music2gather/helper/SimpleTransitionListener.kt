/*
 * Implements all five Transition.TransitionListener callbacks with empty bodies. The class is
 * final, so it serves only where a listener that ignores every transition event is wanted.
 */
package com.lanmeto.music2gather.helper

import com.transitionseverywhere.Transition

/**
 * The simple implement of [com.transitionseverywhere.Transition.TransitionListener].
 */
class SimpleTransitionListener : Transition.TransitionListener {
    override fun onTransitionEnd(transition: Transition) {

    }

    override fun onTransitionResume(transition: Transition) {

    }

    override fun onTransitionPause(transition: Transition) {

    }

    override fun onTransitionCancel(transition: Transition) {

    }

    override fun onTransitionStart(transition: Transition) {

    }
}
