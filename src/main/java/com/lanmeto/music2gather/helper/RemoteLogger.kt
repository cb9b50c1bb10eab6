/*
 * Saves an API path and its content as a new RLMLog object in the default Realm. The object is
 * stamped with the current time in whole seconds and is also written to Timber at verbose level.
 */
package com.lanmeto.music2gather.helper

import com.lanmeto.music2gather.data.store.RLMLog

import io.realm.Realm

import timber.log.Timber

object RemoteLogger {
    @JvmStatic
    fun log(apiPath: String, content: String) {
        val timestamp = System.currentTimeMillis() / 1000

        val realm = Realm.getDefaultInstance()
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(transactionRealm: Realm) {
                    val log = realm.createObject(RLMLog::class.java)
                    log.apiPath = apiPath
                    log.content = content
                    log.timestamp = timestamp
                    Timber.v(log.toString())
                }
            })
        } finally {
            // Closing in finally releases the Realm instance even when the transaction throws.
            realm.close()
        }
    }
}
