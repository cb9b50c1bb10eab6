/*
 * Declares the calls a quiz screen receives. They are split into callbacks for warnings, errors,
 * uploaded results and timer start and stop, and setters for matching, answer feedback and sound
 * effects, remaining time, per-player profiles and scores, the quiz itself and the final scores.
 */
package com.lanmeto.music2gather.view

import com.lanmeto.music2gather.controller.QuizPresenter
import com.lanmeto.music2gather.data.api.model.JSON

interface QuizView {

    fun debug(message: String)

    // ================================================================================
    // Callbacks
    // ================================================================================

    fun onWarning(message: String)

    fun onError(t: Throwable)

    fun onResultUploaded(isWin: Boolean, levelUp: Boolean, level: Int)

    fun onQuizPreparing()
    fun onQuizTimerStart()
    fun onQuizTimerStop()


    // ================================================================================
    // Setters
    // ================================================================================

    fun setWaitingMatch()
    fun setMatched()

    fun playCorrectSfx()
    fun playWrongSfx()

    fun setRemainTime(sec: Int)
    /**
     * Both this method and updateScores take a QuizPresenter.Who first, so one method serves each
     * value of that type.
     */
    fun setProfile(who: QuizPresenter.Who, name: String, location: String, level: Int, avatar: String)

    fun setQuiz(quiz: JSON.Quiz)

    fun showCorrectAnswer(index: Int)
    fun showWrong(index: Int)

    fun updateScores(who: QuizPresenter.Who, score: Int, ansResults: Array<JSON.AnsResult>)
    fun setGameComplete(myScore: Int, rivalScore: Int)

    fun setMediaLoading(loading: Boolean)

    fun setAnswerButtonVisible(visible: Boolean)

    fun setRemainTimeProgress(progress: Float)
}
