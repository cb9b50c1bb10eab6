/*
 * Rx Func1 that unwraps a MonthyPayablesResponse to its paginationItems, so subscribers receive a
 * PaginationItems page of JSON.MonthyPayable entries rather than the response.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.MonthyPayablesResponse
import com.lanmeto.music2gather.data.api.model.PaginationItems
import rx.functions.Func1

private object GetMonthyPayablesMapper :
        Func1<MonthyPayablesResponse, PaginationItems<JSON.MonthyPayable>> {
    override fun call(response: MonthyPayablesResponse): PaginationItems<JSON.MonthyPayable> {
        return response.paginationItems
    }
}
