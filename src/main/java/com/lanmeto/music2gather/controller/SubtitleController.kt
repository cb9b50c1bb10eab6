/*
 * Picks the subtitle covering a playback position and publishes it as a SubtitleChange, alongside
 * a single- or multi-line display mode. Both values are published through behavior subjects. The
 * mode subject starts at MULTI_LINE, while the change subject starts empty, so subscribers see
 * nothing until the first matching seek. setSubtitles resets the remembered index so that the next
 * match is always emitted.
 */
package com.lanmeto.music2gather.controller

import com.lanmeto.music2gather.data.SubtitleChange
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.options.SubtitleLineMode

import rx.Observable
import rx.subjects.BehaviorSubject

import timber.log.Timber

/**
 * Data model for subtitle choose
 */
class SubtitleController : Seekable {
    private var subtitles = listOf<Subtitle>()
    /**
     * -1 means no subtitle has been chosen since the list was last set.
     */
    private var currentIndex = -1

    private val modeSubject = BehaviorSubject.create<SubtitleLineMode>(SubtitleLineMode.MULTI_LINE)
    private val changeSubject = BehaviorSubject.create<SubtitleChange>()

    /**
     * When false, seekTo ignores every position and the last emitted subtitle stays.
     */
    var isSeekEnabled = true

    fun getChanges() = changeSubject.asObservable()

    fun setSubtitles(subtitles: List<Subtitle>) {
        this.subtitles = subtitles
        currentIndex = -1
    }

    var lineMode: SubtitleLineMode
        get() {
            return modeSubject.value
        }
        set(value) {
            modeSubject.onNext(value)
        }

    fun lineModeChanges(): Observable<SubtitleLineMode> {
        return modeSubject.asObservable()
    }

    fun toggleLineMode() {
        lineMode = if (lineMode == SubtitleLineMode.MULTI_LINE) {
            SubtitleLineMode.SINGLE_LINE
        } else {
            SubtitleLineMode.MULTI_LINE
        }
    }

    override fun seekTo(ms: Long) {
        if (!isSeekEnabled) {
            return
        }

        for ((index, subtitle) in subtitles.withIndex()) {
            // Both bounds are inclusive, so a subtitle from 1000 to 2000 matches at ms 2000. The
            // break makes the first match in list order win.
            if (ms >= subtitle.from && ms <= subtitle.to) {
                // Repeated seeks inside the same subtitle emit nothing.
                if (currentIndex != index) {
                    currentIndex = index
                    Timber.d("seek:%d subTitleIndex:%d subtitle:%s", ms, index, subtitle.text)
                    changeSubject.onNext(SubtitleChange.create(index, subtitle))
                }
                break
            }
        }
    }
}
