/*
 * Stores a practice recording per user: which product (pid and type) it belongs to, where its file
 * lies, when it was made and whether it has been uploaded. Static queries select rows by user, by
 * product or by pending upload, and instance helpers turn the stored type string and file path
 * back into a ProductType and a File.
 */
package com.lanmeto.music2gather.data.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmeto.music2gather.options.ProductType;

import io.realm.RLMPracticeRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;

public class RLMPractice extends RealmObject implements RLMPracticeRealmProxyInterface {

    /**
     * No field is a primary key here, so Realm does not enforce uniqueness of uuid or of the uid,
     * pid and type triple.
     */
    public String uuid;
    public int uid;
    public int pid;
    public String type;
    public String filePath;
    public long timestamp;
    public boolean uploaded;

    /**
     * Narrows the given results rather than the whole table, so it counts only uploaded rows
     * inside that set; three rows with two uploaded give 2, and an empty set gives 0.
     */
    public static long calculateUploaded(@NonNull RealmResults<RLMPractice> practiceList) {
        return practiceList.where()
                .equalTo("uploaded", true)
                .count();
    }

    @Nullable
    public static RLMPractice find(@NonNull Realm realm, int uid, ProductType type, int pid) {
        return realm.where(RLMPractice.class)
                .equalTo("uid", uid)
                .equalTo("pid", pid)
                .equalTo("type", type.toString())
                .findFirst();
    }

    @Nullable
    public static RLMPractice findNotUpload(@NonNull Realm realm, int uid) {
        return realm.where(RLMPractice.class)
                .equalTo("uid", uid)
                .equalTo("uploaded", false)
                .findFirst();
    }

    @NonNull
    public static RealmResults<RLMPractice> findByUid(@NonNull Realm realm, int uid) {
        return realm.where(RLMPractice.class)
                .equalTo("uid", uid)
                .findAll();
    }

    @NonNull
    public ProductType getProductType() {
        return ProductType.from(realmGet$type());
    }

    /**
     * Get the recorded local file
     *
     * @return the recorded file, or null if no path is stored
     */
    @Nullable
    public File getRecordFile() {
        // Only wraps the path; the returned File may point to a file that no longer exists.
        if (realmGet$filePath() != null) {
            return new File(realmGet$filePath());
        }
        return null;
    }

    @Override
    public String realmGet$filePath() {
        return filePath;
    }

    @Override
    public int realmGet$pid() {
        return pid;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public int realmGet$uid() {
        return uid;
    }

    @Override
    public boolean realmGet$uploaded() {
        return uploaded;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void realmSet$pid(int pid) {
        this.pid = pid;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$uid(int uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$uploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

}
