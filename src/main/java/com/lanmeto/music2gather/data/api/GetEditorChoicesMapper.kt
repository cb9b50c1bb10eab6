/*
 * Rx Func1 that turns a PaginationResponse of JSON.EditorChoice into its paginationItems, handing
 * subscribers the page of editor choices without the response wrapper around it.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PaginationResponse
import rx.functions.Func1

private object GetEditorChoicesMapper :
        Func1<PaginationResponse<JSON.EditorChoice>, PaginationItems<JSON.EditorChoice>> {
    override fun call(response: PaginationResponse<JSON.EditorChoice>): PaginationItems<JSON.EditorChoice> {
        return response.paginationItems
    }
}
