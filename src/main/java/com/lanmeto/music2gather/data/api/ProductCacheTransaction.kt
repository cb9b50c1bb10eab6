/*
 * Realm transaction that rebuilds the whole Product table from a server product list, copying id,
 * currency, point and price per item.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetProductsResponse
import com.lanmeto.music2gather.data.store.Product

import io.realm.Realm

/**
 * Replace the cached products in the realm database.
 */
internal class ProductCacheTransaction(private val products: List<GetProductsResponse.Product>) : Realm.Transaction {
    override fun execute(realm: Realm?) {
        // Deleting first means stale products vanish; an empty list leaves the table empty.
        realm!!.delete(Product::class.java)
        products.forEach {
            val p = realm.createObject<Product>(Product::class.java)
            p.id = it.id
            p.currency = it.currency
            p.point = it.point
            p.price = it.price
        }
    }
}
