/*
 * Shows a three-slide image tutorial in a ViewPager with a dot indicator, and reveals the start
 * button only on the final slide, where tapping it closes the screen. On teardown, a checked "no
 * more show" box makes it record through prefsHelper that this help should be disabled. Callers
 * launch it with the static open helper.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.ImageViewPagerAdapter
import kotlinx.android.synthetic.main.activity_b1_tutorial.*

class B1TutorialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_b1_tutorial)

        // Hidden at start because the pager opens on the first slide.
        findViewById<Button>(R.id.startButton).visibility = View.GONE
        val adapter = ImageViewPagerAdapter()
        viewPager.adapter = adapter
        adapter.setImageResIds(arrayOf(
                R.drawable.img_b1_slide1,
                R.drawable.img_b1_slide2,
                R.drawable.img_b1_slide3))

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Position 2 is the last of the three images set above, so the button appears there
            // and hides again on swiping back.
            override fun onPageSelected(position: Int) {
                // Show the start button only on the last slide
                if (position == 2) {
                    findViewById<Button>(R.id.startButton).visibility = View.VISIBLE
                } else {
                    findViewById<Button>(R.id.startButton).visibility = View.GONE
                }
            }
        })
        pageIndicator.setSelectedColor(ContextCompat.getColor(this, R.color.key_blue))
        pageIndicator.setUnselectedColor(ContextCompat.getColor(this, R.color.grey_64))
        pageIndicator.setViewPager(viewPager)
        // Finishing leads to onDestroy, where the checkbox choice is saved.
        startButton.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        val noMoreShow = findViewById<CheckBox>(R.id.noMoreShowTipView)
        // The box is read at teardown, so the choice is kept whether the user leaves by the button
        // or by going back.
        if (noMoreShow.isChecked) {
            prefsHelper.setDisableB1Help()
        }
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity) {
            // The intent carries no extras or flags.
            val intent = Intent(activity, B1TutorialActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
