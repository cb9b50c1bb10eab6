/*
 * Opens a URL from an Intent extra in an in-app WebView, with JavaScript on, and copies each page
 * title into the navigation bar. open and openPrivacyPolicy put the URL into the Intent. onCreate
 * sets up both clients before loadUrl, so link handling and title updates already apply to the
 * first page. onBackPressed walks the view's history, and onDestroy releases the view.
 */
package com.lanmeto.music2gather.view.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.BaseActivity

import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows one web page inside the app; the bar takes the page's title.
 */
class WebViewActivity : BaseActivity() {

    companion object {
        private const val URL = "url"

        @JvmStatic
        fun open(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openPrivacyPolicy(context: Context) {
            // The privacy policy address comes from the string resources, so it is kept in one
            // place.
            open(context, context.getString(R.string.link_privacy_policy))
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        webView.settings.javaScriptEnabled = true
        // Links stay in this view instead of opening the browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                // title can be null; setTitle accepts that and clears the bar's title.
                navigationBar.setTitle(title)
            }
        }
        webView.loadUrl(intent.getStringExtra(URL) ?: "")
    }

    /**
     * Back walks the page history first, then closes the screen.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy and must not be used after this line.
        webView.destroy()
        super.onDestroy()
    }
}
