/*
 * Rx Func1 that unwraps a GetMeasureResponse to the Measure held in its measure field and discards
 * the wrapper.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetMeasureResponse
import com.lanmeto.music2gather.data.api.model.Measure
import rx.functions.Func1

private object GetMeasureMetaMapper : Func1<GetMeasureResponse, Measure> {
    override fun call(response: GetMeasureResponse): Measure {
        return response.measure
    }
}
