/*
 * Shows a paginated grid of in-shop entries backed by `InShopListViewModel`. The adapter asks the
 * view model for a page number. The view model publishes the resulting `PaginationItems` through
 * LiveData, and the observer hands them back to the adapter. Tapping an entry opens `NU1Activity`
 * with its id, and the first page is requested once in `onCreate`.
 */
package com.lanmeto.music2gather.view.activities

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.BaseActivity
import com.lanmeto.music2gather.activities.NU1Activity
import com.lanmeto.music2gather.adpater.PaginationInShopAdapter
import com.lanmeto.music2gather.data.api.model.InShop
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.viewmodels.InShopListViewModel
import com.marshalchen.ultimaterecyclerview.grid.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_in_shop_list.*
import rx.functions.Action1

class InShopListActivity : BaseActivity() {

    private lateinit var adapter: PaginationInShopAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_shop_list)
        val viewModel = ViewModelProviders.of(this).get(InShopListViewModel::class.java)
        // The first callback handles item taps and the second requests a page; both use `!!`, so a
        // null item or page throws.
        adapter = PaginationInShopAdapter(recyclerView,
                Action1 { NU1Activity.open(this, it!!.id) },
                Action1 { page -> viewModel.load(page!!) })

        // The same span count drives both the layout manager and the spacing decoration, so the
        // gaps line up with the columns; 16 dp is converted to pixels first.
        val gridSpans = resources.getInteger(R.integer.inshop_spans)
        val layoutManager = GridLayoutManager(this, gridSpans)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        val spacing = CommonUtils.dp2Px(this, 16)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(gridSpans, spacing, true))

        // Null emissions are skipped. The list is cast to a nullable element type because the
        // adapter's setter takes `PaginationItems<InShop?>`.
        viewModel.paginationLiveData.observe(this, Observer<PaginationItems<InShop>> { items -> items?.let { adapter.setPaginationItems(it as PaginationItems<InShop?>) } })
        viewModel.error.observe(this, Observer { it?.let { onError(it) } })
        // Pages are numbered from 1 here, matching the first request the adapter's page callback
        // starts after.
        viewModel.load(1)
    }
}
