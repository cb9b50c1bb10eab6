/*
 * Runs a head-to-head quiz match screen. onCreate wires the four answer buttons to the
 * QuizPresenter, loads the sound effects and shows the matching status. It then asks the presenter
 * for a quiz and rival, shows the rival's profile, waits three seconds and starts the questions.
 * From then on the presenter drives the screen through the QuizView callbacks: questions, answer
 * colours, the looping timer tick, the six result marks per player and the final result with a
 * close button. Lifecycle events are forwarded to the presenter, and tickVolume ties
 * onResume/onPause to the timer sound so the tick is silent while the screen is paused.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.controller.QuizPresenter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.fragments.ShareContentDialog
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.helper.RemoteLogger
import com.lanmeto.music2gather.helper.loadAvatar
import com.lanmeto.music2gather.helper.loadCover
import com.lanmeto.music2gather.options.AnsType
import com.lanmeto.music2gather.options.MediaType
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.view.QuizView
import com.lanmeto.music2gather.widgets.QuizProgressBar
import com.lanmeto.music2gather.widgets.QuizStatusView

import io.realm.Realm

import java.util.concurrent.TimeUnit

import kotlin.math.min

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

import timber.log.Timber

/**
 * 用 VideoView 來播放
 * 遊戲頁面
 */
class GQ1Activity : CheckLoginActivity(), QuizView {

    companion object {
        private const val GID = "gid"
        private const val RIVAL_ID = "rival_id"
        /**
         * Delay in seconds, used twice: between a found match and the first question, and between
         * the game result and showing the close button.
         */
        private const val DELAYS_TO_SHOW_CLOSE_BUTTON = 3L

        /**
         * rivalId defaults to -1. The rivalId property turns any value of 0 or below into null, so
         * callers that omit it pass null to searchQuizAndRival.
         */
        fun open(activity: Activity, gid: Int, rivalId: Int = -1) {
            val intent = Intent(activity, GQ1Activity::class.java).apply {
                putExtra(GID, gid)
                putExtra(RIVAL_ID, rivalId)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Created in onCreate and released in onDestroy. The sfx fields below hold the sample ids
     * returned by load, and stay 0 until onCreate assigns them.
     */
    private lateinit var soundPool: SoundPool
    private var sfxCorrect: Int = 0
    private var sfxLose: Int = 0
    private var sfxMatch: Int = 0
    private var sfxWon: Int = 0
    private var sfxWrong: Int = 0

    /**
     * Read lazily from the intent, and -1 when the extra is missing. It is handed to the presenter
     * and to product sharing without a check.
     */
    private val gid: Int by lazy { intent.getIntExtra(GID, -1) }
    private val rivalId: Int? by lazy { intent.getIntExtra(RIVAL_ID, -1).let { if (it <= 0) null else it } }
    /**
     * Button order matches the answerIndex sent to the presenter, 0 to 3. setQuiz, showWrong and
     * showCorrectAnswer index this array, so the indexes they receive must stay in 0..3.
     */
    private val ansButtons: Array<TextView> by lazy {
        arrayOf(R.id.optionButton0, R.id.optionButton1, R.id.optionButton2, R.id.optionButton3).map {
            findViewById<TextView>(it)
        }.toTypedArray()
    }
    /**
     * Six marks per player. updateScoresView reads indexes 0..5 of this array and of the results
     * it is given.
     */
    private val myScoreViews: Array<View> by lazy {
        arrayOf(R.id.myScoreView0, R.id.myScoreView1, R.id.myScoreView2, R.id.myScoreView3, R.id.myScoreView4, R.id.myScoreView5).map {
            findViewById<View>(it)
        }.toTypedArray()
    }
    private val rivalScoreViews: Array<View> by lazy {
        arrayOf(R.id.opScoreView0, R.id.opScoreView1, R.id.opScoreView2, R.id.opScoreView3, R.id.opScoreView4, R.id.opScoreView5).map {
            findViewById<View>(it)
        }.toTypedArray()
    }
    /**
     * Created on first use and set to loop, so after onQuizTimerStart it keeps ticking until
     * onQuizTimerStop pauses it.
     */
    private val timerTickSfx: MediaPlayer by lazy {
        MediaPlayer.create(this, R.raw.quiz_timer_tick).apply {
            isLooping = true
        }
    }
    private lateinit var presenter: QuizPresenter

    override fun setMediaLoading(loading: Boolean) {
        if (loading) {
            findViewById<RelativeLayout>(R.id.mediaLoadingView).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.mediaLoadingView).visibility = View.GONE
        }
    }

    /**
     * Resets the screen between questions: it hides the title and answers, shows "--" through the
     * negative time and empties the progress bar.
     */
    override fun onQuizPreparing() {
        // 下一題
        setAnswerButtonVisible(false)
        setRemainTime(-1)
        setRemainTimeProgress(0F)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gq1)
        ActivityHelper.configSystemUIVisibility(this)
        if (prefsHelper.isDebugMode()) {
            findViewById<TextView>(R.id.debugView).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.debugView).visibility = View.INVISIBLE
        }

        // The last flag comes from a debug preference and is also checked in setGameComplete to
        // close the screen on its own.
        presenter = QuizPresenter(gid, userCenter, apiManager, modelRepo, prefsHelper.isDebugQuizKingG1GQ1Loop(), CompositeSubscription())

        // 注意: answerIndex 從 0 開始算
        findViewById<TextView>(R.id.optionButton0).setOnClickListener {
            presenter.onUserAnswer(0)
        }

        findViewById<TextView>(R.id.optionButton1).setOnClickListener {
            presenter.onUserAnswer(1)
        }

        findViewById<TextView>(R.id.optionButton2).setOnClickListener {
            presenter.onUserAnswer(2)
        }

        findViewById<TextView>(R.id.optionButton3).setOnClickListener {
            presenter.onUserAnswer(3)
        }

        // The Realm is opened only to read the current user's avatar and is closed at once. The
        // avatar string is read before close, and no user leaves the avatar view as the layout
        // sets it.
        val realm = Realm.getDefaultInstance()
        val currentUser = userCenter.currentUser(realm)
        if (currentUser != null) {
            findViewById<ImageView>(R.id.myTopAvatarView).loadAvatar(currentUser.avatar)
        }
        realm.close()

        presenter.takeView(this)
        // SoundPool.Builder is used from API 21, and the older constructor on earlier versions.
        // Both allow at most three sounds at the same time.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder().setMaxStreams(3).build()
        } else {
            SoundPool(3, AudioManager.STREAM_MUSIC, 0)
        }
        sfxCorrect = soundPool.load(this, R.raw.quiz_correct, 1)
        sfxLose = soundPool.load(this, R.raw.quiz_lose, 1)
        sfxMatch = soundPool.load(this, R.raw.quiz_match, 1)
        sfxWon = soundPool.load(this, R.raw.quiz_won, 1)
        sfxWrong = soundPool.load(this, R.raw.quiz_wrong, 1)

        // setWaitingMatch is called before the search starts, so the matching state with a hidden
        // close button shows while the rival is looked up.
        setWaitingMatch()

        // doOnNext fills the rival profile as soon as a match arrives. flatMap then swaps the
        // result for a 3-second timer, so the subscriber runs only after that pause. Any error
        // toasts its text and finishes the screen. bindToLifecycle ties the chain to the
        // activity's lifecycle.
        presenter
                .searchQuizAndRival(rivalId)
                .compose(RxUtils.mainAsync())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    with(it.user) {
                        setProfile(QuizPresenter.Who.RIVAL, this.name, this.location, this.level, this.avatar)
                    }
                }
                .flatMap { Observable.timer(DELAYS_TO_SHOW_CLOSE_BUTTON, TimeUnit.SECONDS) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setMatched()
                    // The argument 3 is passed to the presenter as the delay before the first
                    // question is prepared.
                    presenter.delayPrepareNextQuiz(3)
                }, {
                    val message = it.toString()
                    val t = Toast.makeText(this, message, Toast.LENGTH_SHORT)
                    t.show()
                    finish()
                })
    }

    override fun onResume() {
        super.onResume()
        // Restores the tick to full volume, which undoes the muting done in onPause.
        tickVolume = 1F
        timerTickSfx.setVolume(tickVolume, tickVolume)
        // The VideoView is passed to the presenter each time the screen resumes.
        presenter.onActivityResume(this, findViewById<VideoView>(R.id.videoView))
        ActivityHelper.hideStatusBar(this)
    }

    override fun onError(t: Throwable) {
        super.onError(t, true)
    }

    override fun onPause() {
        super.onPause()
        // The tick is muted rather than stopped. Keeping tickVolume at 0 also mutes a timer that
        // starts while the screen is paused.
        tickVolume = 0F
        timerTickSfx.setVolume(tickVolume, tickVolume)
        presenter.onActivityPause()
    }

    override fun onDestroy() {
        // The presenter is stopped first, then both audio players are released, and only then is
        // super called.
        presenter.onActivityDestroy()
        soundPool.release()
        timerTickSfx.release()
        super.onDestroy()
    }

    override fun onLoginConnectionChanged(c: CheckLoginActivity.Change) {
        // 若登出或被踢下線, 直接回到上頁
        if (!c.isLoggedIn) {
            finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ActivityHelper.hideStatusBar(this)
    }

    override fun playCorrectSfx() {
        playSfx(sfxCorrect)
    }

    override fun playWrongSfx() {
        playSfx(sfxWrong)
    }

    /**
     * Shared by onResume, onPause and onQuizTimerStart: 1 while visible, 0 while paused.
     */
    private var tickVolume = 1F

    /**
     * Pausing and rewinding to 0 makes the next start tick from the beginning. Failures are logged
     * both locally and remotely and are not rethrown.
     */
    override fun onQuizTimerStop() {
        Timber.d("onQuizTimerStop")
        try {
            if (timerTickSfx.isPlaying) {
                timerTickSfx.pause()
                timerTickSfx.seekTo(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.toString()
            Timber.e(message)
            RemoteLogger.log("GQ1Activity::onQuizTimerStop", "Failed to pause timerTickSfx, $e")
        }
    }

    override fun onQuizTimerStart() {
        try {
            // The current tickVolume is applied right after start, so a timer started while paused
            // stays silent.
            timerTickSfx.start()
            timerTickSfx.setVolume(tickVolume, tickVolume)
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.toString()
            Timber.e(message)
        }
    }

    override fun debug(message: String) {
        findViewById<TextView>(R.id.debugView).text = message
    }

    /**
     * INVISIBLE is used instead of GONE, so the title and the answer area keep their layout space
     * while hidden.
     */
    override fun setAnswerButtonVisible(visible: Boolean) {
        Timber.d("setAnswerButtonVisible:%s", visible.toString())
        if (visible) {
            findViewById<TextView>(R.id.quizTitleView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.answerContainer).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.quizTitleView).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.answerContainer).visibility = View.INVISIBLE
        }
    }

    /**
     * The profile goes both to the status view and to the top bar of the matching side. The level
     * is formatted with the g0_tmp_2 string.
     */
    override fun setProfile(who: QuizPresenter.Who, name: String, location: String, level: Int, avatar: String) {
        findViewById<QuizStatusView>(R.id.quizStatusView).setProfile(who, name, location, level, avatar)

        if (who == QuizPresenter.Who.ME) {
            findViewById<ImageView>(R.id.myTopAvatarView).loadAvatar(avatar)
            findViewById<TextView>(R.id.topMyNameView).text = name
            findViewById<TextView>(R.id.myRankView).text = String.format(getString(R.string.g0_tmp_2), level)
        } else {
            findViewById<ImageView>(R.id.rivalTopAvatarView).loadAvatar(avatar)
            findViewById<TextView>(R.id.topRivalNameView).text = name
            findViewById<TextView>(R.id.rivalRankView).text = String.format(getString(R.string.g0_tmp_2), level)
        }
    }

    override fun updateScores(who: QuizPresenter.Who, score: Int, ansResults: Array<JSON.AnsResult>) {
        if (who == QuizPresenter.Who.ME) {
            findViewById<TextView>(R.id.myCurrentScoreView).text = score.toString()
            updateScoresView(ansResults, myScoreViews)
        } else {
            findViewById<TextView>(R.id.rivalCurrentScoreView).text = score.toString()
            updateScoresView(ansResults, rivalScoreViews)
        }
    }

    /**
     * Only the colours change here. The next setQuiz turns the button gray again and gives its
     * text its dark colour back.
     */
    override fun showWrong(index: Int) {
        val view = ansButtons[index]
        view.setBackgroundResource(R.drawable.bg_answer_red)
        view.setTextColor(Color.WHITE)
    }

    /**
     * The other buttons are hidden. setQuiz later shows only its first n buttons again, so with
     * fewer than four answers the rest stay hidden.
     */
    override fun showCorrectAnswer(index: Int) {
        // 秀正解的圖, 其餘隱藏
        ansButtons.forEachIndexed { i, button ->
            if (i == index) {
                button.visibility = View.VISIBLE
                button.setBackgroundResource(R.drawable.bg_answer_green)
                button.setTextColor(Color.WHITE)
            } else {
                button.visibility = View.INVISIBLE
            }
        }
    }

    override fun setQuiz(quiz: JSON.Quiz) {
        Timber.d("題目:%s", quiz.toString())
        // The status overlay used during matching is removed once a question arrives.
        findViewById<QuizStatusView>(R.id.quizStatusView).visibility = View.GONE

        findViewById<TextView>(R.id.quizTitleView).text = quiz.title
        setImageVideoContainerVisibility(quiz)

        // A cover is loaded for non-AV quizzes and for AV quizzes whose media is audio. An AV quiz
        // with video media, or with no media, loads no cover here.
        when (quiz.type) {
            MediaType.AV -> {
                // 要判斷 quiz.media?.mediaType 如果沒有影片, 顯示 cover
                if (quiz.media != null) {
                    when (quiz.media!!.mediaType) {
                        MediaType.VIDEO -> {
                        }
                        MediaType.AUDIO -> {
                            findViewById<ImageView>(R.id.imageView).loadCover(quiz.image)
                        }
                        else -> {
                        }
                    }
                }
            }
            else -> {
                findViewById<ImageView>(R.id.imageView).loadCover(quiz.image)
            }
        }

        // Caps the answers at the four buttons. Example: 5 answers fill buttons 0 to 3; 2 answers
        // fill buttons 0 and 1 and leave buttons 2 and 3 untouched.
        val n = min(quiz.answers.size, 4/** 最多 4 個 button */)

        (0 until n).forEach {
            val ans = quiz.answers[it]
            val button = ansButtons[it]
            button.visibility = View.VISIBLE
            // Repaints every button in use back to gray with dark text, which undoes the red or
            // green left by the previous question.
            button.setTextColor(Color.parseColor("#262626"))
            button.setBackgroundResource(R.drawable.bg_answer_gray)
            button.text = ans.answer
        }
    }

    /**
     * The image is hidden first and then shown only for IMAGE quizzes or AV quizzes with audio
     * media. The video view is made visible for any AV quiz that has media.
     */
    private fun setImageVideoContainerVisibility(quiz: JSON.Quiz) {
        findViewById<ImageView>(R.id.imageView).visibility = View.GONE
        if (quiz.type == MediaType.IMAGE) {
            findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
        } else if (quiz.type == MediaType.AV) {

            if (quiz.media != null) {
                when (quiz.media!!.mediaType) {
                    MediaType.AUDIO -> {
                        findViewById<VideoView>(R.id.videoView).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
                    }
                    else -> {
                        findViewById<VideoView>(R.id.videoView).visibility = View.VISIBLE
                    }
                }
            } else {
                Timber.e("Failed to setImageVideoContainerVisibility, quiz.type == MediaType.AV but quiz.media is null")
            }

        }
    }

    /**
     * Expects at least six results. Example: RIGHT, WRONG, then four NONE give a green mark, a red
     * mark and four hidden marks.
     */
    private fun updateScoresView(scores: Array<JSON.AnsResult>, scoreViews: Array<View>) {
        (0..5).forEach {
            val score = scores[it]
            val scoreView = scoreViews[it]

            when (score.type) {
                AnsType.NONE -> {
                    scoreView.visibility = View.INVISIBLE
                }
                AnsType.RIGHT -> {
                    scoreView.visibility = View.VISIBLE
                    scoreView.setBackgroundResource(R.drawable.bg_answer_green)
                }
                AnsType.WRONG -> {
                    scoreView.visibility = View.VISIBLE
                    scoreView.setBackgroundResource(R.drawable.bg_answer_red)
                }
            }
        }
    }

    // 回傳 streamID
    private fun playSfx(sfxId: Int, loop: Boolean = false): Int {
        // A loop count of -1 repeats without end, and 0 plays once. Volume is full on both sides
        // with normal rate and priority 1.
        return if (loop) {
            soundPool.play(sfxId, 1.0F, 1.0F, 1, -1, 1.0F)
        } else {
            soundPool.play(sfxId, 1.0F, 1.0F, 1, 0, 1.0F)
        }
    }

    override fun setWaitingMatch() {
        // The close button stays hidden while matching, so the player cannot leave the status view
        // during the search.
        findViewById<QuizStatusView>(R.id.quizStatusView).setCloseButtonVisible(false)
        findViewById<QuizStatusView>(R.id.quizStatusView).visibility = View.VISIBLE
        findViewById<QuizStatusView>(R.id.quizStatusView).setMatching()
    }

    override fun setMatched() {
        findViewById<QuizStatusView>(R.id.quizStatusView).setMatched()
        playSfx(sfxMatch)
    }

    override fun setRemainTime(sec: Int) {
        // Any negative value, such as the -1 from onQuizPreparing, shows "--" instead of a number.
        if (sec >= 0) {
            findViewById<TextView>(R.id.remainTimeView).text = sec.toString()
        } else {
            findViewById<TextView>(R.id.remainTimeView).text = "--"
        }

    }

    override fun setRemainTimeProgress(progress: Float) {
        findViewById<QuizProgressBar>(R.id.quizProgressBar).setPercent(progress)
    }

    /**
     * A draw plays neither the win nor the lose sound.
     */
    override fun setGameComplete(myScore: Int, rivalScore: Int) {
        findViewById<QuizStatusView>(R.id.quizStatusView).setGameResult(myScore, rivalScore)
        when {
            myScore > rivalScore -> {
                playSfx(sfxWon)
            }
            myScore < rivalScore -> {
                playSfx(sfxLose)
            }
        }
        // The close button appears 3 seconds after the result. In the debug loop mode the screen
        // closes itself at that point instead of waiting for a tap.
        Observable.timer(DELAYS_TO_SHOW_CLOSE_BUTTON, TimeUnit.SECONDS)
                .compose(bindToLifecycle<Long>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    findViewById<QuizStatusView>(R.id.quizStatusView).setCloseButtonVisible(true)
                    if (prefsHelper.isDebugQuizKingG1GQ1Loop()) {
                        finish()
                    }
                }
        // The click listener is set at once, but a tap is only possible after the timer shows the
        // button.
        findViewById<QuizStatusView>(R.id.quizStatusView)
                .findViewById<ImageButton>(R.id.closeButton)
                .setOnClickListener {
                    finish()
                }
    }

    /**
     * The share dialog appears only on a level-up, with the win or the lose message. Results
     * without a level-up show nothing.
     */
    override fun onResultUploaded(isWin: Boolean, levelUp: Boolean, level: Int) {
        if (levelUp) {
            if (isWin) {
                // 升級且獲勝
                showShareWinDialog()

            } else {
                // 升級且失敗
                showShareLoseDialog()

            }
        }
    }

    private fun showShareLoseDialog() {
        val message = getString(R.string.quiz_lose_message)
        showShareDialog(message)
    }

    private fun showShareDialog(message: String) {
        val title = getString(R.string.invite_friends_title)
        with(ShareContentDialog.newInstance(title, message)) {
            // Sharing to the circle shares this game's gid as a GYM product, but only when logged
            // in. Otherwise it shows a login alert the user can cancel.
            share2Circle = {
                if (userCenter.isLoggedIn) {
                    EditFriendsActivity.shareProduct(this@GQ1Activity, ProductType.GYM, gid)
                } else {
                    userCenter.presentCancelableLoginAlert(this@GQ1Activity)
                }
            }

            share2Social = {
                val shareText = this@GQ1Activity.getString(R.string.quiz_king_share_slogan) + this@GQ1Activity.getString(R.string.quiz_king_share_url)
                ActivityHelper.shareText(this@GQ1Activity, shareText)
            }

            // Shown through the framework fragmentManager under the tag "ShareContentDialog".
            this.show(this@GQ1Activity.fragmentManager, "ShareContentDialog")
        }
    }

    private fun showShareWinDialog() {
        val message = getString(R.string.quiz_win_message)
        showShareDialog(message)
    }

    override fun onWarning(message: String) {
        // 顯示在 toast
        val t = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        t.show()
    }

    // 遊戲中停用返回鍵
    override fun onBackPressed() {
    }
}
