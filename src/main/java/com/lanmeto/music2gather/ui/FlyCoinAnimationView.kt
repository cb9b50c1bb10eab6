/*
 * Flies a fixed set of coin images one after another along a shared cubic curve from startPoint
 * toward endPoint, and reports completion through an Rx stream. The init block creates ten
 * invisible ImageViews up front. startAnimation schedules fireCoin on the main thread, once per
 * coin index. fireCoin moves that coin along the lazily built path and fades it out near the end.
 * Only the last coin's animator has this view as its listener, so onAnimationEnd emits on the
 * subject once. startPoint and endPoint must be set before the first coin fires, because the path
 * is built once from them and then cached.
 */
package com.lanmeto.music2gather.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.view.animation.AlphaAnimation

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.helper.CommonUtils

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

import timber.log.Timber

class FlyCoinAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Animator.AnimatorListener {

    private val coinViews: ArrayList<ImageView> = ArrayList()

    /**
     * Emits this view when the last coin's animator ends. As a PublishSubject it only delivers to
     * subscribers attached before that moment.
     */
    private val finishSubject: PublishSubject<FlyCoinAnimationView> = PublishSubject.create()

    companion object {
        private val COIN_COUNT = 10
        private val COIN_TIME_TO_LIVE: Long = 1000L
        private val EMIT_INTERVAL: Long = 200L
    }

    init {
        val size = CommonUtils.dp2Px(context, 30)
        for (i in 0..COIN_COUNT - 1) {
            val params: FrameLayout.LayoutParams
            params = FrameLayout.LayoutParams(size, size, Gravity.BOTTOM)

            val img = ImageView(context)
            img.setImageResource(R.drawable.icon_money)
            img.setLayoutParams(params)
            this.addView(img)
            img.setVisibility(View.INVISIBLE)

            coinViews.add(img)
        }
    }

    /**
     * Built on first access and never rebuilt, so later changes to startPoint or endPoint do not
     * move the curve. The end y is shifted by dp2Px(context, -60), and both control points sit 150
     * px lower in y than that end. For a start x of 0 and an end x of 400, the control x values
     * are 100 and 300.
     */
    private val pathMeasure by lazy {
        val horizontalDistance = (endPoint.x - startPoint.x).toFloat()

        val startX = startPoint.x.toFloat()
        val startY = startPoint.y.toFloat()
        val endX = endPoint.x.toFloat()
        val endY = endPoint.y.toFloat() + CommonUtils.dp2Px(context, -60)

        val path = Path()
        path.moveTo(startX, startY)
        val controlY = endY - 150

        path.cubicTo(
                startX + horizontalDistance / 4, controlY,
                startX + horizontalDistance * 3 / 4, controlY,
                endX, endY)

        PathMeasure(path, false)
    }

    private fun fireCoin(i: Int) {
        val view = coinViews.get(i)
        view.visibility = View.VISIBLE

        // Half the 30 dp coin size, subtracted from each path point so the coin's centre, not its
        // top-left corner, follows the curve.
        val offet = CommonUtils.dp2Px(context, 30) / 2

        val posTan = FloatArray(2)
        // Animates the distance along the path from 0 to its full length. Each update converts
        // that distance into an x,y point with getPosTan.
        val valueAnimator = ValueAnimator.ofFloat(0f, pathMeasure.length)
        valueAnimator.duration = COIN_TIME_TO_LIVE
        valueAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            pathMeasure.getPosTan(value, posTan, null)
            view.x = posTan[0] - offet
            view.y = posTan[1] - offet
        }
        // Only index 9 gets the end listener, so completion is reported once. This works because
        // every coin has the same duration and later coins start later.
        if (i == COIN_COUNT - 1) {
            valueAnimator.addListener(this)
        }

        valueAnimator.start()


        val fadeOut = AlphaAnimation(1F, 0F)
        fadeOut.duration = 300
        fadeOut.fillAfter = true
        // Starts the 300 ms fade at 700 ms, so it finishes together with the 1000 ms flight.
        // fillAfter keeps the coin transparent afterwards.
        fadeOut.startOffset = (COIN_TIME_TO_LIVE - 300).toLong()
        view.startAnimation(fadeOut)
    }


    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        // Removing the listeners stops the finished animator from calling back into this view
        // again.
        animation?.removeAllListeners()
        finishSubject.onNext(this)
    }


    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }

    var startPoint: Point = Point()
    var endPoint: Point = Point()

    fun startAnimation(): Observable<FlyCoinAnimationView> {
        Timber.d("CoinAnimation:startAnimation")
        // Emits 0 through 9 at 200, 400, … 2000 ms, and each value is used as a coin index. The
        // last coin therefore lands about 3000 ms after the call.
        Observable.interval(EMIT_INTERVAL, TimeUnit.MILLISECONDS)
                .take(COIN_COUNT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { f -> fireCoin(f.toInt()) }
        // Callers should subscribe right away, since the single emission arrives only after the
        // last flight ends.
        return finishSubject.asObservable()
    }

}
