/*
 * Lists a user's quiz history page by page and lets the user open or replay an entry. The uid
 * comes from the arguments written by newInstance. Page 1 is loaded whenever connectivity reports
 * connected and on pull-to-refresh. Later pages are requested by the adapter through its page
 * callback. Each load shows the refresh spinner, and success or error clears it.
 */
package com.lanmeto.music2gather.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.G1Activity
import com.lanmeto.music2gather.activities.GQ1Activity
import com.lanmeto.music2gather.adpater.GL1Adapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.rx.RxUtils
import kotlinx.android.synthetic.main.fragment_gl1.*
import rx.functions.Action1

class GL1Fragment : BaseFragment() {
    /**
     * Is -1 only when there are no arguments; Bundle.getInt returns 0 for a missing key.
     */
    private val uid by lazy { arguments?.getInt(KEY_UID) ?: -1 }
    private lateinit var adapter: GL1Adapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gl1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter receives three callbacks in order: open a quiz, load a given page, replay a
        // quiz for this uid.
        adapter = GL1Adapter(recyclerView, Action1 { onItemClick(it) }, Action1 { loadPage(it) }, ::onPlayItemClick)
        recyclerView.adapter = adapter

        swipeRefreshLayout.setOnRefreshListener { loadPage(1) }
    }

    /**
     * Because connectivity is observed again on every resume, page 1 reloads each time the
     * fragment resumes while online.
     */
    override fun onInternetConnectionChanged(hasConnection: Boolean) {
        super.onInternetConnectionChanged(hasConnection)
        if (hasConnection) {
            loadPage(1)
        }
    }

    private fun onItemClick(item: JSON.QuizHistoryItem) {
        activity?.let {
            G1Activity.open(it, item.gid)
        }
    }

    private fun onPlayItemClick(item: JSON.QuizHistoryItem) {
        activity?.let {
            GQ1Activity.open(it, item.gid, uid)
        }
    }

    /**
     * The spinner is cleared on both the success and error paths, so a failed load never leaves it
     * spinning.
     */
    private fun loadPage(page: Int) {
        swipeRefreshLayout.isRefreshing = true
        apiManager.getQuizHistory(uid, page)
                .compose(bindToLifecycle<PaginationItems<JSON.QuizHistoryItem>>())
                .compose(RxUtils.mainAsync())
                .subscribe({ items ->
                    swipeRefreshLayout.isRefreshing = false
                    // The whole pagination result, including its page data, is handed to the
                    // adapter.
                    adapter.setPaginationItems(items)
                }) { error ->
                    swipeRefreshLayout.isRefreshing = false
                    onError(error)
                }
    }

    companion object {
        private const val KEY_UID = "uid"

        @JvmStatic
        fun newInstance(uid: Int): GL1Fragment {
            val fragment = GL1Fragment()
            val args = Bundle()
            args.putInt(KEY_UID, uid)
            fragment.arguments = args
            return fragment
        }
    }
}
