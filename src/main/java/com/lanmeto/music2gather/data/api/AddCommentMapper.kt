/*
 * Rx Func1 mapping an AddCommentResponse to its Int comments field and dropping the rest of the
 * response.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.AddCommentResponse
import rx.functions.Func1

private object AddCommentMapper : Func1<AddCommentResponse, Int> {
    override fun call(response: AddCommentResponse): Int {
        return response.comments
    }
}
