/*
 * Empty select, unselect and reselect callbacks let an open subclass of this tab listener override
 * just the events it needs.
 */
package com.lanmeto.music2gather.helper

import android.support.design.widget.TabLayout

/**
 * Do nothing implement of [TabLayout.OnTabSelectedListener].
 */
open class SimpleTabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }
}
