// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for RLMPractice.
package io.realm;

public interface RLMPracticeRealmProxyInterface {
    String realmGet$filePath();
    void realmSet$filePath(String filePath);
    int realmGet$pid();
    void realmSet$pid(int pid);
    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);
    String realmGet$type();
    void realmSet$type(String type);
    int realmGet$uid();
    void realmSet$uid(int uid);
    boolean realmGet$uploaded();
    void realmSet$uploaded(boolean uploaded);
    String realmGet$uuid();
    void realmSet$uuid(String uuid);
}
