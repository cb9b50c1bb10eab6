/*
 * Holds the award map's state. It fetches the reward map on creation, turns each response into one
 * node per level, and publishes the nodes and a redeemable flag through LiveData. Redeeming and
 * revoking each call the server and then fetch the map again, so after a successful action the
 * nodes match the server's reply. Loading and error state go through the base class.
 */
package com.lanmeto.music2gather.viewmodels

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.lanmeto.music2gather.data.AwardMapNode
import com.lanmeto.music2gather.data.api.model.QuizRewardMapResponse
import com.lanmeto.music2gather.options.LoadingType
import com.lanmeto.music2gather.rx.RxUtils

import timber.log.Timber

class AwardMapViewModel : BaseViewModel() {
	private val nodesData = MutableLiveData<Array<AwardMapNode>>()
	private val hasRedeemableData = MutableLiveData<Boolean>()
	val nodes: LiveData<Array<AwardMapNode>> = nodesData
	val hasRedeemable: LiveData<Boolean> = hasRedeemableData
	/**
	 * Read only when a response is processed, so it must be set before a response arrives to
	 * change hasRedeemable.
	 */
	var userLevel = 0

	init {
		getMap()
	}

	/**
	 * Revoke, then refetch, as one chain; on failure onSuccess is not called and the map is left
	 * unchanged.
	 */
	fun revokeAwards(onSuccess: () -> Unit) {
		setLoading(LoadingType.PROGRESS)

		compositeDisposable.add(modelRepo.revokeQuizAwards()
				.flatMap { modelRepo.getRewardMap() }
				.compose(RxUtils.singleMainAsync())
				.subscribe({ resp ->
					onMapResponse(resp)
					setLoading(LoadingType.NONE)
					onSuccess()
				}, { e ->
					setLoading(LoadingType.NONE)
					setError(e)
				})
		)
	}

	fun redeem(userLevel: Int, onSuccess: (Array<Int>) -> Unit, onError: () -> Unit) {
		// Levels come from the nodes held before the request and use the caller's level, not the
		// property; e.g. redeemable levels 1 and 3 with userLevel 2 give [1].
		val redeemableLevels = nodesData.value?.filter { it.level <= userLevel && it.canRedeem }?.map { it.level } ?: mutableListOf()
		// With nothing to redeem the server is skipped and an empty array is reported as success.
		if (redeemableLevels.isEmpty()) {
			onSuccess(redeemableLevels.toTypedArray())
			return
		}
		setLoading(LoadingType.PROGRESS)

		compositeDisposable.add(modelRepo.redeemQuizAward()
				.flatMap { modelRepo.getRewardMap() }
				.compose(RxUtils.singleMainAsync())
				.subscribe({ resp ->
					onMapResponse(resp)
					setLoading(LoadingType.NONE)
					onSuccess(redeemableLevels.toTypedArray())
				}, { e ->
					setLoading(LoadingType.NONE)
					setError(e)
					onError()
				})
		)
	}

	private fun getMap() {
		// Loading is never set here, so a failure only reports the error.
		compositeDisposable.add(modelRepo.getRewardMap()
				.compose(RxUtils.singleMainAsync())
				.subscribe({ resp ->
					onMapResponse(resp)
				}, { e ->
					Timber.e(e.toString())
					e.printStackTrace()
					setError(e)
				})
		)
	}

	private fun onMapResponse(resp: QuizRewardMapResponse) {
		var hasRedeemableNode = false
		val nodes = mutableListOf<AwardMapNode>()
		// A maxLevel below 1 gives an empty range and no nodes. With maxLevel 3, an unredeemed
		// award at level 2 and userLevel 1, node 2 is redeemable but hasRedeemable stays false.
		for (level in 1..resp.maxLevel) {
			val nodeFriends = resp.friends
					.filter { it.level == level }
					.toTypedArray()

			val nodeAward = resp.awards.firstOrNull { it.requireLevel == level }
			val canRedeem = nodeAward?.let { !it.redeemed }
					?: false

			nodes.add(AwardMapNode(
					level = level,
					award = nodeAward,
					canRedeem = canRedeem,
					friends = nodeFriends
			))

			if (canRedeem) {
				Timber.d("Level $level 可兌換")
				if (level <= userLevel) {
					hasRedeemableNode = true
				}
			}
		}

		nodesData.value = nodes.toTypedArray()
		hasRedeemableData.value = hasRedeemableNode
	}
}
