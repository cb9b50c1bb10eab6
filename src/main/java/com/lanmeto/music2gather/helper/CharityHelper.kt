/*
 * Plays a charity sequence over a parent ViewGroup and then opens a share dialog. A full-size
 * CharityView is added and animated. When that animation emits, a FlyCoinAnimationView is built
 * between the centers of the like view and the charity view's coin target, both measured at that
 * moment, and then animated. The coin view's emission removes it and starts the charity view's
 * stop animation. That emission removes the charity view and shows ShareCharityDialog. Each stage
 * is observed on the Android main thread because each one adds or removes views.
 */
package com.lanmeto.music2gather.helper

import android.app.FragmentManager
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanmeto.music2gather.fragments.ShareCharityDialog
import com.lanmeto.music2gather.ui.CharityView
import com.lanmeto.music2gather.ui.FlyCoinAnimationView
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

class CharityHelper {

    companion object {
        @JvmStatic
        fun playCharity(parent: ViewGroup, likeView: View, fragmentManager: FragmentManager) {
            // -1 is MATCH_PARENT in both directions, so the charity view covers the whole parent.
            val charityView = CharityView(parent.context).also {
                it.layoutParams = ViewGroup.LayoutParams(-1, -1)
                parent.addView(it)
            }

            // Charity animation, then a coin flying from the like button to the charity target, then the dialog
            charityView.startAnimation()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { _ ->
                    createCoinAnimationView(parent, likeView, charityView.coinTarget).startAnimation()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { flyCoinAnimationView ->
                    parent.removeView(flyCoinAnimationView)
                    // The returned observable's emission drives the subscribe below, so the
                    // charity view stays attached until its stop animation has emitted.
                    charityView.stopAnimation()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    parent.removeView(charityView)
                    presentSupportCharity(fragmentManager)
                }
        }

        private fun presentSupportCharity(fragmentManager: FragmentManager) {
            val dialog = ShareCharityDialog()
            dialog.show(fragmentManager, ShareCharityDialog::class.java.simpleName)
        }

        @JvmStatic
        private fun createCoinAnimationView(parent: ViewGroup, bottomLeftView: View, topRightView: View): FlyCoinAnimationView {
            val tempLocation = IntArray(2)
            bottomLeftView.getLocationInWindow(tempLocation)

            // This is the center in window coordinates: a view at (100, 800) that is 60 by 40
            // gives (130, 820).
            val bottomLeftViewXCenter = tempLocation[0] + bottomLeftView.width / 2
            val bottomLeftViewYCenter = tempLocation[1] + bottomLeftView.height / 2
            val bottomLeftPoint = Point(bottomLeftViewXCenter, bottomLeftViewYCenter)

            // The same array is reused, so the start view's coordinates are already copied into
            // the point above before this overwrites them.
            topRightView.getLocationInWindow(tempLocation)

            val topRightViewXCenter = tempLocation[0] + topRightView.width / 2
            val topRightViewYCenter = tempLocation[1] + topRightView.height / 2
            val topRightPoint = Point(topRightViewXCenter, topRightViewYCenter)

            // Continuing the example with a target center of (600, 200) and a target width of 80,
            // w = 600 + 80 - 130 = 550; with the like view's height of 40, h = 820 + 40 - 200 =
            // 660. Both values are only passed on for logging.
            val w = topRightPoint.x + topRightView.width - bottomLeftPoint.x
            val h = bottomLeftPoint.y + bottomLeftView.height - topRightPoint.y
            return createCoinAnimationView(parent, bottomLeftPoint, topRightPoint, w, h)
        }

        @JvmStatic
        private fun createCoinAnimationView(parent: ViewGroup, bottomLeft: Point, topRight: Point, w: Int, h: Int): FlyCoinAnimationView {
            // The also function is inline, so the return inside the block returns the new view
            // from this function.
            FlyCoinAnimationView(parent.context).also {
                it.layoutParams = FrameLayout.LayoutParams(-1, -1)
                it.startPoint = bottomLeft
                it.endPoint = topRight
                parent.addView(it)
                Timber.d("Create FlyCoinAnimationView. w:%d h:%d x:%d y:%d", w, h, bottomLeft.x, topRight.y)
                return it
            }
        }
    }
}
