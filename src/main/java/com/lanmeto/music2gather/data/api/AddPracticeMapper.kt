/*
 * Rx Func1 that unwraps an AddPracticeResponse into its practiceSummary, so subscribers get a
 * JSON.PracticeSummary instead of the whole response.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.AddPracticeResponse
import com.lanmeto.music2gather.data.api.model.JSON
import rx.functions.Func1

private object AddPracticeMapper : Func1<AddPracticeResponse, JSON.PracticeSummary> {
    override fun call(response: AddPracticeResponse): JSON.PracticeSummary {
        return response.practiceSummary
    }
}
