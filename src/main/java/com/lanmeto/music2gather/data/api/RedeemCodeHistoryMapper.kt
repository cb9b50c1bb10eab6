/*
 * Extracts the list of Record entries held in the records field of a RedeemCodeHistoryResponse, as
 * a stateless rx Func1.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.RedeemCodeHistoryResponse
import rx.functions.Func1

internal object RedeemCodeHistoryMapper : Func1<RedeemCodeHistoryResponse, List<RedeemCodeHistoryResponse.Record>> {
    override fun call(response: RedeemCodeHistoryResponse): List<RedeemCodeHistoryResponse.Record> {
        return response.records
    }
}
