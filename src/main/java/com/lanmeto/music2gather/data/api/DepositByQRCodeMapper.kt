/*
 * Rx Func1 reducing a DepositResponse to its Int points value; no other field is read.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.DepositResponse
import rx.functions.Func1

private object DepositByQRCodeMapper : Func1<DepositResponse, Int> {
    override fun call(response: DepositResponse): Int {
        return response.points
    }
}
