/*
 * Extracts the memberships list from a GetMembershipsResponse, as a stateless rx Func1 that can be
 * handed to a map step.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetMembershipsResponse
import com.lanmeto.music2gather.data.api.model.JSON
import rx.functions.Func1

internal object MembershipsMapper: Func1<GetMembershipsResponse, List<JSON.Membership>> {

    override fun call(response: GetMembershipsResponse): List<JSON.Membership> {
        return response.memberships
    }
}
