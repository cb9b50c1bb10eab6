/*
 * Reduces a GetRedeemCodeResponse to the RedeemCodeMeta held in its redeemMeta field, for use in
 * an rx map step.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetRedeemCodeResponse
import com.lanmeto.music2gather.data.api.model.RedeemCodeMeta
import rx.functions.Func1

internal object RedeemCodeMetaMapper : Func1<GetRedeemCodeResponse, RedeemCodeMeta> {
    override fun call(response: GetRedeemCodeResponse): RedeemCodeMeta {
        return response.redeemMeta
    }
}
