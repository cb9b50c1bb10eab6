package com.lanmeto.music2gather.activities

import android.net.Uri
import android.os.Bundle

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.ScoreDetail
import com.lanmeto.music2gather.helper.loadCover
import com.lanmeto.music2gather.rx.RxUtils

import kotlinx.android.synthetic.main.activity_l1.*

/**
 * A score's detail, opened by the deep links m2g://scores/{score_id}/detail and
 * m2g://scores/{score_id}/courses. The courses link goes straight on to the score's course list.
 */
class L1Activity : BaseActivity() {

    /**
     * A deep link carries the id as a string extra; outside a deep link it is an Int extra.
     */
    private val scoreId: Int by lazy {
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            intent.extras?.getString("score_id")?.toIntOrNull() ?: 0
        } else {
            intent.getIntExtra("score_id", 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val link = intent.getStringExtra("deep_link_uri") ?: intent.dataString
        if (link != null && Uri.parse(link).lastPathSegment == "courses") {
            CourseBundlesActivity.open(this, scoreId)
            finish()
            return
        }

        setContentView(R.layout.activity_l1)
        coursesButton.setOnClickListener { CourseBundlesActivity.open(this, scoreId) }

        apiManager.getScoreDetail(scoreId.toLong())
                .compose(bindToLifecycle<ScoreDetail>())
                .compose(RxUtils.mainAsync<ScoreDetail>())
                .subscribe({ setScore(it) }, { onError(it, true) })
    }

    private fun setScore(score: ScoreDetail) {
        navigationBar.setTitle(score.title)
        coverView.loadCover(score.cover)
        titleView.text = score.title
        publisherView.text = score.publisher.name
        publisherView.setOnClickListener { UserContentActivity.openWithUid(this, score.publisher.uid) }
        descriptionView.text = score.description
        coursesButton.text = getString(R.string.format_view_courses, score.courses)
    }
}
