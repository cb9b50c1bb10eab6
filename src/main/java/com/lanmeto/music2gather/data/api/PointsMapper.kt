/*
 * Maps a GetPointsResponse to its points count as a plain Int.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetPointsResponse
import rx.functions.Func1

internal object PointsMapper : Func1<GetPointsResponse, Int> {
    override fun call(response: GetPointsResponse): Int {
        return response.points
    }
}
