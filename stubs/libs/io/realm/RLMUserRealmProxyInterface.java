// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for RLMUser.
package io.realm;

import java.util.Date;

public interface RLMUserRealmProxyInterface {
    String realmGet$avatar();
    void realmSet$avatar(String avatar);
    String realmGet$banner();
    void realmSet$banner(String banner);
    Date realmGet$birthday();
    void realmSet$birthday(Date birthday);
    String realmGet$city();
    void realmSet$city(String city);
    int realmGet$coins();
    void realmSet$coins(int coins);
    String realmGet$contactEmail();
    void realmSet$contactEmail(String contactEmail);
    String realmGet$country();
    void realmSet$country(String country);
    String realmGet$email();
    void realmSet$email(String email);
    String realmGet$gender();
    void realmSet$gender(String gender);
    int realmGet$id();
    void realmSet$id(int id);
    String realmGet$introduction();
    void realmSet$introduction(String introduction);
    boolean realmGet$isPublisher();
    void realmSet$isPublisher(boolean isPublisher);
    boolean realmGet$isSeller();
    void realmSet$isSeller(boolean isSeller);
    int realmGet$level();
    void realmSet$level(int level);
    String realmGet$method();
    void realmSet$method(String method);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$website();
    void realmSet$website(String website);
}
