/*
 * Reduces a QuizDashboardResponse to its list of arenas, dropping every other field of the
 * response.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.QuizDashboardResponse
import rx.functions.Func1

internal object QuizDashboardMapper : Func1<QuizDashboardResponse, List<JSON.Arena>> {

    override fun call(response: QuizDashboardResponse): List<JSON.Arena> {
        return response.arenas
    }
}
