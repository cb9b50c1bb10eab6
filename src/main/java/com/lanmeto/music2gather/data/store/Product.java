/*
 * Realm model for a product's price, point value and currency, keyed by id as primary key, with a
 * lookup by that key.
 */
package com.lanmeto.music2gather.data.store;

import android.support.annotation.Nullable;

import io.realm.ProductRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Product extends RealmObject implements ProductRealmProxyInterface {

    @PrimaryKey
    public int id;
    public float price;
    public int point;
    public String currency;

    /**
     * Opens the default Realm itself and returns the row with this id, or null when none exists;
     * the method does not close that instance, and the result is bound to it.
     */
    @Nullable
    public static Product findById(int id) {
        return Realm.getDefaultInstance().where(Product.class)
                .equalTo("id", id)
                .findFirst();
    }

    @Override
    public String realmGet$currency() {
        return currency;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$point() {
        return point;
    }

    @Override
    public float realmGet$price() {
        return price;
    }

    @Override
    public void realmSet$currency(String currency) {
        this.currency = currency;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$point(int point) {
        this.point = point;
    }

    @Override
    public void realmSet$price(float price) {
        this.price = price;
    }

}
