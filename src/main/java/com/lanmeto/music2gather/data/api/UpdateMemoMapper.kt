/*
 * RxJava 1 Func1 that unwraps a memo response to the Memo object in its memo field.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.MemoResponse

import rx.functions.Func1

internal object UpdateMemoMapper : Func1<MemoResponse, JSON.Memo> {
    override fun call(response: MemoResponse): JSON.Memo {
        return response.memo
    }
}
