// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for Product.
package io.realm;

public interface ProductRealmProxyInterface {
    String realmGet$currency();
    void realmSet$currency(String currency);
    int realmGet$id();
    void realmSet$id(int id);
    int realmGet$point();
    void realmSet$point(int point);
    float realmGet$price();
    void realmSet$price(float price);
}
