// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for OfflineSheets.
package io.realm;

import com.lanmeto.music2gather.data.store.RLMString;

public interface OfflineSheetsRealmProxyInterface {
    RealmList<RLMString> realmGet$localPaths();
    void realmSet$localPaths(RealmList<RLMString> localPaths);
    int realmGet$pid();
    void realmSet$pid(int pid);
    RealmList<RLMString> realmGet$remotePaths();
    void realmSet$remotePaths(RealmList<RLMString> remotePaths);
    String realmGet$type();
    void realmSet$type(String type);
    int realmGet$uid();
    void realmSet$uid(int uid);
}
