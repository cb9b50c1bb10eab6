/*
 * Unwraps a generic ItemsResponse of QuizAward to its items list, as a stateless rx Func1 for a
 * map step.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.ItemsResponse
import com.lanmeto.music2gather.data.api.model.QuizAward
import rx.functions.Func1

internal object QuizAwardsMapper :
    Func1<ItemsResponse<QuizAward>, List<QuizAward>> {
    override fun call(response: ItemsResponse<QuizAward>): List<QuizAward> {
        return response.items
    }
}
