/*
 * Rx Func1 that unwraps a DashboardResponse to the Dashboard it carries, so subscribers receive
 * the model rather than the wrapper.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.Dashboard
import com.lanmeto.music2gather.data.api.model.DashboardResponse
import rx.functions.Func1

private object DashboardMapper : Func1<DashboardResponse, Dashboard> {
    override fun call(response: DashboardResponse): Dashboard {
        return response.dashboard
    }
}
