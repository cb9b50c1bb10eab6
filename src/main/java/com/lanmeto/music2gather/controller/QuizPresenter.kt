/*
 * Runs one head-to-head music quiz match of TOTAL_QUIZ questions between the player and a
 * simulated rival, driving a QuizView and a VideoView. searchQuizAndRival loads the questions and
 * the rival, takeView and onActivityResume attach the screen and the player, and a caller's
 * delayPrepareNextQuiz starts the loop. prepareNextQuiz advances quizIndex and, for a media
 * question, waits until the video is prepared; onReadyToAnswer then starts the countdown and the
 * rival's scripted answer. Each answer or time-out records an AnsResult for each side and
 * schedules the next question, until currentQuiz turns null and onGameComplete uploads the result.
 * All per-question timers live in one CompositeSubscription, which stopTimer tears down between
 * questions.
 */
package com.lanmeto.music2gather.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.VideoView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.ModelRepo
import com.lanmeto.music2gather.data.api.ApiManager
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.QuizChallengeResponse
import com.lanmeto.music2gather.data.api.model.QuizResultResponse
import com.lanmeto.music2gather.helper.RemoteLogger
import com.lanmeto.music2gather.options.AnsType
import com.lanmeto.music2gather.options.MediaType
import com.lanmeto.music2gather.rx.RxUserCenter
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.view.QuizView

import io.realm.Realm

import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import kotlin.math.max

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

import timber.log.Timber

class QuizPresenter(
        private val gid: Int,
        private val userCenter: RxUserCenter,
        private val apiManager: ApiManager,
        private val modelRepo: ModelRepo,
        private val debugG1GQ1Loop: Boolean,
        private val compositeSubscription: CompositeSubscription
) {
    enum class Who { ME, RIVAL;
        /**
         * Used only in log lines to label who answered, as the player or the rival.
         */
        override fun toString(): String = if (this == ME) "玩家" else "對手"

    }

    /**
     * Gates onUserAnswer and is true only from onReadyToAnswer until the player's answer, a
     * correct rival answer or the time-out, so a second tap on the same question is ignored.
     */
    private var canAnswer: Boolean = false

    // 我方、對方的成績
    private var myScore: Int = 0
    private var rivalScore: Int = 0

    /**
     * Wall-clock start of the current question, reset by startQuizTimer; the progress bar, the
     * time-out check and the player's answer time all measure from it.
     */
    private var quizStartMillis: Long = 0
    /**
     * Counts playback retries for the current source; it is cleared once the video reports
     * prepared and is capped by MAX_RETRY_TIMES in the error listener.
     */
    private var retryTimes = 0

    private var rival: JSON.QuizRival = JSON.QuizRival()            // 這場的對手
    /**
     * Starts at -1; prepareNextQuiz increments it before reading currentQuiz, so the first
     * question uses index 0.
     */
    private var quizIndex: Int = -1                // 第N題
    /**
     * A value of -1 means no wrong choice yet; it is reset for each question so pickWrongAns can
     * exclude the wrong choice already shown.
     */
    private var wrongAns: Int = -1                // 答錯的答案
    private var quizzes: List<JSON.Quiz> = emptyList()        // 題目
    private val debugMessage = PublishSubject.create<String>()
    /**
     * Emits when the VideoView is prepared; prepareNextQuiz takes one event from it to open
     * answering on a media question.
     */
    private val videoPreparedSubject = PublishSubject.create<Unit>()
    /**
     * Last path handed to playMedia, replayed by the error listener on retry.
     */
    private var mediaDataSource: String = ""

    //計時相關
    private var timers: CompositeSubscription? = null

    /**
     * One slot per question for each side; a slot whose type is still AnsType.NONE counts as
     * unanswered, and setAnsResult relies on this to keep only the first result.
     */
    private val myAnsResults: Array<JSON.AnsResult> = Array(TOTAL_QUIZ, { JSON.AnsResult() })
    private val rivalAnsResults: Array<JSON.AnsResult> = Array(TOTAL_QUIZ, { JSON.AnsResult() })

    //view
    private var videoView: VideoView? = null
    private var view: QuizView? = null

    /**
     * Pushes the starting scores to the view, then caches the quizzes and the rival from the
     * response as it passes through; nothing is stored until the caller subscribes.
     */
    fun searchQuizAndRival(rivalId: Int?): Observable<QuizChallengeResponse> {
        updateMyScores()
        updateRivalScores()
        return modelRepo.getQuizChallenge(gid, rivalId).doOnNext {
            quizzes = it.quizzes
            rival = it.user
        }
    }

    fun onActivityResume(activity: Activity, videoView: VideoView) {
        this.videoView = videoView
        // A prepared video clears the retry count and releases a waiting prepareNextQuiz.
        this.videoView?.setOnPreparedListener {
            retryTimes = 0
            videoPreparedSubject.onNext(null)
            Timber.d("OnPreparedListener...")

        }
        // Resets the player and replays the same source up to MAX_RETRY_TIMES times; with 2, the
        // third failure reports the connection error. Returning true marks the error as handled.
        this.videoView?.setOnErrorListener { mp, what, extra ->
            Timber.e("setOnErrorListener, what:$what extra:$extra")
            RemoteLogger.log("quiz_king/gq1","")
            if (retryTimes < MAX_RETRY_TIMES) {
                mp.reset()
                playMedia(mediaDataSource)
                retryTimes++
                view?.onWarning("Failed to play media. retry($retryTimes)....\n (what:$what, extra:$extra)")
            } else {
                view?.onError(RuntimeException(activity.getString(R.string.quiz_king_media_connection_error)))
            }
            true
        }
    }

    fun takeView(view: QuizView) {
        Timber.d("takeView")
        this.view = view
        // The Realm instance is opened only to read the current user's profile and is closed right
        // after.
        val realm = Realm.getDefaultInstance()

        userCenter.currentUser(realm)?.let { user ->
            view.setProfile(Who.ME, user.name, user.location, user.level, user.avatar)
        }
        realm.close()

        // distinctUntilChanged drops a debug message equal to the one before it; this subscription
        // belongs to the injected compositeSubscription, not to timers.
        compositeSubscription.add(
                debugMessage.distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { message -> view.debug(message) }
        )
    }

    fun onActivityPause() {
    }

    fun onActivityDestroy() {
        // The view is cleared before stopTimer, so the view's timer-stop callback is not delivered
        // during teardown.
        view = null
        Timber.d("onActivityDestroy")
        stopTimer()
    }

    /**
     * Returns null for index -1 and for any index of TOTAL_QUIZ or more, which is how
     * prepareNextQuiz detects the end of the match.
     */
    private val currentQuiz: JSON.Quiz?
        get() = if (quizIndex < 0 || TOTAL_QUIZ - 1 < quizIndex) null else quizzes[quizIndex]

    /**
     * 延遲數秒後準備下一題
     */
    fun delayPrepareNextQuiz(second: Int) {
        Timber.d("delayPrepareNextQuiz:%d 秒", second)
        // The filter skips the step once quizIndex has reached TOTAL_QUIZ. From index 5 the step
        // still runs and moves to 6, where currentQuiz is null and the game completes. This timer
        // is not added to timers, so stopTimer does not cancel it.
        Observable.timer(second.toLong(), TimeUnit.SECONDS)
                .take(1)
                .filter { quizIndex < TOTAL_QUIZ }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ prepareNextQuiz() },
                        { throwable ->
                            Timber.e(throwable.toString())
                            throwable.printStackTrace()
                            view?.onError(throwable)
                        })
    }

    /**
     * 設置影片的路徑，並且開始讀取並播放影片，這函式被呼叫的時候，影片都還沒準備好
     * view.onPrepared 才會被呼叫
     */
    private fun playMedia(dataSource: String) {
        mediaDataSource = dataSource
        Timber.d("設置MediaPath:%s", dataSource)
        // Playback only starts loading here; the prepared listener set in onActivityResume signals
        // when it is ready.
        videoView?.setVideoPath(dataSource)
        videoView?.start()

    }

    /**
     * 這題答案的選項隨機選一個錯誤答案，不能選已經答錯過的答案，也不能是正確答案
     */
    private fun pickWrongAns(quiz: JSON.Quiz): Int {
        // With correct answer 2 and an earlier wrong pick of 1, the list left is [0, 3]; with
        // wrongAns at -1 nothing is removed for it, which leaves three choices.
        val choices = mutableListOf(0, 1, 2, 3)
        choices.remove(wrongAns)
        choices.remove(quiz.correctAnswerPosition)
        return choices[random.nextInt(choices.size)]
    }

    private fun stopTimer() {
        // Cancels every timer of the question, including a pending rival answer, so no later tick
        // or rival move lands on a finished question.
        timers?.unsubscribe()
        timers = null
        view?.onQuizTimerStop()
    }

    private fun answerQuiz(who: QuizPresenter.Who, quiz: JSON.Quiz, ansPosition: Int, ansTime: Int) {
        Timber.d("answerQuiz, who:%s, ansPosition:%d", who.toString(), ansPosition)
        // The option stored in the result falls back to 0 when the position has no answer.
        val option = quiz.getAnswer(ansPosition)?.option ?: 0
        // A correct answer by either side ends the question for both players: playback and timers
        // stop and input closes before the next question is scheduled.
        if (quiz.correctAnswerPosition == ansPosition) { // Correct answer
            setAnsResult(who, quiz, AnsType.RIGHT, option, ansTime)
            view?.showCorrectAnswer(ansPosition)
            if (QuizPresenter.Who.ME == who) {
                view?.playCorrectSfx()
            }
            videoView?.stopPlayback()
            stopTimer()
            canAnswer = false
            if (QuizPresenter.Who.ME == who) {
                // 自己答對就等2秒
                delayPrepareNextQuiz(2)
            } else {
                // 對手答對等1秒
                delayPrepareNextQuiz(1)
            }
        } else { // wrong answer.
            // A wrong answer leaves the question running. The choice is kept in wrongAns, so a
            // later wrong rival pick avoids it.
            setAnsResult(who, quiz, AnsType.WRONG, option, ansTime)
            setAnsWrong(ansPosition)
            if (QuizPresenter.Who.ME == who) {
                view?.playWrongSfx()
            }
        }
    }

    private fun getMyTotalScore(): Int = myScore

    private fun getRivalTotalScore(): Int = rivalScore

    private fun setAnsResult(who: Who, quiz: JSON.Quiz, type: AnsType, answer: Int, millis: Int) {
        // Guards the arrays against a result arriving after the last question.
        if (quizIndex > quizzes.size - 1) {
            Timber.e("quizIndex is out of array bound!:%d", quizIndex)
            return
        }

        Timber.d(
                "setAnsResult, %s作答 第%d題 quizId:%d type:%s answer:%d 答題時間:%dms",
                who.toString(), quizIndex, quiz.id, type.toString(), answer, millis)

        when (who) {
            Who.ME -> {
                // 答錯之後就不能再重複答題
                if (AnsType.NONE == myAnsResults[quizIndex].type) {
                    myAnsResults[quizIndex].type = type
                    myAnsResults[quizIndex].setAnswer(answer)
                    myAnsResults[quizIndex].setQuizId(quiz.id)
                    myAnsResults[quizIndex].setTimeSpend(millis)

                    val rivalResult = rivalAnsResults[quizIndex]
                    // 答對才把分數算入
                    if (AnsType.RIGHT == type) {
                        // The score depends on the milliseconds spent, through
                        // quiz.calculateScore, and is added only for a correct first answer.
                        myScore += quiz.calculateScore(millis)
                        // 答對的時候如果對手還沒答題，設置對手自動答錯
                        if (AnsType.NONE == rivalResult.type) {
                            // The nested call records a WRONG result, so it adds no score and
                            // recurses no further; its time is the full MAX_QUIZ_MS of 10000.
                            setAnsResult(Who.RIVAL, quiz, AnsType.WRONG, answer, QuizPresenter.MAX_QUIZ_MS)
                        }

                    }

                    updateMyScores()
                }
            }
            Who.RIVAL -> {
                if (AnsType.NONE == rivalAnsResults[quizIndex].type) {
                    rivalAnsResults[quizIndex].type = type
                    rivalAnsResults[quizIndex].setAnswer(answer)
                    rivalAnsResults[quizIndex].setTimeSpend(millis)
                    rivalAnsResults[quizIndex].setQuizId(quiz.id)

                    val myResult = myAnsResults[quizIndex]
                    if (AnsType.RIGHT == type) {
                        rivalScore += quiz.calculateScore(millis)
                        // 答對的時候如果玩家還沒答題，設置玩家自動答錯
                        if (AnsType.NONE == myResult.type) {
                            setAnsResult(Who.ME, quiz, AnsType.WRONG, answer, QuizPresenter.MAX_QUIZ_MS)
                        }
                    }
                    // Scores go to the view on every first result for this side, wrong ones
                    // included.
                    updateRivalScores()
                }
            }
        }
    }

    /**
     * 題目準備好，可以開始答題了
     */
    private fun onReadyToAnswer(quiz: JSON.Quiz) {
        Timber.d("onReadyToAnswer 第%d題 :%s", quizIndex, quiz.title)
        canAnswer = true
        view?.setAnswerButtonVisible(true)
        view?.setRemainTime(MAX_QUIZ_SEC)
        view?.setMediaLoading(false)
        view?.setQuiz(quiz)
        startQuizTimer(quiz, quiz.correctAnswerPosition)
        // startQuizTimer must run first because it creates the timers composite that the rival's
        // timer joins, and the non-null assertion depends on that.
        startRivalThinking(quiz, timers!!)
    }

    @SuppressLint("SetTextI18n")
    private fun prepareNextQuiz() {
        view?.onQuizPreparing()
        canAnswer = false
        wrongAns = -1
        // Incrementing before reading means that the call after index 5 gets null and ends the
        // match.
        quizIndex++
        val quiz = currentQuiz
        if (quiz != null) {
            Timber.d("prepareNextQuiz:%s quizType:%s", quiz.toString(), quiz.type.toString())
            val quizPrepareMessage = "[除錯模式]\n第${quizIndex + 1}題，難度:${quiz.level}\n對手反應時間:${rival.timeCost}ms"
            debugMessage.onNext(quizPrepareMessage)
            // Media questions wait for one prepared event before answering opens; other questions
            // open at once.
            if (MediaType.AV == quiz.type) {
                val media = quiz.media
                if (media != null) {
                    view?.setMediaLoading(true)
                    videoView?.setVisibility(View.VISIBLE)
                    // The subscription is made before playMedia, so the prepared event cannot be
                    // missed.
                    videoPreparedSubject.take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            { onReadyToAnswer(quiz) },
                            { throwable ->
                                view?.setMediaLoading(false)
                                view?.onError(throwable)
                            })
                    playMedia(media.dataSource)
                } else {
                    Timber.e("Quiz.Type = 1, but media is null...")
                    view?.onError(RuntimeException("Quiz.Type = 1, but media is null..."))
                }
            } else {
                onReadyToAnswer(quiz)
            }
        } else {        // no more quiz
            onGameComplete()
        }
    }

    private fun onGameComplete() {
        view?.setGameComplete(getMyTotalScore(), getRivalTotalScore())
        // The result bundles the rival id, both totals and both per-question arrays.
        val result = JSON.QuizResult.from(rival.id, myScore, rivalScore, myAnsResults, rivalAnsResults)

        apiManager.setQuizResult(gid, result)
                .compose(RxUtils.mainAsync<QuizResultResponse>())
                .subscribe(
                        { response ->
                            Timber.d("上傳比賽結果成功")
                            // The first flag is a strict win, so a tie counts as not winning.
                            view?.onResultUploaded(myScore > rivalScore, response.levelUp, response.level)
                        },
                        { throwable ->
                            throwable.printStackTrace()
                            Timber.e(throwable.toString())
                            view?.onError(throwable)
                        })
    }

    private fun startRivalThinking(quiz: JSON.Quiz, compositeSubscription: CompositeSubscription) {
        // The rival answers after its timeCost in milliseconds, or after 1000 ms in the debug
        // loop; the timer joins timers, so a correct player answer or a time-out cancels it.
        compositeSubscription.add(Observable.timer(if (debugG1GQ1Loop) 1000L else rival.timeCost.toLong(), TimeUnit.MILLISECONDS)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val toss = random.nextInt(5)
                    if (toss == 0) {
                        // 五分之一的機率對手答錯
                        answerQuiz(Who.RIVAL, quiz, pickWrongAns(quiz), rival.timeCost)
                    } else {
                        answerQuiz(Who.RIVAL, quiz, quiz.correctAnswerPosition, rival.timeCost)
                    }
                })
    }

    private fun startQuizTimer(quiz: JSON.Quiz, ansIndex: Int) {
        quizStartMillis = System.currentTimeMillis()
        Timber.v("開始計時:%d", quizStartMillis)
        view?.setRemainTimeProgress(1f)
        // Clears the previous question's timers before the new composite is created.
        stopTimer()
        timers = CompositeSubscription()
        timers?.let {
            // 計時用的
            it.add(
                    Observable.interval(33L, TimeUnit.MILLISECONDS)
                            .takeUntil { System.currentTimeMillis() - quizStartMillis > MAX_QUIZ_MS }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                val percentage = 1 - (System.currentTimeMillis() - quizStartMillis).toFloat() / MAX_QUIZ_MS
                                view?.setRemainTimeProgress(percentage)
                            })
            view?.onQuizTimerStart()

            it.add(
                    Observable.interval(1, TimeUnit.SECONDS)
                            .take(MAX_QUIZ_SEC)
                            .map { sec -> MAX_QUIZ_SEC.toLong() - sec - 1 }
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnCompleted {
                                Timber.d("時間到")
                                // Both sides are marked wrong, but this only takes effect for a
                                // side still at NONE.
                                setAnsResult(Who.ME, quiz, AnsType.WRONG, 0, QuizPresenter.MAX_QUIZ_MS)
                                setAnsResult(Who.RIVAL, quiz, AnsType.WRONG, 0, QuizPresenter.MAX_QUIZ_MS)
                                view?.showCorrectAnswer(ansIndex)
                                canAnswer = false
                                stopTimer()
                                delayPrepareNextQuiz(1)
                            }
                            .subscribe { integer -> view?.setRemainTime(integer.toInt()) })
        }
    }

    fun onUserAnswer(ansPosition: Int) {
        if (canAnswer) {
            canAnswer = false
            // The answer time is at least 1000 ms, so a 400 ms tap is recorded as 1000.
            val time = max(1000, (System.currentTimeMillis() - quizStartMillis).toInt())
            currentQuiz?.let {
                answerQuiz(Who.ME, it, ansPosition, time)
            }
        }
    }

    private fun updateRivalScores() {
        view?.updateScores(Who.RIVAL, rivalScore, rivalAnsResults)
    }

    private fun updateMyScores() {
        view?.updateScores(Who.ME, myScore, myAnsResults)
    }

    private fun setAnsWrong(ans: Int) {
        // Kept for pickWrongAns and shown to the view as a wrong choice.
        wrongAns = ans
        view?.showWrong(ans)
    }

    companion object {
        const val TOTAL_QUIZ = 6
        const val MAX_QUIZ_SEC = 10
        /**
         * Ten seconds in milliseconds, used as the answer time for forced wrong results.
         */
        const val MAX_QUIZ_MS = 1000 * MAX_QUIZ_SEC
        const val VIBRATE_MILLISECONDS = 500L
        private const val MAX_RETRY_TIMES = 2

        /**
         * Shared by the rival's toss and by pickWrongAns.
         */
        private val random = SecureRandom()
    }
}
