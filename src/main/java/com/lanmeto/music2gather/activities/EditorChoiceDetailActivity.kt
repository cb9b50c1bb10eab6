/*
 * Lists the products of one editor choice. It reuses SimpleProductListActivity's list and paging
 * and overrides only loadPage. open puts the choice's id and title into the intent. This activity
 * reads them lazily and shows the title once super.onCreate has run. loadPage requests one page of
 * that choice's products, turns on the refresh spinner only for page 1 and turns it off on success
 * or failure. It then passes the total count and the page to the inherited totalItemCount and
 * productAdapter.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.rx.RxUtils

import timber.log.Timber

class EditorChoiceDetailActivity : SimpleProductListActivity() {
    companion object {
        private const val EDITOR_CHOICE_ID = "editor_choice_id"
        private const val TITLE = "title"

        fun open(activity: Activity, editorChoice: JSON.EditorChoice) {
            val intent = Intent(activity, EditorChoiceDetailActivity::class.java)
            intent.putExtra(EDITOR_CHOICE_ID, editorChoice.id)
            intent.putExtra(TITLE, editorChoice.title)
            activity.startActivity(intent)
        }
    }

    /**
     * If the extra is missing, the id is -1, and that value is still sent in the product request.
     */
    private val editorChoiceId: Int by lazy { intent.getIntExtra(EDITOR_CHOICE_ID, -1) }
    private val detailTitle: String? by lazy { intent.getStringExtra(TITLE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = detailTitle
    }

    override fun loadPage(page: Int) {
        // Only the first page turns on the pull-to-refresh spinner. Later pages load without it.
        if (page == 1)
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        apiManager
                .getEditorChoiceProducts(editorChoiceId, page)
                .compose(bindToLifecycle<PaginationItems<JSON.Product>>())
                .compose(RxUtils.mainAsync<PaginationItems<JSON.Product>>())
                .subscribe(
                        { t ->
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                            // totalItemCount is set from the same result before the adapter
                            // receives the page.
                            totalItemCount = t.totalEntries
                            productAdapter.setPaginationItems(t)
                        },
                        { t ->
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                            t.printStackTrace()
                            Timber.e(t.toString())
                            onError(t)
                        })
    }
}
