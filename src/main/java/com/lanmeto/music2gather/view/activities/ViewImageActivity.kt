/*
 * Shows one image, fetched from a URL carried in the launching intent, in a zoomable view, with a
 * back button that closes the screen.
 */
package com.lanmeto.music2gather.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageButton
import com.lanmeto.music2gather.R
import com.bumptech.glide.Glide
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import kotlin.jvm.JvmStatic

class ViewImageActivity : AppCompatActivity() {

    companion object {

        /**
         * Stores the URL as an intent extra under the URL key, where url reads it back.
         */
        @JvmStatic
        fun open(ctx: Context, url: String) {
            val intent = Intent(ctx, ViewImageActivity::class.java)
            intent.putExtra(URL, url)
            ctx.startActivity(intent)
        }

        private const val URL = "url"
    }

    /**
     * Lazy, so the intent is first read in onCreate; it is null when the extra is absent.
     */
    private val url: String? by lazy {
        intent.getStringExtra(URL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)

        Glide.with(this).load(url).into(findViewById(R.id.imageView) as ImageViewTouch)
        (findViewById(R.id.backButton) as ImageButton).setOnClickListener { finish() }
    }
}
