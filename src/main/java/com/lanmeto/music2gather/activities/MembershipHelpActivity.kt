/*
 * Displays the static membership help layout and does nothing beyond inflating it.
 */
package com.lanmeto.music2gather.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.lanmeto.music2gather.R

class MembershipHelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membership_help)
    }
}
