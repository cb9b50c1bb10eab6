/*
 * Abstract base fragment that adds a nullable, settable navigation bar to BaseFragment.
 */
package com.lanmeto.music2gather.fragments

import com.lanmeto.music2gather.ui.NavigationBar

abstract class AbsRecordFragment : BaseFragment() {
    var navigationBar: NavigationBar? = null
}
