/*
 * Sets the version line from the build's version name and code, and has the privacy policy link
 * open the policy page through runWithInternetConnection.
 */
package com.lanmeto.music2gather.activities

import android.os.Bundle

import com.lanmeto.music2gather.BuildConfig
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.view.activities.WebViewActivity

import kotlinx.android.synthetic.main.activity_about.*

/**
 * About the app: its version and the privacy policy.
 */
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // R.string.format_version takes two arguments in this order: the version name, then the
        // version code.
        versionView.text = getString(R.string.format_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
        privacyPolicyView.setOnClickListener {
            runWithInternetConnection { WebViewActivity.openPrivacyPolicy(this) }
        }
    }
}
