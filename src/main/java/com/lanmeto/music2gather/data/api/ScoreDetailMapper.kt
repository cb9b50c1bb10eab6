/*
 * Returns the ScoreDetail in the score field of a ScoreDetailResponse, as a stateless rx Func1
 * object.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.ScoreDetail
import com.lanmeto.music2gather.data.api.model.ScoreDetailResponse
import rx.functions.Func1

internal object ScoreDetailMapper : Func1<ScoreDetailResponse, ScoreDetail> {

    override fun call(response: ScoreDetailResponse): ScoreDetail {
        return response.score
    }
}
