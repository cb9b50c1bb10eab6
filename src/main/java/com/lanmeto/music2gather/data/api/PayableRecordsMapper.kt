/*
 * Unwraps a PayablesResponse to its paginationPayables page of payable records, as a stateless rx
 * Func1 that holds no data between calls.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PayablesResponse
import rx.functions.Func1

internal object PayableRecordsMapper : Func1<PayablesResponse, PaginationItems<JSON.Payable>> {

    override fun call(response: PayablesResponse): PaginationItems<JSON.Payable> {
        return response.paginationPayables
    }
}
