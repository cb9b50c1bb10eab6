/*
 * Caches a user's profile in Realm: identity, coin count, login method, contact details, location,
 * profile texts and images, seller and publisher flags, and quiz level. mergeWith copies an
 * api-model User into the row with the same id, creating that row when none exists, inside its own
 * Realm instance that it closes before returning. The findById overloads read the row back, and
 * getLocation builds one display string from country and city.
 */
package com.lanmeto.music2gather.data.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmeto.music2gather.data.api.model.User;
import com.lanmeto.music2gather.helper.CommonUtils;

import io.realm.RLMUserRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;

import java.util.Date;

/**
 * Stored user's fundamental information
 */
public class RLMUser extends RealmObject implements RLMUserRealmProxyInterface {

    /**
     * Names of the method and contactEmail fields, for use in Realm queries; they must match the
     * field names exactly.
     */
    public static final String FIELD_METHOD = "method";
    public static final String FIELD_CONTACT_EMAIL = "contactEmail";

    /**
     * Not a primary key; mergeWith finds the row by id before creating one, which keeps one row
     * per id through that path.
     */
    public int id;
    public String avatar;
    /**
     * Filled from User.getPoint() in mergeWith.
     */
    public int coins;
    public String name;
    public String method;

    public String email;
    public String contactEmail;
    public Date birthday;
    public String country;
    public String city;
    public String gender;
    public String introduction;
    public String banner;
    public boolean isSeller;
    public String website;
    public boolean isPublisher;
    /**
     * Taken from the user's quiz summary, so mergeWith needs getQuizSummary() to return an object.
     */
    public int level;

    public String getLocation() {
        // Delegates to CommonUtils.composeLocation with country first, then city.
        return CommonUtils.composeLocation(realmGet$country(), realmGet$city());
    }

    public static void mergeWith(@NonNull User user) {
        // Opens a fresh default instance and closes it in finally, so no RLMUser object obtained
        // in this call stays usable afterwards.
        Realm realm = Realm.getDefaultInstance();
        try {
            // Merge the user data
            RLMUser currentUser = findById(realm, user.getId());

            // Try to create or update the current user
            realm.beginTransaction();
            // New rows get their id set inside the same transaction, since createObject leaves it
            // at 0 when there is no primary key.
            if (currentUser == null) {
                currentUser = realm.createObject(RLMUser.class);
                currentUser.realmSet$id(user.getId());
            }
            // Every field below is overwritten with the User's value, so a null from the User
            // clears what was stored.
            currentUser.realmSet$coins(user.getPoint());
            currentUser.realmSet$name(user.getName());
            currentUser.realmSet$method(user.getLoginMethod());
            currentUser.realmSet$email(user.getEmail());
            currentUser.realmSet$contactEmail(user.getContactEmail());
            currentUser.realmSet$birthday(user.getBirthday());
            currentUser.realmSet$country(user.getCountry());
            currentUser.realmSet$city(user.getCity());
            currentUser.realmSet$gender(user.getGender());
            currentUser.realmSet$introduction(user.getIntroduction());
            currentUser.realmSet$avatar(user.getAvatar());
            currentUser.realmSet$banner(user.getBanner());
            currentUser.realmSet$isSeller(user.isSeller());
            currentUser.realmSet$website(user.getWebsite());
            currentUser.realmSet$isPublisher(user.isPublisher());
            currentUser.realmSet$level(user.getQuizSummary().getLevel());
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Uses the default instance without closing it, and the result stays bound to that instance;
     * the overload taking a Realm leaves opening and closing to the caller.
     */
    @Deprecated
    @Nullable
    public static RLMUser findById(int id) {
        return Realm.getDefaultInstance().where(RLMUser.class)
                .equalTo("id", id)
                .findFirst();
    }

    @Nullable
    public static RLMUser findById(@NonNull Realm realm, int id) {
        return realm.where(RLMUser.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * Realm's generated proxy overrides these accessors on managed rows; on a plain instance, such
     * as one built before an insert, they read the fields directly.
     */
    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$banner() {
        return banner;
    }

    @Override
    public Date realmGet$birthday() {
        return birthday;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public int realmGet$coins() {
        return coins;
    }

    @Override
    public String realmGet$contactEmail() {
        return contactEmail;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$introduction() {
        return introduction;
    }

    @Override
    public boolean realmGet$isPublisher() {
        return isPublisher;
    }

    @Override
    public boolean realmGet$isSeller() {
        return isSeller;
    }

    @Override
    public int realmGet$level() {
        return level;
    }

    @Override
    public String realmGet$method() {
        return method;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$website() {
        return website;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$banner(String banner) {
        this.banner = banner;
    }

    @Override
    public void realmSet$birthday(Date birthday) {
        this.birthday = birthday;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$coins(int coins) {
        this.coins = coins;
    }

    @Override
    public void realmSet$contactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$introduction(String introduction) {
        this.introduction = introduction;
    }

    @Override
    public void realmSet$isPublisher(boolean isPublisher) {
        this.isPublisher = isPublisher;
    }

    @Override
    public void realmSet$isSeller(boolean isSeller) {
        this.isSeller = isSeller;
    }

    @Override
    public void realmSet$level(int level) {
        this.level = level;
    }

    @Override
    public void realmSet$method(String method) {
        this.method = method;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$website(String website) {
        this.website = website;
    }

}
