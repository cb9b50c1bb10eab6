/*
 * Shows monthly transfer-out records inside the shared withdraw screen and lets the user ask to
 * transfer out available credits. onCreate attaches the paging adapter with sticky headers and
 * fills the header view from the "summary" intent extra, but the first page is loaded by refresh
 * from the connection callback. The adapter asks onLoadNext for later pages, and every result goes
 * to setPaginationItems. The header button asks for confirmation before sendTransferOutRequest
 * posts the request.
 */
package com.lanmeto.music2gather.view.activities

import android.os.Bundle
import android.support.v7.app.AlertDialog
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.MonthyTransferOutAdapter
import com.lanmeto.music2gather.data.api.model.ReceivableSummary
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import rx.functions.Action1

class ReceivableRecordActivity : WithdrawActivity() {

    /**
     * Set in onCreate; refresh and onLoadNext both write into it, so neither may run before that
     * assignment.
     */
    private lateinit var monthyTransferOutAdapter: MonthyTransferOutAdapter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        navigationBar.setTitle(R.string.claim_record)

        // The adapter calls this with the page number it needs next; page 1 comes from refresh.
        monthyTransferOutAdapter = MonthyTransferOutAdapter(recyclerView, Action1 { page ->
            onLoadNext(page)
        })

        recyclerView.adapter = monthyTransferOutAdapter

        val headersDecor = StickyHeaderDecoration(monthyTransferOutAdapter)
        // Index 0 puts the sticky headers first among the list's decorations.
        recyclerView.addItemDecoration(headersDecor, 0)

        withdrawInfoView.setCoinIcon(true)
        withdrawInfoView.setButtonText(getString(R.string.transfer_out))
        withdrawInfoView.setSummaryTextColor(grayColor)
        withdrawInfoView.setTitle(getString(R.string.credits_available_to_transfer_out))

        // The launching intent must carry a "summary" extra, because setSummary takes a non-null
        // ReceivableSummary and a missing extra fails on that call.
        val summary = intent.getParcelableExtra<ReceivableSummary>("summary")
        setSummary(summary)

    }

    override fun onInternetConnectionChanged(hasConnection: Boolean) {
        super.onInternetConnectionChanged(hasConnection)
        // onCreate never calls refresh(), so the list's first load waits for this callback. Every
        // later change to connected shows the progress dialog again and reloads from page 1.
        if (hasConnection) {
            refresh()
        }
    }

    override fun onWithdrawActionClicked(aVoid: Void?) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.alert_sumit_transfer_out_request)
        builder.setPositiveButton(R.string.action_confirm) { dialog, which ->
            dialog.dismiss()
            // Dismissing first leaves only the progress dialog shown by sendTransferOutRequest on
            // screen.
            sendTransferOutRequest()
        }
        builder.setNegativeButton(R.string.action_cancel) { dialog, which -> dialog.dismiss() }
        builder.show()
    }

    override fun onLoadNext(page: Int) {
        apiManager.getMonthyTransferOuts(page)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(Action1 { monthyTransferOutAdapter.setPaginationItems(it) }, Action1 { onError(it) })
    }

    private fun refresh() {
        val dialog = M2GProgressDialog.show(this)
        apiManager.getMonthyTransferOuts(1)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext { dialog.dismiss() }
                .doOnError { dialog.dismiss() }
                .subscribe(Action1 { monthyTransferOutAdapter.setPaginationItems(it) }, Action1 { onError(it) })
    }

    private fun sendTransferOutRequest() {
        val dialog = M2GProgressDialog.show(this)
        apiManager.sendTransferOutRequest()
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext { dialog.dismiss() }
                .doOnError { dialog.dismiss() }
                .subscribe(Action1 { QuickToast.showSuccess(R.string.transfer_out_request_ok) }, Action1 { onError(it) })
    }

    private fun setSummary(summary: ReceivableSummary) {
        // The summary is taken from points; this screen sets no currency, unlike the payable
        // screen.
        withdrawInfoView.setSummary(summary.points)
        withdrawInfoView.setDuration(summary.since, summary.until)
    }
}
