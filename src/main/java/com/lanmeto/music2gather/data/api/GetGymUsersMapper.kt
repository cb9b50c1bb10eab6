/*
 * Rx Func1 that takes the paginationItems from a GymUsersResponse, which is its own response type
 * and not a PaginationResponse, yielding a page of JSON.QuizGymUser.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GymUsersResponse
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import rx.functions.Func1

private object GetGymUsersMapper : Func1<GymUsersResponse, PaginationItems<JSON.QuizGymUser>> {
    override fun call(response: GymUsersResponse): PaginationItems<JSON.QuizGymUser> {
        return response.paginationItems
    }
}
