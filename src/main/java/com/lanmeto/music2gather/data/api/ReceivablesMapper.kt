/*
 * Unwraps a ReceivablesResponse to its receivables page; unlike the generic paging mappers it
 * reads a field named receivables, not paginationItems.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.ReceivablesResponse
import rx.functions.Func1

internal object ReceivablesMapper : Func1<ReceivablesResponse, PaginationItems<JSON.Receivable>> {

    override fun call(response: ReceivablesResponse): PaginationItems<JSON.Receivable> {
        return response.receivables
    }
}
