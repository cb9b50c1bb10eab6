/*
 * Rx Func1 reducing a MemoResponse to the single JSON.Memo in its memo field.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.MemoResponse
import rx.functions.Func1

private object GetMemoMapper : Func1<MemoResponse, JSON.Memo> {
    override fun call(response: MemoResponse): JSON.Memo {
        return response.memo
    }
}
