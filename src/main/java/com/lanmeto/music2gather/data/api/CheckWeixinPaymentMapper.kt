/*
 * Rx Func1 reducing a DepositResponse to its Int points field; the rest of the response is
 * dropped.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.DepositResponse
import rx.functions.Func1

private object CheckWeixinPaymentMapper : Func1<DepositResponse, Int> {
    override fun call(response: DepositResponse): Int {
        return response.points
    }
}
