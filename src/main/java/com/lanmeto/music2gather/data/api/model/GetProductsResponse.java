/*
 * Parses a "products" array where each entry carries an id, a point amount, a price and a currency
 * string. getProducts returns an empty list instead of null when the key is absent.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.List;

public class GetProductsResponse extends Response {
    private List<Product> products;

    @NonNull
    public List<Product> getProducts() {
        return Optional.ofNullable(products).orElse(new ArrayList<>());
    }

    public static final class Product {
        private int id;
        private int point;
        /**
         * Stored as a float, so decimal prices are kept with float precision.
         */
        private float price;
        private String corrency;

        public int getId() {
            return id;
        }

        public int getPoint() {
            return point;
        }

        public float getPrice() {
            return price;
        }

        public String getCurrency() {
            return corrency;
        }
    }
}
