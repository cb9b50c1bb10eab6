/*
 * Shows receivable credit on BaseAccountFragment: a header with points and a date range, a paged
 * list of receivables, and a visible sales sort view. onResume fetches the summary and page one.
 * The adapter requests later pages through onLoadNext. The stored summary is passed to
 * ReceivableRecordActivity when the header button is clicked.
 */
package com.lanmeto.music2gather.fragments.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.ReceivableAdapter;
import com.lanmeto.music2gather.data.api.model.ReceivableSummary;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.view.activities.ReceivableRecordActivity;

public class  ReceivableFragment extends BaseAccountFragment {

    /**
     * Null until the first summary loads, so an earlier click passes a null extra.
     */
    private ReceivableSummary summary;
    private ReceivableAdapter receivableAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        receivableAdapter = new ReceivableAdapter(recyclerView, this::onLoadNext);
        recyclerView.setAdapter(receivableAdapter);

        withdrawInfoView.setTitle(getString(R.string.receivable_credit_colon));
        withdrawInfoView.setCoinIcon(true);
        withdrawInfoView.setSummaryTextColor(grayColor);
        withdrawInfoView.setButtonText(R.string.receivable);

        sortSalesView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the record screen reloads both the header and
        // the list.
        getSummary();
        refreshReceivables();
    }

    @Override
    protected void onWithdrawActionClicked(Void v) {
        Intent intent = new Intent(getContext(), ReceivableRecordActivity.class);
        intent.putExtra("summary", summary);
        startActivity(intent);
    }

    @Override
    protected void onLoadNext(int pageNumber) {
        getApiManager()
                .getReceivables(pageNumber)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(receivableAdapter::setPaginationItems, this::onError);
    }

    private void refreshReceivables() {
        // The progress bar is hidden on either outcome of the first-page request.
        progressBar.setVisibility(View.VISIBLE);
        getApiManager().getReceivables( 1).compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(recordPagination -> progressBar.setVisibility(View.INVISIBLE))
                .doOnError(e -> progressBar.setVisibility(View.INVISIBLE))
                .subscribe(receivableAdapter::setPaginationItems, this::onError);
    }

    private void getSummary() {
        withdrawInfoView.setLoading(true);
        getApiManager().getReceivableSummary()
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(receivableSummary -> withdrawInfoView.setLoading(false))
                .doOnError(e -> withdrawInfoView.setLoading(false))
                .subscribe(this::setSummary, this::onError);
    }

    /**
     * Sets only points and the date range; no currency is applied here, unlike the payable
     * summary.
     */
    private void setSummary(ReceivableSummary receivableSummary) {
        this.summary = receivableSummary;
        withdrawInfoView.setSummary(receivableSummary.points);
        withdrawInfoView.setDuration(receivableSummary.since, receivableSummary.until);
    }
}
