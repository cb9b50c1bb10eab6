/*
 * Shows payable earnings on BaseAccountFragment: a summary header in withdrawInfoView and a paged
 * list of records limited by a period. onResume reloads the summary and the first page. Picking a
 * period in FilterPicker stores it in payablePeriod and reloads page one. The adapter asks for
 * later pages through onLoadNext, which uses the same stored period. The summary from the server
 * is kept and passed to PayableRecordsActivity when the header button is clicked.
 */
package com.lanmeto.music2gather.fragments.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.PayableAdapter;
import com.lanmeto.music2gather.data.api.model.PayableSummary;
import com.lanmeto.music2gather.data.store.FilterItem;
import com.lanmeto.music2gather.fragments.FilterPicker;
import com.lanmeto.music2gather.options.PayablePeriod;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.view.activities.PayableRecordsActivity;

import rx.android.schedulers.AndroidSchedulers;

public class PayableFragment extends BaseAccountFragment {

    /**
     * Shared by refresh and onLoadNext so later pages use the same period as page one; starts as
     * ALL.
     */
    private PayablePeriod payablePeriod = PayablePeriod.ALL;
    /**
     * Stays null until the first summary response arrives, so opening the records screen before
     * then puts a null extra.
     */
    private PayableSummary summary;
    private PayableAdapter payableAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter gets onLoadNext as its page callback, which is how pages after the first are
        // requested.
        payableAdapter = new PayableAdapter(recyclerView, this::onLoadNext);
        recyclerView.setAdapter(payableAdapter);

        withdrawInfoView.setCoinIcon(false);

        periodFilterView.setVisibility(View.VISIBLE);

        withdrawInfoView.setButtonText(getString(R.string.payable_records));
        withdrawInfoView.setTitle(getString(R.string.payable_amount_colon));

        FilterItem.resetPayablePeriods(getContext());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so returning from the records screen shows current
        // data.
        getSummary();
        refresh();
    }

    @OnClick(R.id.period)
    void onPeriod() {
        // The picker opens with the current period's id preselected.
        FilterPicker picker = FilterPicker.newInstance("payable_period", payablePeriod.getId());
        picker.selectionChanges()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    // A null selection is treated as index 0 before it is converted to a period.
                    int index = i == null ? 0 : i;
                    payablePeriod = PayablePeriod.Companion.from(index);
                    refresh();
                }, RxUtils.silentError());

        picker.show(getFragmentManager(), FilterPicker.class.getSimpleName());
    }

    @Override
    protected void onLoadNext(int pageNumber) {
        getApiManager().getPayableRecords(payablePeriod, pageNumber)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(payableAdapter::setPaginationItems, RxUtils.silentError());
    }

    private void getSummary() {
        // The loading state is set before the request and cleared in both doOnNext and doOnError.
        withdrawInfoView.setLoading(true);
        getApiManager().getPayableSummary()
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(o -> withdrawInfoView.setLoading(false))
                .doOnError(e -> withdrawInfoView.setLoading(false))
                .subscribe(this::setSummary, this::onError);
    }

    private void refresh() {
        // The label is updated before the request, so it shows the new period even if loading
        // fails.
        periodTextView.setText(getString(payablePeriod.getResId()));
        progressBar.setVisibility(View.VISIBLE);
        // Always asks for page 1, the first page in the numbering that onLoadNext continues.
        getApiManager().getPayableRecords(payablePeriod, 1).compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(recordPagination -> progressBar.setVisibility(View.INVISIBLE))
                .doOnError(e -> progressBar.setVisibility(View.INVISIBLE))
                .subscribe(payableAdapter::setPaginationItems, this::onError);
    }

    private void setSummary(PayableSummary payableSummary) {
        this.summary = payableSummary;
        withdrawInfoView.setCurrency(payableSummary.currencyCode);
        withdrawInfoView.setSummary(payableSummary.summary);
        withdrawInfoView.setDuration(payableSummary.start, payableSummary.end);
    }

    @Override
    protected void onWithdrawActionClicked(Void v) {
        Intent intent = new Intent(getContext(), PayableRecordsActivity.class);
        intent.putExtra("summary", summary);
        startActivity(intent);
    }
}
