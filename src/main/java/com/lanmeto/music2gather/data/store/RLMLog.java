/*
 * Realm model for a log entry made of an API path, content text and a long timestamp, with a
 * one-line text form.
 */
package com.lanmeto.music2gather.data.store;

import android.support.annotation.NonNull;

import io.realm.RLMLogRealmProxyInterface;
import io.realm.RealmObject;

public class RLMLog extends RealmObject implements RLMLogRealmProxyInterface {

    public String apiPath;
    public String content;
    public long timestamp;

    @Override
    @NonNull
    public String toString() {
        // Reads through the accessors so a managed row shows its stored values; apiPath "/a",
        // content "ok" and timestamp 5 give "tag:/a c:ok t:5", and null fields print as null.
        return "tag:" + realmGet$apiPath() + " c:" + realmGet$content() + " t:" + realmGet$timestamp();
    }

    @Override
    public String realmGet$apiPath() {
        return apiPath;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$apiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
