/*
 * Empty model type with no fields or methods.
 */
package com.lanmeto.music2gather.data.api.model;

public class Order {
}
