/*
 * Shows a user's quiz statistics. setUser writes the name, the champion, experience and challenge
 * counts and the formatted level. It then passes the win, tie and lose counts to the
 * WinningRateView, which builds its bar after its next layout.
 */
package com.lanmeto.music2gather.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User
import kotlinx.android.synthetic.main.view_user_quiz_info.view.*

class UserQuizInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    init {

        // With attachToRoot set to true, the layout's children are added under this view, which
        // the synthetic view fields used by setUser need.
        LayoutInflater.from(context).inflate(R.layout.view_user_quiz_info, this, true)
    }

    fun setUser(user: User) {

        userNameView.text = user.name

        val quizSummary = user.quizSummary

        championsCountView.text = quizSummary.champions.toString()
        experienceCountView.text = quizSummary.experience.toString()
        challengedCountView.text = quizSummary.challenged.toString()

        levelView.text = String.format(
                context.getString(R.string.g0_tmp_2),
                quizSummary.level)

        winingRateView.setWinningRate(
                quizSummary.win,
                quizSummary.tie,
                quizSummary.lose)
    }
}
