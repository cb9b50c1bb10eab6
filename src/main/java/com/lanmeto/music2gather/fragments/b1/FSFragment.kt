package com.lanmeto.music2gather.fragments.b1

import android.os.Bundle
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.options.FSReason

/**
 * A base class for UI elements which should be in full screen mode
 */
abstract class FSFragment : B1Fragment() {

    /**
     * Stays UNKNOWN when the fragment has no arguments.
     */
    var fsReason : FSReason = FSReason.UNKNOWN
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing "fs_type" key reads as 0.
            fsReason = FSReason.from(it.getInt("fs_type"))
        }
    }

    protected fun isLandscape() : Boolean {
        // Throws when the fragment is not attached to an activity.
        return CommonUtils.isLandscape(activity ?: throw NullPointerException())
    }

}
