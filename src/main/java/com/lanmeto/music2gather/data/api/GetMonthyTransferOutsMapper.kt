/*
 * Rx Func1 that reduces a MonthyTransferOutResponse to its paginationItems, handing subscribers a
 * PaginationItems page of JSON.MonthyTransferOut and dropping the response wrapper.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.MonthyTransferOutResponse
import com.lanmeto.music2gather.data.api.model.PaginationItems
import rx.functions.Func1

private object GetMonthyTransferOutsMapper :
        Func1<MonthyTransferOutResponse, PaginationItems<JSON.MonthyTransferOut>> {
    override fun call(response: MonthyTransferOutResponse): PaginationItems<JSON.MonthyTransferOut> {
        return response.paginationItems
    }
}
