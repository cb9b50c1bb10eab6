/*
 * Returns the points value of a PurchaseResponse, the same field the course and score purchase
 * mappers read.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.PurchaseResponse
import rx.functions.Func1

internal object PurchaseMembershipPointsMapper : Func1<PurchaseResponse, Int> {

    override fun call(response: PurchaseResponse): Int {
        return response.points
    }
}
