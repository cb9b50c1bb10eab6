/*
 * User profile parsed by Gson and passed between Android components as a Parcelable. Getters
 * shield callers from absent JSON: strings fall back to "", nested summaries to new default
 * objects and publication counts to 0, while birthday and store id may return null. The birth
 * parts are joined and parsed only when all three are present, and country and city are handed to
 * CommonUtils to build the location text. Only some fields travel through a parcel, in a fixed
 * order shared by the parcel constructor and writeToParcel.
 */
package com.lanmeto.music2gather.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.options.Friendship;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class User implements Parcelable {

    @NonNull
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Publication counts nested under the publications key, read only through getScores and
     * getCourses.
     */
    @SuppressWarnings("unused")
    private static final class Publications {

        int scores;
        int courses;
    }

    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("email") @Nullable private String email;    // this field may be absent
    @SerializedName("contact_mail") private String contactEmail;
    @SerializedName("method") private String method;            // login method
    /**
     * Gson accepts either avatar or cover as the key for this field.
     */
    @SerializedName(value = "avatar", alternate = "cover") private String avatar;
    @SerializedName("banner") private String banner;
    @SerializedName("birth_y") private String birth_y;
    @SerializedName("birth_m") private String birth_m;
    @SerializedName("birth_d") private String birth_d;
    @SerializedName("country") private String country;
    @SerializedName("city") private String city;
    @SerializedName("gender") private String gender;
    @SerializedName("introduction") private String introduction;
    @SerializedName("website") private String website;
    @SerializedName("is_seller") private boolean is_seller;
    @SerializedName("is_publisher") private boolean is_publisher;
    @SerializedName("publications") private Publications publications;
    @SerializedName("friendship_status") private int friendship_status;
    @Expose @SerializedName("friend_summary") private JSON.FriendSummary friendSummary;
    @Expose @SerializedName("quiz_summary") private JSON.QuizSummary quizSummary;
    @SerializedName("point") private int point;
    private boolean is_followed;
    private boolean is_shared;
    private boolean is_blocked;
    private boolean is_allowed;
    private boolean is_downloadable;
    @SerializedName("membership_level") private String membership_level;
    /**
     * Boxed so that an absent key stays null rather than 0, letting callers tell a missing store
     * id from a real one.
     */
    @SerializedName("store_id") @Nullable private Integer storeId;  // may be absent

    /**
     * Gson can build instances through this no-arg constructor, and createMock uses it.
     */
    public User() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; contact mail, login method,
     * publications, both summaries and store id are not read, so after a round trip their getters
     * return their fallbacks or null.
     */
    protected User(Parcel in) {
        id = in.readInt();
        name = in.readString();
        email = in.readString();
        avatar = in.readString();
        banner = in.readString();
        birth_y = in.readString();
        birth_m = in.readString();
        birth_d = in.readString();
        country = in.readString();
        city = in.readString();
        gender = in.readString();
        introduction = in.readString();
        website = in.readString();
        is_seller = in.readByte() != 0;
        is_publisher = in.readByte() != 0;
        friendship_status = in.readInt();
        point = in.readInt();
        is_shared = in.readByte() != 0;
        is_blocked = in.readByte() != 0;
        is_followed = in.readByte() != 0;
        is_allowed = in.readByte() != 0;
        is_downloadable = in.readByte() != 0;
        membership_level = in.readString();
    }

    /**
     * Booleans are written as bytes 1 or 0 and read back by a non-zero check; any reordering or
     * added field must be mirrored in the parcel constructor, or later values are read from the
     * wrong positions.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(email);
        parcel.writeString(avatar);
        parcel.writeString(banner);
        parcel.writeString(birth_y);
        parcel.writeString(birth_m);
        parcel.writeString(birth_d);
        parcel.writeString(country);
        parcel.writeString(city);
        parcel.writeString(gender);
        parcel.writeString(introduction);
        parcel.writeString(website);
        parcel.writeByte((byte) (is_seller ? 1 : 0));
        parcel.writeByte((byte) (is_publisher ? 1 : 0));
        parcel.writeInt(friendship_status);
        parcel.writeInt(point);
        parcel.writeByte((byte) (is_shared ? 1 : 0));
        parcel.writeByte((byte) (is_blocked ? 1 : 0));
        parcel.writeByte((byte) (is_followed ? 1 : 0));
        parcel.writeByte((byte) (is_allowed ? 1 : 0));
        parcel.writeByte((byte) (is_downloadable ? 1 : 0));
        parcel.writeString(membership_level);
    }

    /**
     * Returns a new default summary when the key is absent, so each such call gives a separate
     * object.
     */
    @NonNull
    public JSON.QuizSummary getQuizSummary() {
        return Optional.ofNullable(quizSummary).orElse(new JSON.QuizSummary());
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return Optional.ofNullable(name).orElse("");
    }

    @NonNull
    public String getEmail() {
        return Optional.ofNullable(email).orElse("");
    }

    @NonNull
    public String getContactEmail() {
        return Optional.ofNullable(contactEmail).orElse("");
    }

    @NonNull
    public String getLoginMethod() {
        return Optional.ofNullable(method).orElse("");
    }

    @NonNull
    public String getAvatar() {
        return Optional.ofNullable(avatar).orElse("");
    }

    @NonNull
    public String getBanner() {
        return Optional.ofNullable(banner).orElse("");
    }

    @NonNull
    public String getCountry() {
        return Optional.ofNullable(country).orElse("");
    }

    @NonNull
    public String getWebsite() {
        return Optional.ofNullable(website).orElse("");
    }

    @NonNull
    public String getCity() {
        return Optional.ofNullable(city).orElse("");
    }

    @Nullable
    public Date getBirthday() {
        // All three parts must be non-empty text; otherwise no parse is tried.
        if (TextUtils.isEmpty(birth_y) || TextUtils.isEmpty(birth_m) || TextUtils.isEmpty(birth_d)) {
            return null;
        }
        // Parses the joined text, for example "1990/5/3", in that form whatever the device locale.
        // A failed parse returns null.
        DateFormat format = new SimpleDateFormat("yyyy/M/d", Locale.US);
        try {
            // Default lenient parsing lets an out-of-range part roll over, so "1990/13/1" parses
            // as January 1991 rather than failing.
            return format.parse(birth_y + "/" + birth_m + "/" + birth_d);
        } catch (ParseException ignored) {
            return null;
        }
    }

    @NonNull
    public String getGender() {
        return Optional.ofNullable(gender).orElse("");
    }

    @NonNull
    public String getLocation() {
        // Both parts are passed as non-null text, "" when absent.
        return CommonUtils.composeLocation(getCountry(), getCity());
    }

    @NonNull
    public String getIntroduction() {
        return Optional.ofNullable(introduction).orElse("");
    }

    public boolean isSeller() {
        return is_seller;
    }

    public boolean isPublisher() {
        return is_publisher;
    }

    @NonNull
    public Friendship getFriendship() {
        // The raw integer status is mapped by Friendship.fromInt.
        return Friendship.fromInt(friendship_status);
    }

    public int getScores() {
        // An absent publications object yields 0 for both counts.
        return publications == null ? 0 : publications.scores;
    }

    public int getCourses() {
        return publications == null ? 0 : publications.courses;
    }

    public int getPoint() {
        return point;
    }

    public boolean isFollowed() {
        return is_followed;
    }

    @NonNull
    public JSON.FriendSummary getFriendSummary() {
        return Optional.ofNullable(friendSummary).orElse(new JSON.FriendSummary());
    }

    @Nullable
    public Integer getStoreId() {
        return storeId;
    }

    public boolean isDownloadable() {
        return is_downloadable;
    }

    @NonNull
    public String getMembershipLevel() {
        return Optional.ofNullable(membership_level).orElse("");
    }

    public boolean isShared() {
        return is_shared;
    }

    public boolean isBlocked() {
        return is_blocked;
    }

    /**
     * Changes only this object; nothing here sends the change anywhere.
     */
    public void setBlocked(boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    public boolean isAllowed() {
        return is_allowed;
    }

    /**
     * Returns an empty user whose getters give their fallback values, or null for birthday and
     * store id.
     */
    static User createMock() {
        return new User();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
