/*
 * Rx Func1 that unwraps a CourseDetailResponse to the CourseDetail in its course field and drops
 * the surrounding response wrapper.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.CourseDetail
import com.lanmeto.music2gather.data.api.model.CourseDetailResponse
import rx.functions.Func1

private object GetCourseDetailMapper : Func1<CourseDetailResponse, CourseDetail> {
    override fun call(response: CourseDetailResponse): CourseDetail {
        return response.course
    }
}
