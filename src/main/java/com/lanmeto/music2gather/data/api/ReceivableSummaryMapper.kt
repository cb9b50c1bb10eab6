/*
 * Returns the summary of a ReceivableSummaryResponse, mirroring PayableSummaryMapper on the
 * receivable side, as a stateless rx Func1.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.ReceivableSummary
import com.lanmeto.music2gather.data.api.model.ReceivableSummaryResponse
import rx.functions.Func1

internal object ReceivableSummaryMapper : Func1<ReceivableSummaryResponse, ReceivableSummary> {

    override fun call(response: ReceivableSummaryResponse): ReceivableSummary {
        return response.summary
    }
}
