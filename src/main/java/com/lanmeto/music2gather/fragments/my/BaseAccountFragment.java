/*
 * Shared base for account-list screens. It inflates a common layout that holds a withdraw info
 * panel, a list, a progress bar, a sales sort control and a period filter, gives the list a
 * vertical linear layout, and hides the sort and period controls. Subclasses decide what a
 * withdraw action tap does and how a given page of items is loaded, and ITEMS_PER_PAGE is
 * available to them as a page size.
 */
package com.lanmeto.music2gather.fragments.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.fragments.BaseFragment;
import com.lanmeto.music2gather.ui.SortView;
import com.lanmeto.music2gather.ui.WithdrawInfoView;

public abstract class BaseAccountFragment extends BaseFragment {
    protected static final int ITEMS_PER_PAGE = 10;
    @BindView(R.id.withdraw_info) WithdrawInfoView withdrawInfoView;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.progress) ProgressBar progressBar;
    @BindView(R.id.sort_sales) SortView sortSalesView;
    @BindView(R.id.period) View periodFilterView;
    @BindView(R.id.period_text) TextView periodTextView;

    /**
     * Colors resolved at bind time for subclasses to apply; this class does not use them itself.
     */
    @BindColor(R.color.key_red) int redColor;
    @BindColor(R.color.grey_64) int grayColor;

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payable, container, false);
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each tap on the withdraw panel's action is forwarded to the subclass hook; the emitted
        // Void carries no data.
        withdrawInfoView.didClickAction().subscribe(this::onWithdrawActionClicked);

        sortSalesView.setVisibility(View.GONE);
        periodFilterView.setVisibility(View.GONE);
        return view;
    }

    /**
     * Called once per withdraw action click; the argument has no meaning.
     */
    protected abstract void onWithdrawActionClicked(Void aVoid);

    /**
     * Not called in this class; page numbering and use of ITEMS_PER_PAGE are up to each subclass.
     */
    protected abstract void onLoadNext(int page);
}
