/*
 * Rx Func1 reducing a GymsResponse to its paginationItems, so subscribers get a PaginationItems
 * page of JSON.Gym instead of the response.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GymsResponse
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import rx.functions.Func1

private object GetGymsMapper : Func1<GymsResponse, PaginationItems<JSON.Gym>> {
    override fun call(response: GymsResponse): PaginationItems<JSON.Gym> {
        return response.paginationItems
    }
}
