/*
 * Shows editor-choice entries in a two-column grid that fetches its pages on demand. onCreate
 * gives the adapter a click callback that opens the detail screen and a load-more callback that
 * passes the requested page number to loadPage. It then loads page 1 itself. Each page that
 * arrives sets the navigation bar's total count and goes to the adapter. Failures are logged and
 * handed to onError.
 */
package com.lanmeto.music2gather.activities

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.PaginationEditorChoiceAdapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.rx.RxUtils
import com.marshalchen.ultimaterecyclerview.grid.GridSpacingItemDecoration

import kotlinx.android.synthetic.main.activity_editor_choice.*

import rx.functions.Action1

import timber.log.Timber

class EditorChoiceActivity : BaseActivity() {
    private lateinit var adapter: PaginationEditorChoiceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_choice)
        val clickCallback = Action1<JSON.EditorChoice> { t -> EditorChoiceDetailActivity.open(this, t) }
        val loadMoreCallback = Action1<Int> { currentPage -> loadPage(currentPage) }
        adapter = PaginationEditorChoiceAdapter(recyclerView, clickCallback, loadMoreCallback)
        // The span count of 2 here must match the 2 given to the spacing decoration, or the
        // spacing is worked out for the wrong number of columns.
        val layoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = layoutManager
        // The 16dp spacing is converted to pixels for the current screen density before the
        // decoration uses it.
        val ob16dp = CommonUtils.dp2Px(this, 16)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, ob16dp, true))
        recyclerView.adapter = adapter
        // Only page 1 is requested here. Later pages come through the adapter's load-more
        // callback.
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        // bindToLifecycle ties the request to the activity's lifecycle, so a result that arrives
        // after the activity ends is not delivered to these callbacks.
        apiManager
                .getEditorChoices(page)
                .compose(bindToLifecycle<PaginationItems<JSON.EditorChoice>>())
                .compose(RxUtils.mainAsync<PaginationItems<JSON.EditorChoice>>())
                .subscribe(
                        { t ->
                            navigationBar.totalCount = t.totalEntries
                            // The whole page result, with its entries and pagination data, goes to
                            // the adapter.
                            adapter.setPaginationItems(t)
                        },
                        { t ->
                            t.printStackTrace()
                            Timber.e(t.toString())
                            onError(t)
                        }
                )
    }
}
