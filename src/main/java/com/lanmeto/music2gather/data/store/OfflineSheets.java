/*
 * Keeps, per uid, pid and product type, a list of remote sheet URLs alongside the local file paths
 * they map to in the download folder. create looks the record up through find, then either empties
 * its two path lists or makes a new row, and in a later transaction writes the keys and rebuilds
 * both lists. Entries at the same index in remotePaths and localPaths belong to the same URL.
 */
package com.lanmeto.music2gather.data.store;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.options.ProductType;

import io.realm.OfflineSheetsRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

public class OfflineSheets extends RealmObject implements OfflineSheetsRealmProxyInterface {

    public int uid;
    public int pid;
    public String type;

    /**
     * Parallel to remotePaths: create appends one local path for each URL in the same loop pass,
     * so after create both lists have equal length.
     */
    public RealmList<RLMString> localPaths;
    public RealmList<RLMString> remotePaths;

    public static void create(@NonNull Context context, @NonNull Realm realm,
                              int uid, int pid, ProductType type, @NonNull List<String> urls) {
        OfflineSheets sheets = OfflineSheets.find(realm, uid, pid, type);
        if (sheets != null) {
            // Existed, just update
            realm.beginTransaction();
            // Removes the old RLMString rows themselves, not only the links, so a repeated create
            // leaves no orphaned path strings while the record keeps its identity.
            sheets.realmGet$localPaths().deleteAllFromRealm();
            sheets.realmGet$remotePaths().deleteAllFromRealm();
            realm.commitTransaction();
        } else {
            // Not exist, new one
            realm.beginTransaction();
            sheets = realm.createObject(OfflineSheets.class);
            realm.commitTransaction();
        }

        realm.beginTransaction();
        sheets.realmSet$uid(uid);
        sheets.realmSet$pid(pid);
        sheets.realmSet$type(type.toString());

        for (String url : urls) {
            RLMString remoteUrl = realm.createObject(RLMString.class);
            remoteUrl.realmSet$rawValue(url);
            sheets.realmGet$remotePaths().add(remoteUrl);

            // The local name is the URL's last path segment, so a URL whose path ends in
            // /sheets/p1.png maps to the download path plus /t/course/sheet/p1.png; two URLs
            // ending in the same segment map to the same local path.
            String fileName = Uri.parse(url).getLastPathSegment();
            RLMString localPath = realm.createObject(RLMString.class);
            localPath.realmSet$rawValue(CommonUtils.getDownloadPath(context) + "/t/course/sheet/" + fileName);
            sheets.realmGet$localPaths().add(localPath);
        }
        realm.commitTransaction();
    }

    @Nullable
    public static OfflineSheets find(@NonNull Realm realm, int uid, int pid, ProductType type) {
        return realm.where(OfflineSheets.class)
                .equalTo("uid", uid)
                .equalTo("pid", pid)
                .equalTo("type", type.toString())
                .findFirst();
    }

    @Override
    public RealmList<RLMString> realmGet$localPaths() {
        return localPaths;
    }

    @Override
    public int realmGet$pid() {
        return pid;
    }

    @Override
    public RealmList<RLMString> realmGet$remotePaths() {
        return remotePaths;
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
    public void realmSet$localPaths(RealmList<RLMString> localPaths) {
        this.localPaths = localPaths;
    }

    @Override
    public void realmSet$pid(int pid) {
        this.pid = pid;
    }

    @Override
    public void realmSet$remotePaths(RealmList<RLMString> remotePaths) {
        this.remotePaths = remotePaths;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$uid(int uid) {
        this.uid = uid;
    }

}
