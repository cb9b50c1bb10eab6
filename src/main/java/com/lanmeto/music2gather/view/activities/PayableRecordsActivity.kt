/*
 * Shows the monthly payable records inside the shared withdraw screen and lets the user send a
 * paid notice. onCreate fills the header view from the "summary" intent extra, attaches the paging
 * adapter with a sticky-header decoration, then loads page 1 behind a progress dialog. The adapter
 * calls onLoadNext with later page numbers, and every page's result goes to setPaginationItems.
 */
package com.lanmeto.music2gather.view.activities

import android.os.Bundle
import android.support.v7.app.AlertDialog
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.MonthyPayableAdapter
import com.lanmeto.music2gather.data.api.model.PayableSummary
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import rx.functions.Action1

class PayableRecordsActivity : WithdrawActivity() {

    /**
     * Assigned in onCreate before any request starts, which is what the !! in the subscribers
     * relies on.
     */
    private var payableAdapter: MonthyPayableAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        navigationBar.setTitle(R.string.payable_records)

        // The adapter calls this with the page number it needs next; page 1 is fetched by refresh
        // instead.
        payableAdapter = MonthyPayableAdapter(recyclerView, Action1 { page ->
            onLoadNext(page)
        })

        recyclerView.adapter = payableAdapter

        // The launching intent must carry a "summary" extra, because setSummary takes a non-null
        // PayableSummary and a missing extra fails on that call.
        val summary = intent.getParcelableExtra<PayableSummary>("summary")
        setSummary(summary)

        withdrawInfoView.setTitle(getString(R.string.payable_amount_colon))
        withdrawInfoView.setCoinIcon(false)
        withdrawInfoView.setButtonText(R.string.notice_payable_ok)

        val headersDecor = StickyHeaderDecoration(payableAdapter)
        recyclerView.addItemDecoration(headersDecor, 0)

        // Must stay after the adapter assignment, since its subscriber writes into payableAdapter.
        refresh()

    }

    override fun onWithdrawActionClicked(aVoid: Void?) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.alert_issue_paid_request)
        // Dismissing first leaves only the progress dialog shown by issuePaidRequest on screen.
        builder.setPositiveButton(R.string.action_confirm) { dialog, which ->
            dialog.dismiss()
            issuePaidRequest()
        }
        builder.setNegativeButton(R.string.action_cancel) { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }

    override fun onLoadNext(page: Int) {
        apiManager.getMonthyPayables(page)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(Action1 { payableAdapter!!.setPaginationItems(it) }, Action1 { onError(it) })
    }

    private fun refresh() {
        val dialog = M2GProgressDialog.show(this)
        apiManager.getMonthyPayables(1)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext { dialog.dismiss() }
                .doOnError { dialog.dismiss() }
                .subscribe(Action1 { payableAdapter!!.setPaginationItems(it) }, Action1 { onError(it) })
    }

    private fun issuePaidRequest() {
        val dialog = M2GProgressDialog.show(this)
        apiManager.sendPaidNotice()
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext { dialog.dismiss() }
                .doOnError { dialog.dismiss() }
                .subscribe(Action1 { QuickToast.showSuccess(R.string.submit_paid_request_ok) }, Action1 { onError(it) })
    }

    private fun setSummary(summary: PayableSummary) {
        withdrawInfoView.setCurrency(summary.currencyCode)
        withdrawInfoView.setSummary(summary.summary)
        withdrawInfoView.setDuration(summary.start, summary.end)
    }
}
