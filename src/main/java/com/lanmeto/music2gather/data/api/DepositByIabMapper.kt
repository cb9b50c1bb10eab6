/*
 * Rx Func1 that maps a DepositResponse to its Int points field and drops everything else.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.DepositResponse
import rx.functions.Func1

private object DepositByIabMapper : Func1<DepositResponse, Int> {
    override fun call(response: DepositResponse): Int {
        return response.points
    }
}
