/*
 * Rx Func1 that reads the Int comments field from an AddCommentResponse, the same response type
 * the add-comment mapping uses.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.AddCommentResponse
import rx.functions.Func1

private object DeleteCommentMapper : Func1<AddCommentResponse, Int> {
    override fun call(response: AddCommentResponse): Int {
        return response.comments
    }
}
