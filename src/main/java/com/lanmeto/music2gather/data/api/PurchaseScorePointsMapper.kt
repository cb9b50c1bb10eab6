/*
 * Maps a PurchaseResponse to its points Int, matching the other two purchase points mappers field
 * for field.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.PurchaseResponse
import rx.functions.Func1

internal object PurchaseScorePointsMapper : Func1<PurchaseResponse, Int> {

    override fun call(response: PurchaseResponse): Int {
        return response.points
    }
}
