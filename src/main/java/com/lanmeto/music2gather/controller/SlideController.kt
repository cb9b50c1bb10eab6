/*
 * Tracks the current slide and publishes index changes through a behavior subject that starts at
 * 0, so new subscribers get the latest index at once. seekTo and setSlideIndex both go through
 * changeSlide, which emits only when the index differs. getSlide returns null for indexes outside
 * the slide list.
 */
package com.lanmeto.music2gather.controller

import com.lanmeto.music2gather.data.api.model.Slide

import java.util.ArrayList

import rx.Observable
import rx.subjects.BehaviorSubject

import timber.log.Timber

class SlideController : Seekable {
    private var slides: List<Slide> = ArrayList<Slide>()
    private val slideIndexSubject = BehaviorSubject.create(0)

    fun setSlides(slides: List<Slide>) {
        this.slides = slides
    }

    fun slideIndexChanges(): Observable<Int> {
        return slideIndexSubject.asObservable()
    }

    fun setSlideIndex(index: Int) {
        changeSlide(index)
    }

    fun currentSlideIndex(): Int {
        return slideIndexSubject.value
    }

    fun getSlide(index: Int): Slide? {
        return if (index < 0 || index >= slides.size) {
            null
        } else {
            slides[index]
        }
    }

    override fun seekTo(millis: Long) {
        val size = slides.size
        for (i in 0 until size) {
            val slide = slides[i]
            // The position is narrowed to Int for contains. The loop does not stop at a match, so
            // if slides overlap, each containing slide is emitted in turn and the last one stays
            // current.
            if (slide.contains(millis.toInt()) && changeSlide(i)) {
                Timber.d("ChangeSlide:$i in $millis ms from:${slide.from} to:${slide.to}")
            }
        }
    }

    private fun changeSlide(index: Int): Boolean {
        val current = slideIndexSubject.value
        // Emitting only on a real change keeps a seek inside the current slide from notifying
        // subscribers again.
        if (current == null || current != index) {
            slideIndexSubject.onNext(index)
            return true
        }
        return false
    }
}
