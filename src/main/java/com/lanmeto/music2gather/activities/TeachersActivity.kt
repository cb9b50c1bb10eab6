/*
 * Lists publishers of one TeacherType through apiManager.getPublishers, passing the search box
 * text as the keyword. PaginationUserAdapter asks for more pages through load, and refresh, which
 * overrides the base class hook, starts again at page 1. Each reply stops the refresh indicator,
 * shows the empty view when there are no entries, and hands the page to the adapter. Errors go to
 * onError. A tapped user opens UserContentActivity inside runWithInternetConnection.
 */
package com.lanmeto.music2gather.activities

import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.PaginationUserAdapter
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.options.TeacherType
import com.lanmeto.music2gather.rx.RxUtils

import kotlinx.android.synthetic.main.activity_users.*

/**
 * Popular or new teachers (publishers), as the "type" extra says, searchable by keyword.
 */
class TeachersActivity : AbstractUsersActivity() {

    // If the intent has no "type" extra, the value of NEW is used, so the screen falls back to new
    // teachers. The value is lazy because the intent is only read on first use.
    private val type: TeacherType by lazy { TeacherType.from(intent.getIntExtra("type", TeacherType.NEW.value)) }
    private lateinit var userAdapter: PaginationUserAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportSearch(true)
        setTitle(if (type == TeacherType.POPULAR) R.string.popular_teachers else R.string.new_teachers)

        userAdapter = PaginationUserAdapter(findViewById<RecyclerView>(R.id.recyclerView), {
            runWithInternetConnection {
                // The adapter passes a nullable user, and this handler requires it to be non-null.
                UserContentActivity.openWithUid(this@TeachersActivity, it!!.id)
            }
        }, {
            load(it)
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = userAdapter
    }

    override fun refresh() {
        load(1)
    }

    private fun load(page: Int) {
        // An empty search box lists every teacher of the type.
        val keyword = searchBar.text.takeIf { it.isNotBlank() }
        setEmptyContentVisible(false)
        apiManager.getPublishers(type, keyword, page)
                .compose(bindToLifecycle<PaginationItems<User>>())
                .compose(RxUtils.mainAsync<PaginationItems<User>>())
                .subscribe({ items ->
                    setRefreshing(false)
                    // When totalEntries is 0 the empty view is shown, but the adapter still gets
                    // the empty page, so any old rows are replaced.
                    setEmptyContentVisible(items.totalEntries == 0)
                    // The cast only widens the element type to the nullable one the adapter takes.
                    // Generics are erased, so no element is checked at run time.
                    @Suppress("UNCHECKED_CAST")
                    userAdapter.setPaginationItems(items as PaginationItems<User?>)
                }, { error ->
                    setRefreshing(false)
                    onError(error)
                })
    }
}
