/*
 * Holds the Gson-mapped data objects that the app reads from and sends to its server: arenas and
 * gyms, comments, notices, memberships, practice and payment records, products, quiz data, search
 * options and download metadata. Most getters never return null: a missing string becomes "" and a
 * missing list becomes a new empty list through Optional, while timestamps stored as seconds are
 * turned into Date by multiplying by 1000. A few static factories build objects locally, either
 * converting score, course or offline data into a Product, or making mocks. In the quiz flow, a
 * Quiz supplies its answers, each answer given is recorded in an AnsResult, and QuizResult.from
 * packs them with a win, tie or lose outcome. Gym can also be passed between Android components as
 * a Parcelable.
 */
package com.lanmeto.music2gather.data.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.data.store.OfflineProduct;
import com.lanmeto.music2gather.options.AnsType;
import com.lanmeto.music2gather.options.MediaType;
import com.lanmeto.music2gather.options.ProductType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as a namespace: every type below is a static nested class or enum, so callers refer to
 * them as JSON.Gym, JSON.Quiz and so on.
 */
public final class JSON {

    // ************************************** Data Object Classes Start **************************************
    public static final class Arena {
        @SerializedName("id")
        private int id;
        @SerializedName("title")
        private String title;
        @SerializedName("gyms")
        private List<Gym> gyms;

        public int getId() {
            return id;
        }

        @NonNull
        public String getTitle() {
            return Optional.ofNullable(title).orElse("");
        }

        @NonNull
        public List<Gym> getGyms() {
            // Returns the stored list itself when present; otherwise a fresh empty list is built
            // on each call, so adding to that fallback list is not kept in the Arena.
            return Optional.ofNullable(gyms).orElse(new ArrayList<>());
        }
    }

    /**
     * Filled by Gson from the annotated keys, and also written to and rebuilt from a Parcel. Only
     * the eight fields handled in writeToParcel survive a Parcel round trip; is_liked, shares,
     * champion and keywords come back as false, 0, null and null on that path.
     */
    public static final class Gym implements Parcelable {

        @SerializedName("id")
        private int id;
        @SerializedName("title")
        private String title;
        @SerializedName("cover")
        private String cover;
        @SerializedName("likes")
        private int likes;
        @SerializedName("is_liked")
        private boolean is_liked;
        @SerializedName("comments")
        private int comments;
        @SerializedName("shares")
        private int shares;
        @SerializedName("views")
        private int views;
        /**
         * Holds seconds, as getUpdateAt's conversion shows.
         */
        @SerializedName("updated_at")
        private long updateAt;
        @SerializedName("related_products")
        private int relatedProducts;
        @SerializedName("champion")
        private User champion;
        @SerializedName("keywords")
        private List<String> keywords;

        /**
         * Must read in exactly the order writeToParcel writes: int, string, int, int, int, string,
         * long, int. Moving one read shifts every later value, so likes would land in views, and
         * so on.
         */
        protected Gym(Parcel in) {
            id = in.readInt();
            title = in.readString();
            likes = in.readInt();
            views = in.readInt();
            comments = in.readInt();
            cover = in.readString();
            updateAt = in.readLong();
            relatedProducts = in.readInt();
        }

        public int getId() {
            return id;
        }

        @NonNull
        public String getTitle() {
            return Optional.ofNullable(title).orElse("");
        }

        @NonNull
        public String getCover() {
            return Optional.ofNullable(cover).orElse("");
        }

        public int getLikes() {
            return likes;
        }

        public boolean isLiked() {
            return is_liked;
        }

        public int getComments() {
            return comments;
        }

        public int getShares() {
            return shares;
        }

        @NonNull
        public Date getUpdateAt() {
            // Multiplies seconds into milliseconds in long arithmetic, so large values do not
            // overflow: 90 becomes 90000 ms, which is 90 seconds after the epoch.
            return new Date(updateAt * 1000);   // sec to ms
        }

        public int getViews() {
            return views;
        }

        /**
         * Has no fallback, so this returns null when the response lacks "champion".
         */
        public User getChampion() {
            return champion;
        }

        @NonNull
        public List<String> getKeywords() {
            return Optional.ofNullable(keywords).orElse(new ArrayList<>());
        }

        public int getRelatedProducts() {
            return relatedProducts;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any field added here needs a matching read at the same position in the Parcel
         * constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeInt(likes);
            dest.writeInt(views);
            dest.writeInt(comments);
            dest.writeString(cover);
            dest.writeLong(updateAt);
            dest.writeInt(relatedProducts);
        }

        /**
         * Android looks up this static CREATOR to rebuild Gym objects and arrays of Gym from a
         * Parcel.
         */
        public static final Parcelable.Creator<Gym> CREATOR = new Parcelable.Creator<Gym>() {
            @Override
            public Gym createFromParcel(Parcel in) {
                return new Gym(in);
            }

            @Override
            public Gym[] newArray(int size) {
                return new Gym[size];
            }
        };
    }

    public static final class Comment {
        private int id;
        private String comment;
        private long timestamp;
        private User user;

        public int getId() {
            return id;
        }

        /**
         * getUid, getName and getAvatar all go through getUser. A comment without a user therefore
         * reads its values from a default User instead of dereferencing null.
         */
        public int getUid() {
            return getUser().getId();
        }

        @NonNull
        public String getComment() {
            return Optional.ofNullable(comment).orElse("");
        }

        @NonNull
        public String getName() {
            return getUser().getName();
        }

        @NonNull
        public String getAvatar() {
            return getUser().getAvatar();
        }

        public long getTimestamp() {
            return timestamp;
        }

        @NonNull
        private User getUser() {
            // Builds a new default User on every call when user is absent and never stores it, so
            // separate calls return separate objects.
            return Optional.ofNullable(user).orElse(new User());
        }
    }

    public static final class EditorChoice {

        @SerializedName("id")
        private int id;
        @SerializedName("cover")
        private String cover;
        @SerializedName("title")
        private String title;

        public int getId() {
            return id;
        }

        @NonNull
        public String getCover() {
            return Optional.ofNullable(cover).orElse("");
        }

        public String getTitle() {
            return Optional.ofNullable(title).orElse("");
        }

    }

    /**
     * An immutable pair: a like count and whether the like is set. Its constructor is
     * package-private, so code outside this package gets one only from createDummy.
     * QuizGymUser.setLikeResult copies both values.
     */
    public static final class LikeResult {
        public final int count;
        public final boolean isSet;

        LikeResult(int count, boolean isSet) {
            this.count = count;
            this.isSet = isSet;
        }

        @NonNull
        public static LikeResult createDummy() {
            // Always returns a count of 100 with the like set.
            return new LikeResult(100, true);
        }
    }

    public static final class Notification {
        @SerializedName("deep_link")
        @Expose
        private String deepLink;

        @NonNull
        public String getDeepLink() {
            return Optional.ofNullable(deepLink).orElse("");
        }
    }

    /**
     * Gson maps these fields by name. type stays a raw string and is interpreted only when getType
     * is called.
     */
    public static final class Notice {
        // id, type, comment, product, viewed, created, user
        private int id;

        private String type;

        private String comment;

        private Product product;

        private boolean viewed;

        private long created;

        private User user;

        public int getId() {
            return id;
        }

        public long getCreated() {
            return created;
        }

        public boolean isViewed() {
            return viewed;
        }

        @NonNull
        public String getComment() {
            return Optional.ofNullable(comment).orElse("");
        }

        @NonNull
        public User getUser() {
            return Optional.ofNullable(user).orElse(new User());
        }

        /**
         * Compares against string literals, so a null type does not throw and falls through to
         * UNKNOWN. Matching is case-sensitive: "share" gives SHARE, but "Share" gives UNKNOWN. For
         * every input this agrees with NoticeType.from.
         */
        public NoticeType getType() {
            if ("invitation".equals(type)) {
                return NoticeType.INVITATION;
            } else if ("like".equals(type)) {
                return NoticeType.LIKE;
            } else if ("share".equals(type)) {
                return NoticeType.SHARE;
            } else if ("comment".equals(type)) {
                return NoticeType.COMMENT;
            } else if ("publish".equals(type)) {
                return NoticeType.PUBLISH;
            }
            return NoticeType.UNKNOWN;
        }

        /**
         * Has no fallback, so this returns null when the notice carries no product.
         */
        public Product getProduct() {
            return product;
        }
    }

    public static final class Receivable {
        private String title;
        private int count;

        @NonNull
        public String getTitle() {
            return Optional.ofNullable(title).orElse("");
        }

        public int getCount() {
            return count;
        }

    }

    public static final class Membership {
        @SerializedName("id")
        private int id;

        @SerializedName("title")
        private String title;

        /**
         * The JSON key "point" is exposed as getPoints.
         */
        @SerializedName("point")
        private int point;

        @SerializedName("description")
        private String description;

        public int getId() {
            return id;
        }

        public int getPoints() {
            return point;
        }

        @NonNull
        public String getTitle() {
            return Optional.ofNullable(title).orElse("");
        }

        @NonNull
        public String getDescription() {
            return Optional.ofNullable(description).orElse("");
        }
    }

    /**
     * The getters here return the raw fields, so an absent key yields null for the strings.
     * created_at is kept as the server's string and is not converted to a Date.
     */
    public static final class PrivilegedItem {
        @SerializedName("id")
        private int id;

        @SerializedName("title")
        private String title;

        @SerializedName("point")
        private int point;

        @SerializedName("type")
        private String type;

        @SerializedName("created_at")
        private String created_at;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getPoints() {
            return point;
        }

        public String getType() {
            return type;
        }

        public String getCreatedAt() {
            return created_at;
        }
    }

    /**
     * Gson maps these by field name. length is exposed as getPracticeDuration and attached as
     * hsaRecord; record falls back to "".
     */
    public static final class Practice {
        private int id;
        private boolean attached;
        private int length;
        private long timestamp;
        private String record;

        public int getId() {
            return id;
        }

        public int getPracticeDuration() {
            return length;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean hsaRecord() {
            return attached;
        }

        @NonNull
        public String getRecord() {
            return Optional.ofNullable(record).orElse("");
        }

        @NonNull
        public Date getDate() {
            // Converts seconds to milliseconds, the same way getTimestamp's raw value is turned
            // into a Date elsewhere in this file.
            return new Date(timestamp * 1000);
        }
    }

    /**
     * getTitle and getComment return the raw fields and can be null, unlike getVoiceMemo and
     * getImages, which fall back to "" and an empty list.
     */
    public static final class Memo {
        private int id;

        private long timestamp;

        private String title;

        private String comment;

        private List<String> images;

        private String record;

        private boolean attached;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getComment() {
            return comment;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean hasAttachedFiles() {
            return attached;
        }

        @NonNull
        public String getVoiceMemo() {
            return Optional.ofNullable(record).orElse("");
        }

        @NonNull
        public Date getCreatedAt() {
            return new Date(timestamp * 1000);
        }

        @NonNull
        public List<String> getImages() {
            return Optional.ofNullable(images).orElse(new ArrayList<>());
        }
    }

    /**
     * month_timestamp and created_timestamp are seconds. summary and currency_code have no
     * annotation, so Gson matches them by field name.
     */
    public static final class MonthyPayable {
        @SerializedName("month_timestamp")
        private long month;
        @SerializedName("created_timestamp")
        private long created;
        private int summary;
        private String currency_code;

        @NonNull
        public Date getMonth() {
            // Multiplies by 1000 so the Date gets milliseconds; created is converted the same way
            // below.
            return new Date(month * 1000);
        }

        @NonNull
        public Date getCreated() {
            return new Date(created * 1000);
        }

        public int getSummary() {
            return summary;
        }

        @NonNull
        public String getCurrencyCode() {
            return currency_code;
        }

    }

    /**
     * Every field is matched by name. getDate converts the seconds timestamp on each call.
     */
    public static final class Payable {

        private int id;
        private long timestamp;
        private int summary;
        private int point;
        private String currency_code;

        public int getId() {
            return id;
        }

        public int getPoint() {
            return point;
        }

        public int getSummary() {
            return summary;
        }

        public String getCurrency() {
            return currency_code;
        }

        public Date getDate() {
            return new Date(timestamp * 1000);
        }

    }

    /**
     * since, until and created are each seconds, and every getter builds a new Date from them.
     */
    public static final class MonthyTransferOut {
        private int point;
        private long since;
        private long until;
        private long created;

        public Date getSince() {
            return new Date(since * 1000);
        }

        public Date getUntil() {
            return new Date(until * 1000);
        }

        public Date getCreated() {
            return new Date(created * 1000);
        }

        public int getPoint() {
            return point;
        }
    }

    public static final class PracticeSummary {

        private long since;
        private int duration;

        /**
         * Converts seconds to milliseconds: a since of 60 becomes 60000 ms.
         */
        @NonNull
        public Date getSince() {
            return new Date(since * 1000);
        }

        public int getDuration() {
            return duration;
        }
    }

    /**
     * Gson fills link and image_url by field name. getLink parses the stored string into a Uri on
     * every call.
     */
    public static final class BannerItem {

        private String link;
        private String image_url;

        public String getImage() {
            return image_url;
        }

        public Uri getLink() {
            return Uri.parse(link);
        }

        /**
         * Package-private mock with empty strings, so getImage returns "" instead of null.
         */
        @NonNull
        static BannerItem createMock() {
            final BannerItem item = new BannerItem();
            item.image_url = "";
            item.link = "";
            return item;
        }
    }

    /**
     * Empty is a shared, package-visible instance with page, total_page and total_entries all 0.
     * Its getters for totals are package-private.
     */
    public static final class Pagination {
        public static final int FIRST_PAGE = 1;
        static final Pagination Empty = new Pagination();

        private int page = 0;

        private int total_page = 0;

        private int total_entries;

        int getTotalPages() {
            return total_page;
        }

        int getTotalEntries() {
            return total_entries;
        }

        public int getPage() {
            return page;
        }

        /**
         * Describes a single page that holds everything: createWithEntryCount(42) gives page 1,
         * total_page 1 and total_entries 42.
         */
        public static Pagination createWithEntryCount(int totalEntryCount) {
            final Pagination inf = new Pagination();
            inf.page = FIRST_PAGE;  // our APIs start from 1st page
            inf.total_page = FIRST_PAGE;
            inf.total_entries = totalEntryCount;
            return inf;
        }
    }

    /**
     * The four int constants are the values compared against the "permission" field, from 0 up to
     * 3. Title, views, likes, publisher and publish_date are assigned here but inherited from
     * AbstractProduct.
     */
    public static final class Product extends AbstractProduct {
        public static final int PERMISSION_MYSELY_ONLY = 0;
        public static final int PERMITED_CONNECTIONS = 1;
        public static final int ALL_MY_CONNECTIONS = 2;
        public static final int PUBLIC = 3;

        /**
         * Either a "course_id" or an "id" key in the JSON fills this field.
         */
        @SerializedName(value = "course_id", alternate = "id")
        private int course_id;
        @SerializedName("score_id")
        private int score_id;
        @SerializedName("type")
        private String type;
        /**
         * Has no annotation, so Gson reads the "timestamp" key. The value is seconds, as
         * getCreated shows.
         */
        private long timestamp;
        @SerializedName("is_sheet")
        private boolean is_sheet;
        @SerializedName("permission")
        private int permission;

        /**
         * Builds a score product. course_id, timestamp and permission keep their defaults of 0,
         * and is_sheet stays false.
         */
        @NonNull
        public static Product valueOf(@NonNull ScoreDetail scoreDetail) {
            final Product product = new Product();
            product.type = ProductType.SCORE.toString();
            product.score_id = scoreDetail.getId();
            product.title = scoreDetail.getTitle();
            product.views = scoreDetail.getViews();
            product.likes = scoreDetail.getLikes();
            product.publisher = scoreDetail.getPublisher();
            return product;
        }

        /**
         * Stores both ids: srcScoreId goes into score_id and the course's own id into course_id,
         * so a course product keeps a link to a score.
         */
        @NonNull
        public static Product valueOf(@NonNull CourseDetail courseDetail, int srcScoreId) {
            final Product product = new Product();
            product.type = ProductType.COURSE.toString();
            product.score_id = srcScoreId;
            product.course_id = courseDetail.getId();
            product.title = courseDetail.getTitle();
            product.views = courseDetail.getViews();
            product.likes = courseDetail.getLikes();
            product.publisher = courseDetail.getPublisher();
            return product;
        }

        /**
         * Copies the offline type string as is, and adds the purchase timestamp and publish date
         * that the other two factories leave unset. The publisher is rebuilt through
         * Publisher.valueOf.
         */
        @NonNull
        public static Product valueOf(@NonNull OfflineProduct offlineProduct) {
            final Product product = new Product();
            product.type = offlineProduct.type;
            product.score_id = offlineProduct.scoreId;
            product.course_id = offlineProduct.courseId;
            product.title = offlineProduct.title;
            product.views = offlineProduct.views;
            product.likes = offlineProduct.likes;
            product.timestamp = offlineProduct.purchaseTimestamp;
            product.publish_date = offlineProduct.publishDate;
            product.publisher = Publisher.valueOf(offlineProduct);
            return product;
        }

        /**
         * COURSE, GYM and STORE products answer with course_id; every other type, SCORE included,
         * answers with score_id. For example, a course product with course_id 12 and score_id 7
         * returns 12. Each getType call parses the type string again.
         */
        @Override
        public int getId() {
            // todo: unify these ids
            if (getType() == ProductType.COURSE) {
                return getCourseId();
            } else if (getType() == ProductType.GYM || getType() == ProductType.STORE) {
                return getCourseId();
            } else {
                return getScoreId();
            }
        }

        public int getCourseId() {
            return course_id;
        }

        public int getScoreId() {
            return score_id;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Date getCreated() {
            return new Date(timestamp * 1000);
        }

        public boolean isSheet() {
            return is_sheet;
        }

        @NonNull
        @Override
        public ProductType getType() {
            // Converts the raw type string on every call and does not cache the result.
            return ProductType.Companion.from(type);
        }

        public int getPermission() {
            return permission;
        }

        /**
         * Returns a Product with every field at its default.
         */
        public static Product createMock() {
            return new Product();
        }

    } // end of class Product

    /**
     * Immutable once built. The constructor is package-private, so only code in this package
     * creates these. timestamp is seconds, converted by getTime.
     */
    public static final class QuizHistoryItem {
        public final int gid;

        public final String title;

        public final long timestamp;

        public final int win;

        public final int lose;

        public final int tie;

        public final int last;

        QuizHistoryItem(int gid, @NonNull String title, long timestamp, int win, int lose,
                        int tie, int last) {
            this.gid = gid;
            this.title = title;
            this.timestamp = timestamp;
            this.win = win;
            this.lose = lose;
            this.tie = tie;
            this.last = last;
        }

        @NonNull
        public Date getTime() {
            return new Date(timestamp * 1000);
        }
    }

    /**
     * Plain counters read from the server. The key "max_star" is exposed as getMaxStars.
     */
    public static final class QuizSummary {
        @SerializedName("challenged")
        private int challenged;

        @SerializedName("level")
        private int level;

        @SerializedName("champions")
        private int champions;

        @SerializedName("experience")
        private int experience;

        @SerializedName("win")
        private int win;

        @SerializedName("lose")
        private int lose;

        @SerializedName("tie")
        private int tie;

        @SerializedName("max_star")
        private int maxStars;

        public int getChampions() {
            return champions;
        }

        public int getExperience() {
            return experience;
        }

        public int getChallenged() {
            return challenged;
        }

        public int getLevel() {
            return level;
        }

        public int getWin() {
            return win;
        }

        public int getLose() {
            return lose;
        }

        public int getTie() {
            return tie;
        }

        public int getMaxStars() {
            return maxStars;
        }
    }

    /**
     * The names cross over: getFollow returns the "follows" count, while getFollowed returns the
     * "followers" count.
     */
    public static final class FriendSummary {

        @SerializedName("follows")
        private int follow;

        @SerializedName("followers")
        private int followed;

        @SerializedName("friends") // mutual follow
        private int friends;

        public int getFriends() {
            return friends;
        }

        public int getFollowed() {
            return followed;
        }

        public int getFollow() {
            return follow;
        }
    }

    /**
     * Extends User with per-gym quiz statistics, all filled by Gson from the annotated keys.
     */
    public static class QuizGymUser extends User {
        @SerializedName("stars")
        private int stars;
        @SerializedName("games")
        private int games;
        @SerializedName("is_champion")
        private boolean is_champion;
        @SerializedName("likes")
        private int likes;
        @SerializedName("is_liked")
        private boolean is_liked;
        @SerializedName("comments")
        private int comments;
        @SerializedName("summary_id")
        private int summaryId;
        @SerializedName("last_time")
        private long last_time;

        public int getStars() {
            return stars;
        }

        public int getGames() {
            return games;
        }

        public boolean isChampion() {
            return is_champion;
        }

        public int getLikes() {
            return likes;
        }

        /**
         * Overwrites the count and the liked flag together, so the displayed number and the like
         * state come from the same result.
         */
        public void setLikeResult(@NonNull final LikeResult likeResult) {
            this.likes = likeResult.count;
            this.is_liked = likeResult.isSet;
        }

        public int getComments() {
            return comments;
        }

        public boolean isLiked() {
            return is_liked;
        }

        public int getSummaryId() {
            return summaryId;
        }

        @NonNull
        public Date getLastPlayTime() {
            // Converts seconds to milliseconds: a last_time of 5 gives 5000 ms.
            return new Date(last_time * 1000);
        }

        /**
         * Only delegates to User's Parcel constructor. The fields declared in this class keep
         * their defaults on this path.
         */
        protected QuizGymUser(Parcel in) {
            super(in);
        }
    }

    public static final class Quiz {
        @SerializedName("id")
        private int id;

        @SerializedName("image")
        private String image;

        @SerializedName("question")
        private String question;

        @SerializedName("answers")
        private List<QuizAnswer> answers;

        @SerializedName("media")
        private QuizMedia media;

        // AI thinking time
        @SerializedName("cost")
        private int cost;

        @SerializedName("level")
        private int level;

        @SerializedName("type")
        private int type;

        /**
         * Both the image and the title fall back to "", so views can bind them directly.
         */
        @NonNull
        public String getImage() {
            return Optional.ofNullable(this.image).orElse("");
        }

        @NonNull
        public String getTitle() {
            return Optional.ofNullable(this.question).orElse("");
        }

        @NonNull
        public List<QuizAnswer> getAnswers() {
            return Optional.ofNullable(this.answers).orElse(new ArrayList<>());
        }

        /**
         * No fallback here: callers must handle null when a quiz has no media.
         */
        @Nullable
        public QuizMedia getMedia() {
            return media;
        }

        public int getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Package-private accessor for the cost field; toString uses it.
         */
        int getRivalThinkCost() {

            return cost;
        }

        /**
         * Maps the integer code: 1 gives AV, 2 gives IMAGE, and anything else, 0 included, gives
         * UNKNOWN. QuizMedia, by contrast, derives its MediaType from a string.
         */
        @NonNull
        public MediaType getType() {
            if (type == 1) {
                return MediaType.AV;
            } else if (type == 2) {
                return MediaType.IMAGE;
            }
            return MediaType.UNKNOWN;
        }

        /**
         * Returns null instead of throwing when the position is out of range. With three answers,
         * getAnswer(3) and getAnswer(-1) both return null.
         */
        @Nullable
        public QuizAnswer getAnswer(int position) {
            final List<QuizAnswer> answers = getAnswers();
            if (position < 0 || position >= answers.size()) return null;
            return answers.get(position);
        }

        /**
         * Returns the index of the first answer marked correct, or -1 when none is marked or the
         * list is empty. If answers 1 and 2 are both correct, the result is 1.
         */
        public int getCorrectAnswerPosition() {
            final List<QuizAnswer> answers = getAnswers();
            for (int i = 0; i < answers.size(); i++) {
                final QuizAnswer a = answers.get(i);
                if (a.isCorrect()) {
                    return i;
                }
            }
            return -1;
        }

        @NonNull
        @Override
        public String toString() {
            // Joins the question text (or "null" when missing) with the think cost and the level,
            // for logging.
            return "question: " + Optional.ofNullable(question).orElse("null")
                    + " AI思考時間" + getRivalThinkCost()
                    + " 題目等級" + getLevel();
        }

        /**
         * The level times 10 is divided in float by the seconds spent. Level 3 in 1500 ms gives 30
         * / 1.5 = 20. Level 5 in 400 ms gives 125, which is capped to 100. At 0 ms a positive
         * level gives Infinity, which casts to Integer.MAX_VALUE and is capped to 100, while level
         * 0 gives NaN, which casts to 0.
         */
        public int calculateScore(int timeSpendInMilliSec) {
            // score grows with the level and shrinks with the time spent, capped at 100
            return Math.min(100, (int) (getLevel() * 10 / (0.001F * timeSpendInMilliSec)));
        }

        @NonNull
        public static Quiz createMock(@NonNull final String title, final int correctAnswer) {
            // Builds a local quiz with the given title and no id, image, media or level.
            final Quiz q = new Quiz();
            q.question = title;
            q.answers = new ArrayList<>();

            // Always creates four answers, labelled "BALAH0" to "BALAH3". Their option field stays
            // 0.
            for (int i = 0; i < 4; i++) {
                final QuizAnswer a = new QuizAnswer("BALAH" + i);
                // A correctAnswer outside 0 to 3 marks nothing correct, so
                // getCorrectAnswerPosition returns -1 for that mock.
                if (i == correctAnswer) {
                    a.correct = true;
                }
                q.answers.add(a);
            }
            return q;
        }
    }

    public static final class QuizMedia {

        @SerializedName("url")
        private String url;

        @SerializedName("length")
        private int length;

        @SerializedName("type")
        private String type;

        @NonNull
        public String getDataSource() {
            return Optional.ofNullable(url).orElse("");
        }

        @NonNull
        public MediaType getMediaType() {
            return MediaType.Companion.from(type);
        }
    }

    public static final class QuizAnswer {

        @SerializedName("answer")
        private String answer;

        @SerializedName("correct")
        private boolean correct;

        @SerializedName("option")
        private int option; // position

        /**
         * Package-private; createMock is the caller shown. correct starts false and option 0 until
         * set directly.
         */
        QuizAnswer(@NonNull final String answer) {
            this.answer = answer;
        }

        public int getOption() {
            return option;
        }

        @NonNull
        public String getAnswer() {
            return Optional.ofNullable(answer).orElse("");
        }

        public boolean isCorrect() {
            return correct;
        }
    }

    /**
     * only for communication with quiz server
     */
    public static final class AnsResult {
        /**
         * id carries the quiz id set through setQuizId; answer and time_spend are the values set
         * before sending.
         */
        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("answer")
        private int answer;

        @Expose(deserialize = false, serialize = false)
        private AnsType type = AnsType.NONE;

        @Expose
        @SerializedName("time_spend")
        private int timeSpend;

        public void setAnswer(int answer) {
            this.answer = answer;
        }

        public void setQuizId(int quizId) {
            this.id = quizId;
        }

        @NonNull
        public AnsType getType() {
            return this.type;
        }

        public void setType(@NonNull AnsType type) {
            this.type = type;
        }

        public void setTimeSpend(int timeSpend) {
            this.timeSpend = timeSpend;
        }
    }

    /**
     * only for communication with quiz server
     */
    public static final class QuizResult {
        /**
         * rivalId goes out under "challenger_id".
         */
        @SerializedName("challenger_id")
        private int rivalId;
        @SerializedName("result")
        private int result;         // win:1, tie:0, lose:-1. similar usage as compareTo()

        @SerializedName("score")
        private int score;
        @SerializedName("quizzes")
        private AnsResult[] quizzes;

        /**
         * rivalScore is used only to pick the outcome and is not stored. A score of 80 against 65
         * gives result 1, 65 against 80 gives -1, and equal scores give 0. ansResults is stored as
         * the same array reference, not a copy.
         */
        @NonNull
        public static QuizResult from(int rivalId, int score, int rivalScore,
                                      @NonNull AnsResult[] ansResults,
                                      @NonNull AnsResult[] myAns) {
            final QuizResult qr = new QuizResult();
            qr.rivalId = rivalId;
            if (score > rivalScore) {
                qr.result = 1;
            } else if (score < rivalScore) {
                qr.result = -1;
            } else {
                qr.result = 0;
            }
            qr.score = score;
            qr.quizzes = ansResults;
            return qr;
        }
    } // end of class QuizResult

    /**
     * Extends User with the rival's time cost, level and win rate. winRate has no getter here.
     */
    public static final class QuizRival extends User {
        @SerializedName("time_cost")
        private int timeCost;
        @SerializedName("level")
        private int level;
        @SerializedName("win_rate")
        private float winRate;

        public int getTimeCost() {
            return timeCost;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * A title and id pair; getTitle falls back to "".
     */
    public final static class FilterItem {

        @SerializedName("title")
        private String title;

        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }

        @NonNull
        public String getTitle() {
            return Optional.ofNullable(title).orElse("");
        }
    }

    public static final class SearchOption {

        @SerializedName("title")
        private String title;

        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }

        @NonNull
        public String getTitle() {
            return Optional.ofNullable(title).orElse("");
        }

        /**
         * Builds an option locally without Gson. For example, create("Piano", 3) prints as
         * "title:Piano id:3" through toString.
         */
        @NonNull
        public static SearchOption create(@NonNull String title, int id) {
            final SearchOption option = new SearchOption();
            option.title = title;
            option.id = id;
            return option;
        }

        @Override
        public String toString() {
            return "title:" + getTitle() + " id:" + getId();
        }
    }

    public static final class Instrument {

        @SerializedName("title")
        private String title;
        @SerializedName("id")
        private int id;
        @SerializedName("icon")
        private String icon;

        public int getId() {
            return id;
        }

        @NonNull
        public String getIcon() {
            return Optional.ofNullable(icon).orElse("");
        }

        public String getTitle() {
            return Optional.ofNullable(title).orElse("");
        }

    }

    /**
     * Mixes server data with local tags. size, zip_size, privileged_at, md5, path and sheets come
     * from JSON, while productType and pid are meant to be set after parsing.
     */
    final public static class DownloadData {

        @SerializedName(value = "size")
        private long size;
        @SerializedName(value = "zip_size")
        private long zipSize;
        @SerializedName(value = "privileged_at")
        private long privilegedAt;
        private String md5;
        private String path;
        private List<String> sheets;

        /**
         * setProductType is package-private, so only code in this package can tag a download with
         * its type. setPid is public.
         */
        private ProductType productType;
        private int pid;

        public long getZipSize() {
            return zipSize;
        }

        @NonNull
        public String getPath() {
            return Optional.ofNullable(path).orElse("");
        }

        public long getSize() {
            return size;
        }

        @NonNull
        public String getMD5() {
            return Optional.ofNullable(md5).orElse("");
        }

        void setProductType(@NonNull ProductType productType) {
            this.productType = productType;
        }

        public void setPid(int id) {
            this.pid = id;
        }

        public ProductType getProductType() {
            return productType;
        }

        public int getPid() {
            return pid;
        }

        public long getPrivilegedAt() {
            return privilegedAt;
        }

        @NonNull
        public List<String> getSheets() {
            // Gives the stored list when present, otherwise a new empty list on each call.
            return Optional.ofNullable(sheets).orElse(new ArrayList<>());
        }
    }

    public final static class GL1Item {

    }

    public final static class G0Item {

    }
    // ************************************** Data Object Classes End **************************************


    // =========================================================================================================
    // ================================================== Enums Start ==================================================
    // =========================================================================================================
    public enum NoticeType {
        /**
         * Each constant carries the exact string the server sends. UNKNOWN carries "" and is also
         * the fallback for unmatched input.
         */
        UNKNOWN(""), INVITATION("invitation"), LIKE("like"), SHARE("share"), COMMENT("comment"),
        PUBLISH("publish");

        public final String value;

        NoticeType(String val) {
            this.value = val;
        }

        /**
         * Scans the constants in declaration order, comparing each one's value (through toString)
         * with val. from("comment") gives COMMENT. from(null) gives UNKNOWN, because equals(null)
         * is false for every value. from("") matches UNKNOWN's own value.
         */
        public static NoticeType from(String val) {
            final NoticeType[] arr = NoticeType.values();
            for(NoticeType e : arr) {
                if (e.toString().equals(val)) {
                    return e;
                }
            }
            return UNKNOWN;
        }

        /**
         * Returns the wire string instead of the constant name. from depends on this, so changing
         * toString would change what from matches.
         */
        @Override
        public String toString() {
            return this.value;
        }
    }
    // =========================================================================================================
    // ================================================== Enums End ==================================================
    // =========================================================================================================

}
