// Stand-in for the Music2Gather API server, written for this project (the real server is not
// available): the server's in-memory state, seeded from stubs/server/seed.json, and the JSON
// shapes (user, publisher, product, store, notice) that the app's model classes read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables are lists of JSON rows, named as in the seed file (users, scores, courses, stores, notices,
 * follows, friendships, likes, devices...). Tests read them through {@link StubServer#db()}; every
 * handler runs while holding this object's lock, so tests should synchronize on it too when they
 * read while the app may still be calling.
 */
public final class Db {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** Non-table seed entries (e.g. "weixin"). */
    public final JsonObject config = new JsonObject();
    /** api_token -> uid. */
    public final Map<String, Integer> sessions = new LinkedHashMap<>();
    /** Uploaded files served under /media/uploads/. */
    public final Map<String, Media.Blob> uploads = new LinkedHashMap<>();
    /** WeChat access tokens issued by the sns/oauth2/access_token stand-in: token -> openid. */
    public final Map<String, String> weixinTokens = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Db(String seedText) {
        JsonObject seed = new JsonParser().parse(seedText).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(r.getAsJsonObject());
                tables.put(e.getKey(), rows);
            } else config.add(e.getKey(), e.getValue());
        }
        for (JsonObject s : table("sessions")) sessions.put(str(s, "token"), num(s, "uid"));
    }

    // ---- tables ----
    public synchronized List<JsonObject> table(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }
    public synchronized JsonObject byId(String table, int id) { return first(table, r -> num(r, "id") == id); }
    public synchronized JsonObject first(String table, Predicate<JsonObject> p) {
        for (JsonObject r : table(table)) if (p.test(r)) return r;
        return null;
    }
    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : table(table)) if (p.test(r)) out.add(r);
        return out;
    }
    synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            int max = 0;
            for (JsonObject r : table(table)) max = Math.max(max, num(r, "id"));
            row.addProperty("id", max + 1);
        }
        table(table).add(row);
        return row;
    }
    JsonObject need(String table, int id, String what) {
        JsonObject r = byId(table, id);
        if (r == null) throw new Http.Fail(404, what + " not found");
        return r;
    }

    // ---- users and sessions ----
    public synchronized JsonObject user(int uid) { return byId("users", uid); }
    public synchronized JsonObject userByEmail(String email) {
        return email == null ? null : first("users", u -> email.trim().equalsIgnoreCase(str(u, "email")));
    }
    /** Opens a session for uid and returns its api_token (also usable by tests to start signed in). */
    public synchronized String login(int uid) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        sessions.put(sb.toString(), uid);
        return sb.toString();
    }
    public synchronized String login(String email) {
        JsonObject u = userByEmail(email);
        if (u == null) throw new IllegalArgumentException("no user " + email);
        return login(num(u, "id"));
    }
    public synchronized Integer uidOf(String token) {
        if (token == null) return null;
        Integer uid = sessions.get(token);
        return uid != null && user(uid) != null ? uid : null;
    }
    String newSecret(String prefix) {
        return prefix + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---- relations ----
    boolean follows(int from, int to) { return first("follows", r -> num(r, "from") == from && num(r, "to") == to) != null; }
    JsonObject friendship(int a, int b) {
        return first("friendships", r -> (num(r, "from") == a && num(r, "to") == b) || (num(r, "from") == b && num(r, "to") == a));
    }
    /** Friendship code seen by viewer (Friendship enum: -1 none, 0 invited, 1 friend, 2 denied, 3 blocked, 10 me). */
    int friendshipStatus(Integer viewer, int uid) {
        if (viewer == null) return -1;
        if (viewer == uid) return 10;
        JsonObject f = friendship(viewer, uid);
        return f == null ? -1 : num(f, "status");
    }
    boolean liked(Integer viewer, String type, int id) {
        return viewer != null && first("likes", r -> num(r, "uid") == viewer && type.equals(str(r, "type")) && num(r, "id") == id) != null;
    }

    // ---- JSON views ----
    /** User as data/api/model/User reads it; email, points and other private fields only for the user himself. */
    JsonObject userJson(JsonObject u, Integer viewer) {
        int id = num(u, "id");
        boolean me = viewer != null && viewer == id;
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "avatar", "banner", "country", "city", "gender", "introduction", "website",
                "contact_mail", "is_seller", "is_publisher", "membership_level", "quiz_summary"})
            if (u.has(k)) o.add(k, u.get(k));
        if (me) {
            for (String k : new String[]{"email", "method", "birth_y", "birth_m", "birth_d", "point", "is_downloadable"})
                if (u.has(k)) o.add(k, u.get(k));
        }
        JsonObject pubs = new JsonObject();
        pubs.addProperty("scores", where("scores", r -> num(r, "publisher") == id).size());
        pubs.addProperty("courses", where("courses", r -> num(r, "publisher") == id).size());
        o.add("publications", pubs);
        JsonObject fs = new JsonObject();
        fs.addProperty("follows", where("follows", r -> num(r, "from") == id).size());
        fs.addProperty("followers", where("follows", r -> num(r, "to") == id).size());
        fs.addProperty("friends", where("friendships", r -> num(r, "status") == 1 && (num(r, "from") == id || num(r, "to") == id)).size());
        o.add("friend_summary", fs);
        o.addProperty("friendship_status", friendshipStatus(viewer, id));
        o.addProperty("is_followed", viewer != null && follows(viewer, id));
        JsonObject f = viewer == null ? null : friendship(viewer, id);
        o.addProperty("is_blocked", f != null && num(f, "status") == 3 && num(f, "from") == viewer);
        JsonObject store = first("stores", s -> num(s, "owner") == id);
        if (store != null) o.addProperty("store_id", num(store, "id"));
        return o;
    }

    /** {id, name, avatar} as data/api/model/Publisher reads it. */
    JsonObject publisherJson(int uid) {
        JsonObject u = user(uid), o = new JsonObject();
        o.addProperty("id", uid);
        if (u != null) { o.addProperty("name", str(u, "name")); o.addProperty("avatar", str(u, "avatar")); }
        return o;
    }

    /** A score or course row as JSON.Product reads it (type decides which id getId() returns). */
    JsonObject productJson(String type, JsonObject row) {
        JsonObject o = new JsonObject();
        boolean course = "course".equals(type);
        o.addProperty("type", type);
        if (course) { o.addProperty("course_id", num(row, "id")); o.addProperty("score_id", num(row, "score_id")); }
        else o.addProperty("score_id", num(row, "id"));
        for (String k : new String[]{"title", "cover", "price", "views", "likes", "comments", "publish_date", "is_free", "is_charity", "permission"})
            if (row.has(k)) o.add(k, row.get(k));
        JsonObject score = course ? byId("scores", num(row, "score_id")) : row;
        o.addProperty("is_sheet", score != null && bool(score, "is_sheet"));
        o.addProperty("timestamp", num(row, "timestamp"));
        o.add("publisher", publisherJson(num(row, "publisher")));
        return o;
    }
    /** A {type, id} reference to a product row, or null if it no longer exists. */
    JsonObject productRef(JsonObject ref) {
        if (ref == null) return null;
        if (!"score".equals(str(ref, "type")) && !"course".equals(str(ref, "type"))) return anyRef(ref);
        String type = str(ref, "type");
        JsonObject row = byId("course".equals(type) ? "courses" : "scores", num(ref, "id"));
        return row == null ? null : productJson(type, row);
    }

    /** A store as data/api/model/InShop reads it (every field present: Gson skips Kotlin defaults). */
    JsonObject storeJson(JsonObject s, Integer viewer) {
        JsonObject o = new JsonObject();
        int id = num(s, "id");
        o.addProperty("id", id);
        for (String k : new String[]{"title", "cover", "banner"}) o.addProperty(k, str(s, k));
        for (String k : new String[]{"views", "likes", "comments", "shares"}) o.addProperty(k, num(s, k));
        o.addProperty("is_liked", liked(viewer, "store", id));
        int ownerId = num(s, "owner");
        JsonObject u = user(ownerId), w = new JsonObject();
        w.addProperty("id", ownerId);
        w.addProperty("name", u == null ? "" : str(u, "name"));
        w.addProperty("cover", u == null ? "" : str(u, "banner"));
        w.addProperty("avatar", u == null ? "" : str(u, "avatar"));
        w.addProperty("is_followed", viewer != null && follows(viewer, ownerId));
        w.addProperty("followers", where("follows", r -> num(r, "to") == ownerId).size());
        w.addProperty("introduction", u == null ? "" : str(u, "introduction"));
        w.addProperty("friendship_status", friendshipStatus(viewer, ownerId));
        o.add("owner", w);
        return o;
    }

    /** A notice as JSON.Notice reads it. */
    JsonObject noticeJson(JsonObject n, int viewer) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "type", "comment", "viewed", "created"}) if (n.has(k)) o.add(k, n.get(k));
        JsonObject from = n.has("from") ? user(num(n, "from")) : null;
        if (from != null) o.add("user", userJson(from, viewer));
        JsonObject p = productRef(n.has("product") ? n.getAsJsonObject("product") : null);
        if (p != null) o.add("product", p);
        return o;
    }

    // ---- paging ----
    /** Cuts one page (1-based) out of rows and returns {pagination, key: items}. */
    static JsonObject page(List<JsonObject> rows, int page, int perPage, String key) {
        perPage = perPage <= 0 ? 50 : perPage;
        page = Math.max(1, page);
        int total = rows.size(), pages = (total + perPage - 1) / perPage;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) items.add(rows.get(i));
        JsonObject pg = new JsonObject();
        pg.addProperty("page", page);
        pg.addProperty("total_page", pages);
        pg.addProperty("total_entries", total);
        JsonObject o = Api.ok();
        o.add("pagination", pg);
        o.add(key, items);
        return o;
    }

    static <T> List<T> sorted(List<T> rows, Comparator<T> c) { List<T> l = new ArrayList<>(rows); l.sort(c); return l; }

    // ---- field helpers ----
    public static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
    public static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
    public static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    // ---- visibility and references of any item type (added with ApiSocial) ----
    /** Whether viewer may see a score or course row: "permission" 0 only the publisher, 1 friends in product_allowed, 2 all friends, 3 everyone; other types are public. */
    boolean visible(Integer viewer, String type, JsonObject row) {
        if (!"score".equals(type) && !"course".equals(type)) return true;
        int owner = num(row, "publisher"), p = row.has("permission") ? num(row, "permission") : 3;
        if (p >= 3 || (viewer != null && viewer == owner)) return true;
        if (viewer == null || p <= 0 || friendshipStatus(viewer, owner) != 1) return false;
        return p == 2 || first("product_allowed", a -> type.equals(str(a, "type")) && num(a, "pid") == num(row, "id") && num(a, "uid") == viewer) != null;
    }
    /** A {type, id} reference of any shareable type as JSON.Product reads it (gym, gym_summary, store, quiz_dashboard too), or null if gone. */
    JsonObject anyRef(JsonObject ref) {
        String type = str(ref, "type");
        if ("score".equals(type) || "course".equals(type)) return productRef(ref);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("id", num(ref, "id"));
        if ("quiz_dashboard".equals(type)) { o.addProperty("title", "Quiz King"); return o; }
        JsonObject row = byId("gym".equals(type) ? "gyms" : "store".equals(type) ? "stores" : "gym_summaries", num(ref, "id"));
        if (row == null || !("gym".equals(type) || "store".equals(type) || "gym_summary".equals(type))) return null;
        JsonObject g = "gym_summary".equals(type) ? byId("gyms", num(row, "gid")) : row;
        o.addProperty("title", str(g, "title"));
        o.addProperty("cover", str(g, "cover"));
        return o;
    }
}
