/*
 * Lists recommended products for a score and a course, one page per loadPage call. open puts both
 * ids into the intent, and lazy properties read them on first use, with -1 when absent. Each page
 * result sets the total count and passes the items to productAdapter. The first page turns on the
 * swipe-refresh spinner, and both the success and failure callbacks turn it off.
 */
package com.lanmeto.music2gather.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.rx.RxUtils

import kotlin.jvm.JvmStatic

import timber.log.Timber

class RecommendationActivity : SimpleProductListActivity() {
    /**
     * Resolves to -1 if the extra is missing, and that value goes to getRecommendations unchanged.
     */
    private val scoreId: Int by lazy { intent.getIntExtra(SCORE_ID, -1) }
    private val courseId: Int by lazy { intent.getIntExtra(COURSE_ID, -1) }
    companion object {
        private const val SCORE_ID = "score_id"
        private const val COURSE_ID = "course_id"

        @JvmStatic
        fun open(context: Context, scoreId: Int, courseId: Int) {
            val intent = Intent(context, RecommendationActivity::class.java)
            intent.putExtra(SCORE_ID, scoreId)
            intent.putExtra(COURSE_ID, courseId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title: String = getString(R.string.b1_recommended_content)
        setTitle(title)
    }

    override fun loadPage(page: Int) {
        // Only page 1 shows the spinner. Later pages load without it, but either result still sets
        // it to false.
        if (page == 1) {
            (findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
        }
        apiManager.getRecommendations(scoreId, courseId, page)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe({ jsons: PaginationItems<JSON.Product>? ->
                    (findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
                    // totalEntries comes from the response and is set before the page items are
                    // added.
                    setTotalItemCount(jsons!!.totalEntries)
                    productAdapter.setPaginationItems(jsons)
                }, { t: Throwable ->
                    (findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
                    // The failure is logged twice, once as a stack trace and once through Timber,
                    // then passed to onError.
                    t.printStackTrace()
                    Timber.e(t.toString())
                    onError(t)
                })
    }
}
