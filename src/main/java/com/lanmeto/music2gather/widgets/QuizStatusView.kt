/*
 * Header panel for a two-player quiz that shows both profiles and moves through the matching,
 * matched and result states. setMatching hides the VS text, final scores and winner marks and
 * shows the connection bar. setMatched shows VS and hides the bar. setGameResult shows both scores
 * and then either one winner mark or the draw text. Each state changes only some views, so what is
 * shown depends on the order of calls. Winner marks are cleared only by setMatching and by the
 * draw branch.
 */
package com.lanmeto.music2gather.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.controller.QuizPresenter
import com.lanmeto.music2gather.helper.loadAvatar
import kotlinx.android.synthetic.main.view_quiz_status.view.*

class QuizStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle:Int = 0)
    :ConstraintLayout(context, attrs, defStyle){

    init {
        LayoutInflater.from(context).inflate(R.layout.view_quiz_status, this, true);
    }

    fun setMatching() {
        vsView.visibility = View.INVISIBLE
        myFinalScoreView.visibility = View.INVISIBLE
        rivalFinalScoreView.visibility = View.INVISIBLE
        statusConnectionBar.visibility = View.VISIBLE

        myWinner.visibility = View.INVISIBLE
        rivalWinner.visibility = View.INVISIBLE
        statusFooterView.setText(R.string.g0_tmp_22)
    }

    fun setMatched() {
        vsView.visibility = View.VISIBLE
        // Writes the literal text because the draw branch of setGameResult may have replaced it
        // with the draw string.
        vsView.text = "VS"
        statusConnectionBar.visibility = View.INVISIBLE
        statusFooterView.setText(R.string.g0_tmp_23)
    }

    fun setProfile(who: QuizPresenter.Who, name : String, location:String, level:Int, avatar: String) {
        // Any value of Who other than ME fills the rival views.
        if(who == QuizPresenter.Who.ME) {
            myAvatarView.loadAvatar(avatar)
            myNameView.text = name
            // Both players' levels go into the same format string resource.
            myRankView.text = String.format(context.getString(R.string.g0_tmp_2), level)
            myLocationView.text = location
        } else {
            rivalAvatarView.loadAvatar(avatar)
            statusRivalNameView.text = name
            statusRivalRankView.text = String.format(context.getString(R.string.g0_tmp_2), level)
            statusRivalLocationView.text = location
        }
    }

    fun setGameResult(myScore: Int, rivalScore: Int) {

        vsView.visibility = View.INVISIBLE
        statusFooterView.setText(R.string.quiz_game_result)
        myFinalScoreView.text = myScore.toString()
        myFinalScoreView.visibility = View.VISIBLE

        rivalFinalScoreView.text = rivalScore.toString()
        rivalFinalScoreView.visibility = View.VISIBLE

        // Makes the whole panel visible even if it was hidden earlier.
        visibility = View.VISIBLE

        // Example: 3 against 5 shows only the rival mark; 4 against 4 takes the draw branch and
        // reuses vsView for the draw text.
        if(myScore > rivalScore) {
            myWinner.visibility = View.VISIBLE
        }else if(myScore < rivalScore){
            rivalWinner.visibility = View.VISIBLE
        }else {
            // draw
            myWinner.visibility = View.INVISIBLE
            rivalWinner.visibility = View.INVISIBLE
            vsView.visibility = View.VISIBLE
            vsView.setText(R.string.quiz_draw)
        }

    }

    fun setCloseButtonVisible(visible:Boolean) {
        // INVISIBLE keeps the button's space in the layout when hidden.
        if(visible)
            closeButton.visibility = View.VISIBLE
        else
            closeButton.visibility = View.INVISIBLE
    }
}
