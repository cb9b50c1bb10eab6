/*
 * Returns the summary field of a PayableSummaryResponse as a PayableSummary; it keeps no state, so
 * the one shared object serves every call.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.PayableSummary
import com.lanmeto.music2gather.data.api.model.PayableSummaryResponse
import rx.functions.Func1

internal object PayableSummaryMapper : Func1<PayableSummaryResponse, PayableSummary> {
    override fun call(response: PayableSummaryResponse): PayableSummary {
        return response.summary
    }
}
