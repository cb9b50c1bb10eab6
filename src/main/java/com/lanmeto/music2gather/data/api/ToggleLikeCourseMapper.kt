/*
 * RxJava 1 Func1 that pulls the like result out of a like-toggle response, returning its like
 * field unchanged.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.LikeResponse

import rx.functions.Func1

internal object ToggleLikeCourseMapper : Func1<LikeResponse, JSON.LikeResult> {
    override fun call(response: LikeResponse): JSON.LikeResult {
        return response.like
    }
}
