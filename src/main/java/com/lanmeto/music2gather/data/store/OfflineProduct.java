/*
 * Keeps a Realm record of a score or course saved for offline use, keyed by a random UUID and
 * shared by the users in its users list. A product is looked up by its type plus scoreId or
 * courseId, created on first lookup with status INIT, then moved through DownloadStatus values by
 * setStatus, while syncWith copies display details from the server item. Queries for a user's
 * queue and removable items filter on users.id and on the status name string. Each mutating method
 * opens and commits its own transaction, and Realm does not allow nested transactions, so callers
 * must not already be inside one.
 */
package com.lanmeto.music2gather.data.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.options.DownloadStatus;
import com.lanmeto.music2gather.options.ProductType;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.UUID;

import timber.log.Timber;

public class OfflineProduct extends RealmObject {

    /**
     * Random UUID string set at creation; findById and the uuid form of setStatus look rows up by
     * it.
     */
    @PrimaryKey
    public String uuid;

    /**
     * Column names used in queries; they must match the field names below, or Realm rejects the
     * query at run time.
     */
    private static final String COL_UUID = "uuid";
    private static final String COL_SCORE_ID = "scoreId";
    private static final String COL_COURSE_ID = "courseId";
    public static final String COL_STATUS = "status";
    private static final String COL_TITLE = "title";
    private static final String COL_TYPE = "type";

    /**
     * Starts at zero; no method here sets it.
     */
    public long unzippedSize = 0L;

    /**
     * Holds ProductType.toString(); findByScoreId, findByCourseId and getPid compare against that
     * string form.
     */
    @Required
    public String type;

    /**
     * Only one of scoreId and courseId is used for lookup per row, chosen by type; the other keeps
     * whatever findOrCreate was given.
     */
    public int scoreId;

    public int courseId;

    /**
     * Set to 999 when findOrCreate creates the row; no method here changes it.
     */
    public int     progress;

    public String  title;

    /**
     * Holds DownloadStatus.getName(); getStatus turns it back with DownloadStatus.from.
     */
    public String  status;

    public int     views;

    public int     likes;

    public String  publisherName;

    public long    timestamp;

    public String  publishDate;

    public String  localZipPath;

    public String  localPath;

    public String  remotePath;

    public String  md5;

    public long purchaseTimestamp;

    public String publisherAvatar;

    public int publisherId;

    /**
     * Users linked to this copy; getStatus and the per-user queries report a row only for a user
     * present here.
     */
    public RealmList<RLMUser> users;

    public boolean containsUser(int userId) {
        // True when any linked user has the given id; duplicate entries make no difference.
        RLMUser user = users.where().equalTo("id", userId).findFirst();
        return user != null;
    }

    /**
     * Rows linked to the user whose status is none of INIT, WILL_REMOVE or FINISHED, so WAITING or
     * DOWNLOADING rows match.
     */
    @NonNull
    public static RealmResults<OfflineProduct> findOngoing(@NonNull Realm realm, int userId) {
        return realm.where(OfflineProduct.class)
                .equalTo("users.id", userId)
                .notEqualTo(COL_STATUS, DownloadStatus.INIT.getName())
                .notEqualTo(COL_STATUS, DownloadStatus.WILL_REMOVE.getName())
                .notEqualTo(COL_STATUS, DownloadStatus.FINISHED.getName())
                .findAll();
    }

    @NonNull
    public static RealmResults<OfflineProduct> findRemovables(@NonNull Realm realm, int userId) {
        return findRemovables(realm, userId, null);
    }

    /**
     * Unlike findOngoing, FINISHED rows are included; a null or empty keyword skips the title
     * filter, otherwise only titles containing the keyword are kept.
     */
    @NonNull
    public static RealmResults<OfflineProduct> findRemovables(@NonNull Realm realm, int userId, @Nullable String keyword) {
        RealmQuery<OfflineProduct> query = realm.where(OfflineProduct.class)
                .equalTo("users.id", userId)
                .notEqualTo(COL_STATUS, DownloadStatus.INIT.getName())
                .notEqualTo(COL_STATUS, DownloadStatus.WILL_REMOVE.getName());

        if (TextUtils.isEmpty(keyword)) {
            return query.findAll();
        } else {
            return query.contains(COL_TITLE, keyword).findAll();
        }
    }

    /**
     * A row not linked to this user reports INIT even if another linked user finished it, so each
     * user sees only their own state.
     */
    @NonNull
    public DownloadStatus getStatus(int userId) {
        if (containsUser(userId)) {
            return DownloadStatus.from(status);
        } else {
            return DownloadStatus.INIT;
        }
    }

    @Nullable
    public static OfflineProduct findById(@NonNull Realm realm, @NonNull String uuid) {
        return realm.where(OfflineProduct.class).equalTo(COL_UUID, uuid).findFirst();
    }

    /**
     * Reads type, scoreId and courseId from the server item and delegates to the lookup-or-create
     * below.
     */
    @NonNull
    public static OfflineProduct findOrCreate(@NonNull Realm realm, @NonNull JSON.Product item) {
        return findOrCreate(realm, item.getType(), item.getScoreId(), item.getCourseId());
    }

    /**
     * If no row matches, creates one in its own transaction with a new UUID, progress 999 and
     * status INIT, leaving users empty. Example: SCORE with scoreId 7 and no match creates a row
     * with scoreId 7 whose getStatus reports INIT until a user is linked.
     */
    @NonNull
    public static OfflineProduct findOrCreate(@NonNull Realm realm, @NonNull ProductType type, int scoreId, int courseId) {
        OfflineProduct item = find(realm, type, scoreId, courseId);
        if (item == null) {
            realm.beginTransaction();

            item = realm.createObject(OfflineProduct.class, UUID.randomUUID().toString());
            item.type = type.toString();
            item.scoreId = scoreId;
            item.courseId = courseId;

            item.progress = 999;
            item.status = DownloadStatus.INIT.getName();

            realm.commitTransaction();

            Timber.v("CREATE <<OfflineProduct>> type:%s scoreId:%d courseId:%d", type.toString(), scoreId, courseId);
        }

        return item;
    }

    /**
     * Copies title, counts, timestamp and publisher details from the server item in one
     * transaction; publishDate is kept when the incoming value is null or empty.
     */
    public void syncWith(@NonNull Realm realm, @NonNull JSON.Product item) {
        realm.beginTransaction();
        title = item.getTitle();
        views = item.getViews();
        likes = item.getLikes();
        if (!TextUtils.isEmpty(item.getPublishDate())) {
            publishDate = item.getPublishDate();
        }
        timestamp = item.getTimestamp();

        publisherAvatar = item.getPublisher().getAvatar();
        publisherId = item.getPublisher().getUid();
        publisherName = item.getPublisher().getName();
        realm.commitTransaction();
    }

    /**
     * Any type other than SCORE is looked up by courseId, so scoreId is ignored for courses and
     * courseId for scores.
     */
    @Nullable
    public static OfflineProduct find(@NonNull Realm realm, @NonNull ProductType type, int scoreId, int courseId) {
        if (ProductType.SCORE == type) {
            return findByScoreId(realm, scoreId);
        } else {
            return findByCourseId(realm, courseId);
        }
    }

    /**
     * Type is matched too, so a course row carrying the same scoreId is not returned.
     */
    @Nullable
    public static OfflineProduct findByScoreId(@NonNull Realm realm, int scoreId) {
        return realm.where(OfflineProduct.class)
                .equalTo(COL_SCORE_ID, scoreId)
                .equalTo(COL_TYPE, ProductType.SCORE.toString())
                .findFirst();
    }

    /**
     * Type is matched too, so a score row carrying the same courseId is not returned.
     */
    @Nullable
    public static OfflineProduct findByCourseId(@NonNull Realm realm, int courseId) {
        return realm.where(OfflineProduct.class)
                .equalTo(COL_COURSE_ID, courseId)
                .equalTo(COL_TYPE, ProductType.COURSE.toString())
                .findFirst();
    }

    /**
     * Returns one of the user's rows that is WAITING or DOWNLOADING, or null if none is; no sort
     * is applied, so this query does not decide which match comes first.
     */
    @Nullable
    public static OfflineProduct pickWaiting(@NonNull Realm realm, int userId) {
        return realm.where(OfflineProduct.class)
                .equalTo("users.id", userId)
                .beginGroup()
                .equalTo(COL_STATUS, DownloadStatus.WAITING.getName())
                .or()
                .equalTo(COL_STATUS, DownloadStatus.DOWNLOADING.getName())
                .endGroup()
                .findFirst();
    }

    /**
     * Does nothing when no row has this uuid.
     */
    public static void setStatus(@NonNull Realm realm, @NonNull String uuid, @NonNull DownloadStatus status) {
        final OfflineProduct item = OfflineProduct.findById(realm, uuid);
        if (item != null) {
            setStatus(realm, item, status);
        }
    }

    /**
     * Writes in its own transaction, so the item must belong to this realm and no transaction may
     * already be open on it.
     */
    public static void setStatus(@NonNull Realm realm, @NonNull OfflineProduct item, @NonNull DownloadStatus status) {
        realm.beginTransaction();
        item.status = status.getName();
        realm.commitTransaction();
        Timber.v("Set:OfflineProduct.status = %s", status.getName());
    }

    /**
     * Returns scoreId for SCORE rows and courseId for any other type string, including null.
     */
    public int getPid() {
        if (ProductType.SCORE.toString().equals(type)) {
            return scoreId;
        } else {
            return courseId;
        }
    }
}
