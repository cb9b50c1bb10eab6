// Stand-in for the Music2Gather API server, written for this project (the real server is not
// available): the social and Quiz King endpoints of data/api/M2GServiceLegacy.java and
// M2GService.kt - friends, invitations, blocks, follows, friend and product permissions, comments,
// likes, shares, user search, a user's publications and redeemed items; arenas, gyms, challenges,
// results, levels, awards and quiz history - answered from the state in Db. Its seed rows come
// from stubs/server/seed-social.json (beside the main seed). Same reply convention as Api.java.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static stubserver.Db.bool;
import static stubserver.Db.num;
import static stubserver.Db.str;

final class ApiSocial {
    private ApiSocial() {}

    private static final String V1 = "api/v1/";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Item type (ProductType.apiName) -> table; the types comments, likes and shares accept. */
    private static final Map<String, String> TABLES = new LinkedHashMap<>();
    static {
        TABLES.put("score", "scores"); TABLES.put("course", "courses"); TABLES.put("gym", "gyms");
        TABLES.put("gym_summary", "gym_summaries"); TABLES.put("store", "stores");
    }
    /** Friendship status codes (options/Friendship). */
    private static final int INVITED = 0, FRIEND = 1, DENIED = 2, BLOCKED = 3;
    /** QuizPresenter.MAX_QUIZ_MS: an answer this late is a timeout. */
    private static final int MAX_QUIZ_MS = 10000;

    static void register(Http.Router rt, Db db) {
        seed(db);
        social(rt, db, Api.API_HOSTS);
        content(rt, db, Api.API_HOSTS);
        quiz(rt, db, Api.API_HOSTS);
    }

    // =============================================================== social graph

    private static void social(Http.Router rt, Db db, String hosts) {
        // Before Api's users/{uid}, which would take "search" for a uid.
        rt.addFirst("GET", hosts, V1 + "users/search", r -> {
            int me = Api.auth(db, r);
            String s = r.s("s");
            if (s == null) throw new Http.Fail(400, "Please enter an email address or a user ID");
            JsonObject u = s.matches("\\d{1,9}") ? db.user(Integer.parseInt(s)) : db.userByEmail(s);
            if (u == null || blocks(db, num(u, "id"), me)) return Api.ok("No user found for " + s); // no "data": the app shows its "no such user" view
            JsonObject o = Api.ok();
            o.add("data", db.userJson(u, me));
            return o;
        });

        rt.add("POST", hosts, V1 + "users/{uid}/follow", r -> {
            int me = Api.auth(db, r), uid = r.i("uid");
            db.need("users", uid, "User");
            if (uid == me) throw new Http.Fail(400, "You cannot follow yourself");
            boolean on = !db.follows(me, uid);
            if (on && db.friendshipStatus(me, uid) == BLOCKED) throw new Http.Fail(403, "You cannot follow this user");
            if (on) db.table("follows").add(pair("from", me, "to", uid));
            else db.table("follows").removeIf(f -> num(f, "from") == me && num(f, "to") == uid);
            JsonObject o = Api.ok(on ? "Followed" : "Unfollowed");
            o.addProperty("is_followed", on);
            o.addProperty("followers", db.where("follows", f -> num(f, "to") == uid).size());
            return o;
        });
        rt.add("GET", hosts, V1 + "users/{uid}/follows", r -> {
            Integer viewer = viewer(db, r);
            int uid = r.i("uid");
            db.need("users", uid, "User");
            return list("follows", users(db, ids(db.where("follows", f -> num(f, "from") == uid), "to"), viewer, null));
        });
        rt.add("GET", hosts, V1 + "users/{uid}/followers", r -> {
            Integer viewer = viewer(db, r);
            int uid = r.i("uid");
            db.need("users", uid, "User");
            return Db.page(users(db, ids(db.where("follows", f -> num(f, "to") == uid), "from"), viewer, null), r.i("page", 1), r.i("per_page", 50), "followers");
        });

        // ---- friends and invitations ----
        rt.add("GET", hosts, V1 + "users/{uid}/friends", r -> {
            int me = self(db, r);
            return list("friends", users(db, friends(db, me, true), me, null));
        });
        rt.add("GET", hosts, V1 + "users/{uid}/friends_requests", r -> {
            int me = self(db, r);
            List<JsonObject> in = Db.sorted(db.where("friendships", f -> num(f, "to") == me && num(f, "status") == INVITED), Comparator.comparingInt((JsonObject f) -> num(f, "id")).reversed());
            return list("friends", users(db, ids(in, "from"), me, null));
        });
        rt.add("POST", hosts, V1 + "users/{uid}/friends", r -> {
            int me = self(db, r);
            String action = r.s("action");
            if (action == null) throw new Http.Fail(400, "Missing action");
            Set<Integer> ids = new LinkedHashSet<>();
            for (String v : r.all("friend_ids[]")) ids.add(parseId(v, "friend_ids[]"));
            if (r.s("friend_id") != null) ids.add(r.i("friend_id"));
            if (ids.isEmpty()) throw new Http.Fail(400, "Please choose a user");
            for (int id : ids) {
                JsonObject other = db.need("users", id, "User");
                if (id == me) throw new Http.Fail(400, "You cannot do this with yourself");
                if (action.equals("unfriend") && friends(db, me, true).indexOf(id) < 0) throw new Http.Fail(400, str(other, "name") + " is not your friend");
            }
            String msg = null;
            for (int id : ids) msg = friendAction(db, me, db.user(id), action);
            return Api.ok(msg);
        });

        // ---- who of my friends may see what I own (PermissionValue: 0 all friends, 1 chosen, 2 only me, 3 everyone) ----
        rt.add("GET", hosts, V1 + "users/{uid}/friends_permissions", r -> {
            int me = self(db, r);
            JsonObject data = new JsonObject();
            for (String t : new String[]{"score", "course"}) {
                JsonObject d = new JsonObject();
                d.addProperty("permission_value", permission(db, me, t));
                d.addProperty("allowed_friends", allowed(db, me, t).size());
                data.add(t, d);
            }
            JsonObject o = Api.ok();
            o.add("data", data);
            return o;
        });
        rt.add("POST", hosts, V1 + "users/{uid}/friends_permissions", r -> {
            int me = self(db, r);
            String t = permissionType(r);
            int v = r.i("permission_value");
            if (v < 0 || v > 3) throw new Http.Fail(400, "Invalid permission_value: " + v);
            JsonObject p = db.first("friend_permissions", x -> num(x, "uid") == me && t.equals(str(x, "type")));
            if (p == null) { p = pair("uid", me, "value", v); p.addProperty("type", t); db.table("friend_permissions").add(p); }
            p.addProperty("value", v);
            return Api.ok("Permission updated");
        });
        rt.add("GET", hosts, V1 + "users/{uid}/friends_permissions_allowed", r -> {
            int me = self(db, r);
            String t = permissionType(r);
            Set<Integer> ok = allowed(db, me, t);
            return Db.page(users(db, friends(db, me, false), me, (u, o) -> o.addProperty("is_allowed", ok.contains(num(u, "id")))), r.i("page", 1), r.i("per_page", 50), "data");
        });
        rt.add("POST", hosts, V1 + "users/{uid}/friends_permissions_allowed", r -> {
            int me = self(db, r), fid = r.i("friend_id");
            String t = permissionType(r);
            boolean allow = flag(r, "is_allowed");
            db.need("users", fid, "User");
            if (allow && db.friendshipStatus(me, fid) != FRIEND) throw new Http.Fail(403, "Only friends can be chosen");
            db.table("friend_permission_allowed").removeIf(a -> num(a, "uid") == me && t.equals(str(a, "type")) && num(a, "friend") == fid);
            if (allow) { JsonObject a = pair("uid", me, "friend", fid); a.addProperty("type", t); db.table("friend_permission_allowed").add(a); }
            JsonObject o = Api.ok(allow ? "Allowed" : "Disallowed");
            o.addProperty("total_allowed", allowed(db, me, t).size());
            return o;
        });
    }

    /** POST users/{uid}/friends: befriend, accept, deny, block, unblock or unfriend one user. */
    private static String friendAction(Db db, int me, JsonObject other, String action) {
        int id = num(other, "id");
        JsonObject f = db.friendship(me, id);
        int st = f == null ? -1 : num(f, "status");
        boolean mine = f != null && num(f, "from") == me;
        switch (action) {
            case "befriend":
                if (st == FRIEND) throw new Http.Fail(400, "You are already friends");
                if (st == BLOCKED) throw new Http.Fail(403, "You cannot invite this user");
                if (st == INVITED && mine) throw new Http.Fail(400, "You have already invited " + str(other, "name"));
                if (st == INVITED) return accept(db, f, me, id, FRIEND, "You are now friends with " + str(other, "name"));
                if (f == null) db.table("friendships").add(f = new JsonObject());
                f.addProperty("from", me); f.addProperty("to", id); f.addProperty("status", INVITED);
                notice(db, id, me, "invitation", null, str(db.user(me), "name") + " wants to be your friend");
                return "Invitation sent";
            case "accept":
            case "deny":
                if (st != INVITED || mine) throw new Http.Fail(404, "No invitation from " + str(other, "name"));
                return "accept".equals(action) ? accept(db, f, me, id, FRIEND, "You are now friends with " + str(other, "name"))
                        : accept(db, f, me, id, DENIED, "Invitation declined");
            case "block":
                if (st == BLOCKED) throw new Http.Fail(400, mine ? "You have already blocked this user" : "You cannot block this user");
                if (f == null) db.table("friendships").add(f = new JsonObject());
                f.addProperty("was", st == FRIEND ? FRIEND : -1);
                f.addProperty("from", me); f.addProperty("to", id); f.addProperty("status", BLOCKED);
                return str(other, "name") + " is blocked";
            case "unblock":
                if (st != BLOCKED || !mine) throw new Http.Fail(400, "You have not blocked this user");
                if (num(f, "was") == FRIEND) { f.addProperty("status", FRIEND); f.remove("was"); }
                else db.table("friendships").remove(f);
                return str(other, "name") + " is unblocked";
            case "unfriend":
                if (st != FRIEND && !(st == BLOCKED && mine && num(f, "was") == FRIEND)) throw new Http.Fail(400, str(other, "name") + " is not your friend");
                db.table("friendships").remove(f);
                db.table("friend_permission_allowed").removeIf(a -> (num(a, "uid") == me && num(a, "friend") == id) || (num(a, "uid") == id && num(a, "friend") == me));
                db.table("product_allowed").removeIf(a -> num(a, "uid") == me || num(a, "uid") == id);
                return "Friend removed";
            default:
                throw new Http.Fail(400, "Unknown action " + action);
        }
    }

    /** Answers the invitation f (from other to me) and drops its invitation notice. */
    private static String accept(Db db, JsonObject f, int me, int other, int status, String msg) {
        f.addProperty("status", status);
        db.table("notices").removeIf(n -> num(n, "uid") == me && num(n, "from") == other && "invitation".equals(str(n, "type")));
        return msg;
    }

    /** The friends of uid (status 1), with the friends uid has blocked when withBlocked; sorted by name. */
    private static List<Integer> friends(Db db, int uid, boolean withBlocked) {
        List<JsonObject> rows = db.where("friendships", f -> (num(f, "from") == uid || num(f, "to") == uid)
                && (num(f, "status") == FRIEND || (withBlocked && num(f, "status") == BLOCKED && num(f, "from") == uid && num(f, "was") == FRIEND)));
        List<Integer> out = new ArrayList<>();
        for (JsonObject f : rows) out.add(num(f, "from") == uid ? num(f, "to") : num(f, "from"));
        out.sort(Comparator.comparing((Integer id) -> str(db.user(id), "name").toLowerCase()));
        return out;
    }

    private static boolean blocks(Db db, int blocker, int other) {
        JsonObject f = db.friendship(blocker, other);
        return f != null && num(f, "status") == BLOCKED && num(f, "from") == blocker;
    }

    private static int permission(Db db, int uid, String type) {
        JsonObject p = db.first("friend_permissions", x -> num(x, "uid") == uid && type.equals(str(x, "type")));
        return p == null ? 0 : num(p, "value");
    }
    /** The friends uid has chosen for type (those still friends). */
    private static Set<Integer> allowed(Db db, int uid, String type) {
        Set<Integer> out = new LinkedHashSet<>();
        for (JsonObject a : db.where("friend_permission_allowed", x -> num(x, "uid") == uid && type.equals(str(x, "type"))))
            if (db.friendshipStatus(uid, num(a, "friend")) == FRIEND) out.add(num(a, "friend"));
        return out;
    }
    /** Whether friend may see what owner owns of type, under owner's friend permission. */
    private static boolean seesOwned(Db db, int owner, int friend, String type) {
        int p = permission(db, owner, type);
        if (p == 3) return true;
        if (p == 2 || db.friendshipStatus(owner, friend) != FRIEND) return false;
        return p == 0 || allowed(db, owner, type).contains(friend);
    }
    private static String permissionType(Http.Req r) {
        String t = r.s("permission_type");
        if (!"score".equals(t) && !"course".equals(t)) throw new Http.Fail(400, "Invalid permission_type: " + t);
        return t;
    }

    // =============================================================== content: publications, redeemed items, permissions, comments, likes, shares

    private static void content(Http.Router rt, Db db, String hosts) {
        rt.add("GET", hosts, V1 + "users/{uid}/publications", r -> {
            Integer viewer = viewer(db, r);
            int uid = r.i("uid");
            db.need("users", uid, "User");
            return Db.page(publications(db, Collections.singletonList(uid), viewer), r.i("page", 1), r.i("per_page", 50), "publications");
        });
        rt.add("GET", hosts, V1 + "users/{uid}/friends/publications", r -> {
            int me = self(db, r);
            return Db.page(publications(db, friends(db, me, false), me), r.i("page", 1), r.i("per_page", 50), "publications");
        });
        // What the user has redeemed (bought or got free): rows of "privileges" {uid, type, pid, point, created, viewed}.
        rt.add("GET", hosts, V1 + "users/{uid}/privileges", r -> {
            int me = Api.auth(db, r), uid = r.i("uid"); // a friend's, as far as their friend permissions let me see
            Integer ps = opt(r, "privilege_sort"), vs = opt(r, "view_sort");
            String key = ps == null && vs != null ? "viewed" : "created";
            int dir = ps != null ? ps : vs != null ? vs : -1;
            return Db.page(owned(db, db.where("privileges", p -> num(p, "uid") == uid && (uid == me || seesOwned(db, uid, me, str(p, "type")))), key, dir), r.i("page", 1), r.i("per_page", 50), "privileges");
        });
        rt.add("GET", hosts, V1 + "users/{uid}/friends/privileges", r -> {
            int me = self(db, r);
            List<JsonObject> rows = new ArrayList<>();
            for (int f : friends(db, me, false))
                rows.addAll(db.where("privileges", p -> num(p, "uid") == f && seesOwned(db, f, me, str(p, "type"))));
            Integer ps = opt(r, "privilege_sort");
            return Db.page(owned(db, rows, "created", ps != null && ps == 1 ? 1 : -1), r.i("page", 1), r.i("per_page", 50), "privileges");
        });
        rt.add("GET", hosts, V1 + "users/{uid}/privileged_list", r -> {
            int me = self(db, r);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JsonArray a = new JsonArray();
            for (JsonObject p : Db.sorted(db.where("privileges", p -> num(p, "uid") == me), Comparator.comparingLong((JsonObject p) -> num(p, "created")).reversed())) {
                JsonObject row = db.byId(TABLES.getOrDefault(str(p, "type"), "-"), num(p, "pid")), o = new JsonObject();
                o.addProperty("id", num(p, "pid"));
                o.addProperty("type", str(p, "type"));
                o.addProperty("title", row == null ? "" : str(row, "title"));
                o.addProperty("point", num(p, "point"));
                o.addProperty("created_at", fmt.format(new Date(num(p, "created") * 1000L)));
                a.add(o);
            }
            JsonObject o = Api.ok();
            o.add("privileges", a);
            return o;
        });

        // ---- who may see one publication (JSON.Product permission: 0 me, 1 chosen friends, 2 friends, 3 everyone) ----
        rt.add("POST", hosts, V1 + "{type}/{pid}/permission", r -> {
            JsonObject p = myProduct(db, r);
            int v = r.i("permission");
            if (v < 0 || v > 3) throw new Http.Fail(400, "Invalid permission: " + v);
            p.addProperty("permission", v);
            return Api.ok("Permission updated");
        });
        rt.add("GET", hosts, V1 + "{type}/{pid}/allowed", r -> {
            JsonObject p = myProduct(db, r);
            int me = num(p, "publisher");
            String t = r.vars.get("type");
            return list("friends", users(db, friends(db, me, false), me, (u, o) -> o.addProperty("is_allowed", productAllowed(db, t, num(p, "id"), num(u, "id")))));
        });
        rt.add("POST", hosts, V1 + "{type}/{pid}/allowed", r -> {
            JsonObject p = myProduct(db, r);
            int me = num(p, "publisher"), fid = r.i("friend_id"), pid = num(p, "id");
            String t = r.vars.get("type");
            boolean allow = flag(r, "is_allowed");
            db.need("users", fid, "User");
            if (allow && db.friendshipStatus(me, fid) != FRIEND) throw new Http.Fail(403, "Only friends can be chosen");
            db.table("product_allowed").removeIf(a -> t.equals(str(a, "type")) && num(a, "pid") == pid && num(a, "uid") == fid);
            if (allow) { JsonObject a = pair("pid", pid, "uid", fid); a.addProperty("type", t); db.table("product_allowed").add(a); }
            return Api.ok(allow ? "Allowed" : "Disallowed");
        });

        // ---- comments ----
        rt.add("GET", hosts, V1 + "{type}/{pid}/comments", r -> {
            Integer viewer = viewer(db, r);
            String t = r.vars.get("type");
            int pid = num(target(db, t, r.i("pid"), viewer), "id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : Db.sorted(comments(db, t, pid), Comparator.comparingLong((JsonObject c) -> num(c, "timestamp")).thenComparingInt(c -> num(c, "id")).reversed())) {
                JsonObject o = new JsonObject(), u = db.user(num(c, "uid"));
                o.addProperty("id", num(c, "id"));
                o.addProperty("comment", str(c, "comment"));
                o.addProperty("timestamp", num(c, "timestamp"));
                if (u != null) o.add("user", db.userJson(u, viewer));
                out.add(o);
            }
            return Db.page(out, r.i("page", 1), r.i("per_page", 50), "comments");
        });
        rt.add("POST", hosts, V1 + "{type}/{pid}/comments", r -> {
            int me = Api.auth(db, r);
            String t = r.vars.get("type"), text = r.s("comment");
            JsonObject row = target(db, t, r.i("pid"), me);
            int owner = owner(t, row);
            if (text == null) throw new Http.Fail(400, "Please write a comment");
            if (text.length() > 1000) throw new Http.Fail(400, "The comment is too long");
            if (owner > 0 && blocks(db, owner, me)) throw new Http.Fail(403, "You cannot comment here");
            JsonObject c = pair("pid", num(row, "id"), "uid", me);
            c.addProperty("type", t); c.addProperty("comment", text); c.addProperty("timestamp", Api.now());
            db.insert("comments", c);
            row.addProperty("comments", comments(db, t, num(row, "id")).size());
            if (owner > 0 && owner != me) notice(db, owner, me, "comment", ref(t, num(row, "id")), str(db.user(me), "name") + ": " + text);
            JsonObject o = Api.ok("Comment added");
            o.addProperty("comments", num(row, "comments"));
            return o;
        });
        rt.add("DELETE", hosts, V1 + "{type}/{pid}/comments/{id}", r -> {
            int me = Api.auth(db, r), id = r.i("id");
            String t = r.vars.get("type");
            JsonObject row = target(db, t, r.i("pid"), me);
            JsonObject c = db.first("comments", x -> num(x, "id") == id && t.equals(str(x, "type")) && num(x, "pid") == num(row, "id"));
            if (c == null) throw new Http.Fail(404, "Comment not found");
            if (num(c, "uid") != me && owner(t, row) != me) throw new Http.Fail(403, "You can only delete your own comments");
            db.table("comments").remove(c);
            row.addProperty("comments", comments(db, t, num(row, "id")).size());
            JsonObject o = Api.ok("Comment deleted");
            o.addProperty("comments", num(row, "comments"));
            return o;
        });

        // ---- likes (score, course, gym, gym_summary, store) ----
        rt.add("POST", hosts, V1 + "like", r -> {
            int me = Api.auth(db, r);
            String t = r.s("type");
            if (t == null) throw new Http.Fail(400, "Missing type");
            JsonObject row = target(db, t, r.i("id"), me);
            int id = num(row, "id");
            boolean on = !db.liked(me, t, id);
            if (on) { JsonObject l = pair("uid", me, "id", id); l.addProperty("type", t); db.table("likes").add(l); }
            else db.table("likes").removeIf(l -> num(l, "uid") == me && t.equals(str(l, "type")) && num(l, "id") == id);
            row.addProperty("likes", Math.max(0, num(row, "likes") + (on ? 1 : -1)));
            int owner = owner(t, row);
            if (on && owner > 0 && owner != me) notice(db, owner, me, "like", ref(t, id), str(db.user(me), "name") + " liked your " + t.replace('_', ' '));
            JsonObject o = Api.ok(on ? "Liked" : "Unliked");
            o.addProperty("like_count", num(row, "likes"));
            o.addProperty("is_liked", on);
            return o;
        });

        // ---- shares to friends (score, course, gym, gym_summary, store, quiz_dashboard) ----
        rt.add("GET", hosts, V1 + "{type}/{pid}/shares", r -> {
            int me = Api.auth(db, r);
            String t = r.vars.get("type");
            int pid = shareTarget(db, t, r.i("pid"), me);
            return list("friends", users(db, friends(db, me, false), me, (u, o) -> o.addProperty("is_shared", shared(db, me, num(u, "id"), t, pid))));
        });
        rt.add("POST", hosts, V1 + "{type}/{pid}/shares", r -> {
            int me = Api.auth(db, r);
            String t = r.vars.get("type");
            int pid = shareTarget(db, t, r.i("pid"), me);
            JsonObject row = TABLES.containsKey(t) ? db.byId(TABLES.get(t), pid) : null;
            Set<Integer> to = new LinkedHashSet<>();
            for (String v : r.all("ids[]")) to.add(parseId(v, "ids[]"));
            if (to.isEmpty()) throw new Http.Fail(400, "Please choose friends to share with");
            for (int f : to) {
                JsonObject u = db.need("users", f, "User");
                if (db.friendshipStatus(me, f) != FRIEND) throw new Http.Fail(403, str(u, "name") + " is not your friend");
                if (row != null && !seen(db, f, t, row)) throw new Http.Fail(403, str(u, "name") + " is not allowed to see this item");
            }
            String title = t.equals("quiz_dashboard") ? "Quiz King" : str(t.equals("gym_summary") ? db.byId("gyms", num(row, "gid")) : row, "title");
            int added = 0;
            for (int f : to) {
                if (shared(db, me, f, t, pid)) continue;
                JsonObject s = pair("from", me, "to", f);
                s.addProperty("type", t); s.addProperty("pid", pid); s.addProperty("created", Api.now());
                db.table("shares").add(s);
                notice(db, f, me, "share", ref(t, pid), str(db.user(me), "name") + " shared \"" + title + "\" with you");
                added++;
            }
            if (added == 0) throw new Http.Fail(400, "You have already shared this with these friends");
            if (row != null) row.addProperty("shares", num(row, "shares") + added);
            JsonObject o = Api.ok("Shared with " + added + (added == 1 ? " friend" : " friends"));
            o.addProperty("shares", row != null ? num(row, "shares") : db.where("shares", s -> t.equals(str(s, "type")) && num(s, "pid") == pid).size());
            return o;
        });
    }

    /** The score or course rows published by the given users that viewer may see, newest first. */
    private static List<JsonObject> publications(Db db, List<Integer> publishers, Integer viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (String t : new String[]{"score", "course"})
            for (JsonObject p : db.where(TABLES.get(t), x -> publishers.contains(num(x, "publisher")) && seen(db, viewer, t, x)))
                out.add(db.productJson(t, p));
        out.sort(Comparator.comparingLong((JsonObject p) -> num(p, "timestamp")).reversed());
        return out;
    }
    /** Privilege rows as products (timestamp = when redeemed), sorted on key (created or viewed), dir 1 ascending. */
    private static List<JsonObject> owned(Db db, List<JsonObject> privileges, String key, int dir) {
        Comparator<JsonObject> c = Comparator.comparingLong((JsonObject p) -> num(p, key));
        List<JsonObject> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject p : Db.sorted(privileges, dir == 1 ? c : c.reversed())) {
            String t = str(p, "type");
            JsonObject row = "score".equals(t) || "course".equals(t) ? db.byId(TABLES.get(t), num(p, "pid")) : null;
            if (row == null || !seen.add(t + num(p, "pid"))) continue;
            JsonObject o = db.productJson(t, row);
            o.addProperty("timestamp", num(p, "created"));
            out.add(o);
        }
        return out;
    }
    /** The score or course of the path that the signed-in user published (403 otherwise). */
    private static JsonObject myProduct(Db db, Http.Req r) {
        int me = Api.auth(db, r);
        String t = r.vars.get("type");
        if (!"score".equals(t) && !"course".equals(t)) throw new Http.Fail(400, "Only scores and courses have permissions");
        JsonObject p = db.need(TABLES.get(t), r.i("pid"), "score".equals(t) ? "Score" : "Course");
        if (num(p, "publisher") != me) throw new Http.Fail(403, "Only the publisher can change who sees this");
        return p;
    }
    private static boolean productAllowed(Db db, String type, int pid, int uid) {
        return db.first("product_allowed", a -> type.equals(str(a, "type")) && num(a, "pid") == pid && num(a, "uid") == uid) != null;
    }
    /** The row a comment, like or share is about, if viewer may see it; 404 otherwise. */
    private static JsonObject target(Db db, String type, int id, Integer viewer) {
        String table = TABLES.get(type);
        if (table == null) throw new Http.Fail(404, "Unknown item type " + type);
        JsonObject row = db.byId(table, id);
        if (row == null || !seen(db, viewer, type, row)) throw new Http.Fail(404, "This " + type.replace('_', ' ') + " does not exist");
        return row;
    }
    /** As the catalogue sees it: the publisher and those who redeemed it always; others if it is published and its permission lets them. */
    private static boolean seen(Db db, Integer viewer, String type, JsonObject row) {
        if (viewer != null && (viewer == num(row, "publisher")
                || db.first("privileges", p -> num(p, "uid") == viewer && type.equals(str(p, "type")) && num(p, "pid") == num(row, "id")) != null)) return true;
        return (!row.has("published") || bool(row, "published")) && db.visible(viewer, type, row);
    }
    private static int shareTarget(Db db, String type, int pid, int me) {
        return "quiz_dashboard".equals(type) ? pid : num(target(db, type, pid, me), "id");
    }
    /** Who gets notices about a row: the publisher, store owner or player; 0 for gyms. */
    private static int owner(String type, JsonObject row) {
        return "score".equals(type) || "course".equals(type) ? num(row, "publisher") : "store".equals(type) ? num(row, "owner") : "gym_summary".equals(type) ? num(row, "uid") : 0;
    }
    private static List<JsonObject> comments(Db db, String type, int pid) {
        return db.where("comments", c -> type.equals(str(c, "type")) && num(c, "pid") == pid);
    }
    private static boolean shared(Db db, int from, int to, String type, int pid) {
        return db.first("shares", s -> num(s, "from") == from && num(s, "to") == to && type.equals(str(s, "type")) && num(s, "pid") == pid) != null;
    }

    // =============================================================== Quiz King

    private static void quiz(Http.Router rt, Db db, String hosts) {
        rt.add("GET", hosts, V1 + "quiz/categories", r -> {
            JsonObject o = Api.ok();
            o.add("genres", filterItems(db.table("quiz_genres")));
            o.add("musicians", filterItems(db.table("quiz_musicians")));
            return o;
        });
        rt.add("GET", hosts, V1 + "quiz/dashboard", r -> {
            Integer viewer = viewer(db, r);
            JsonArray arenas = new JsonArray();
            for (JsonObject a : Db.sorted(db.table("arenas"), Comparator.comparingInt((JsonObject a) -> num(a, "id")))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", num(a, "id"));
                o.addProperty("title", str(a, "title"));
                JsonArray gyms = new JsonArray();
                for (JsonObject g : Db.sorted(db.where("gyms", g -> num(g, "arena") == num(a, "id")), Comparator.comparingLong((JsonObject g) -> num(g, "updated_at")).reversed()))
                    if (gyms.size() < 10) gyms.add(gymJson(db, g, viewer));
                o.add("gyms", gyms);
                arenas.add(o);
            }
            JsonObject o = Api.ok();
            o.add("arenas", arenas);
            return o;
        });
        rt.add("GET", hosts, V1 + "quiz/awards", r -> {
            Integer viewer = viewer(db, r);
            JsonObject o = Api.ok();
            o.add("awards", awards(db, viewer));
            return o;
        });
        rt.add("GET", hosts, V1 + "quiz/map", r -> {
            int me = Api.auth(db, r);
            JsonArray friends = new JsonArray();
            for (int f : friends(db, me, false)) {
                JsonObject u = db.user(f), o = new JsonObject();
                o.addProperty("id", f);
                for (String k : new String[]{"name", "avatar", "country", "city"}) o.addProperty(k, str(u, k));
                o.addProperty("level", level(db, u));
                friends.add(o);
            }
            JsonObject o = Api.ok();
            o.addProperty("max_level", db.table("quiz_levels").stream().mapToInt(l -> num(l, "level")).max().orElse(1));
            o.add("awards", awards(db, me));
            o.add("friends", friends);
            return o;
        });
        rt.add("POST", hosts, V1 + "quiz/redeem", r -> {
            int me = Api.auth(db, r);
            JsonObject u = db.user(me);
            int lvl = level(db, u), gained = 0;
            List<JsonObject> due = db.where("quiz_awards", a -> num(a, "require_level") <= lvl && !redeemed(db, me, num(a, "id")));
            if (due.isEmpty()) throw new Http.Fail(400, "There is no award to redeem at your level");
            for (JsonObject a : due) {
                JsonObject x = pair("uid", me, "award", num(a, "id"));
                x.addProperty("point", num(a, "point")); x.addProperty("created", Api.now());
                db.table("quiz_redeems").add(x);
                gained += num(a, "point");
            }
            return points(u, gained, "Awards redeemed");
        });
        rt.add("DELETE", hosts, V1 + "quiz/redeem", r -> {
            int me = Api.auth(db, r);
            List<JsonObject> mine = db.where("quiz_redeems", x -> num(x, "uid") == me);
            if (mine.isEmpty()) throw new Http.Fail(400, "You have not redeemed any award");
            int back = 0;
            for (JsonObject x : mine) back += num(x, "point");
            db.table("quiz_redeems").removeAll(mine);
            return points(db.user(me), -back, "Awards revoked");
        });

        rt.add("GET", hosts, V1 + "gyms", r -> {
            Integer viewer = viewer(db, r);
            Integer arena = opt(r, "arena"), genre = opt(r, "genre"), musician = opt(r, "musicians");
            List<JsonObject> gyms = db.where("gyms", g -> (arena == null || num(g, "arena") == arena) && (genre == null || num(g, "genre") == genre) && (musician == null || num(g, "musician") == musician));
            String sort = r.s("sort");
            Comparator<JsonObject> c = Comparator.comparingLong((JsonObject g) -> num(g, "updated_at"));
            if (r.i("popular", 0) == 1) c = Comparator.comparingInt((JsonObject g) -> plays(db, num(g, "id"))).thenComparingInt(g -> num(g, "likes")).reversed();
            else if (sort == null || sort.equals("-publish_date")) c = c.reversed();
            else if (!sort.equals("publish_date")) throw new Http.Fail(400, "Invalid sort: " + sort);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : Db.sorted(gyms, c)) out.add(gymJson(db, g, viewer));
            return Db.page(out, r.i("page", 1), r.i("per_page", 50), "gyms");
        });
        rt.add("GET", hosts, V1 + "gyms/{gid}", r -> {
            Integer viewer = viewer(db, r);
            JsonObject g = db.need("gyms", r.i("gid"), "Gym");
            g.addProperty("views", num(g, "views") + 1);
            JsonObject o = Api.ok();
            o.add("gym", gymJson(db, g, viewer));
            return o;
        });
        rt.add("GET", hosts, V1 + "gyms/{gid}/users", r -> {
            Integer viewer = viewer(db, r);
            int gid = num(db.need("gyms", r.i("gid"), "Gym"), "id"), type = r.i("type", 0);
            List<JsonObject> rows = db.where("gym_summaries", s -> num(s, "gid") == gid && num(s, "games") > 0 && db.user(num(s, "uid")) != null);
            Comparator<JsonObject> rank = rank();
            if (type == 1) rank = Comparator.comparingLong((JsonObject s) -> num(s, "first_time")).reversed();
            else if (type == 2) {
                if (viewer == null) throw new Http.Fail(401, "Please sign in first");
                List<Integer> mine = friends(db, viewer, false);
                rows.removeIf(s -> !mine.contains(num(s, "uid")) && num(s, "uid") != viewer);
            } else if (type != 0) throw new Http.Fail(400, "Invalid type: " + type);
            JsonObject champ = champion(db, gid);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : Db.sorted(rows, rank)) {
                JsonObject o = db.userJson(db.user(num(s, "uid")), viewer);
                for (String k : new String[]{"stars", "games", "likes"}) o.addProperty(k, num(s, k));
                o.addProperty("comments", comments(db, "gym_summary", num(s, "id")).size());
                o.addProperty("is_champion", s == champ);
                o.addProperty("is_liked", db.liked(viewer, "gym_summary", num(s, "id")));
                o.addProperty("summary_id", num(s, "id"));
                o.addProperty("last_time", num(s, "last_time"));
                out.add(o);
            }
            return Db.page(out, r.i("page", 1), r.i("per_page", 50), "users");
        });
        rt.add("POST", hosts, V1 + "gyms/{gid}/challenge", r -> challenge(db, r));
        rt.add("POST", hosts, V1 + "gyms/{gid}/result", r -> result(db, r));
        rt.add("GET", hosts, V1 + "users/{uid}/quiz/histories", r -> {
            viewer(db, r);
            int uid = num(db.need("users", r.i("uid"), "User"), "id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : Db.sorted(db.where("gym_summaries", s -> num(s, "uid") == uid && num(s, "games") > 0), Comparator.comparingLong((JsonObject s) -> num(s, "last_time")).reversed())) {
                JsonObject o = new JsonObject(), sum = new JsonObject();
                o.addProperty("id", num(s, "gid"));
                o.addProperty("title", str(db.byId("gyms", num(s, "gid")), "title"));
                o.addProperty("timestamp", num(s, "last_time"));
                for (String k : new String[]{"win", "lose", "tie"}) sum.addProperty(k, num(s, k));
                o.add("summary", sum);
                o.addProperty("result", num(s, "last"));
                out.add(o);
            }
            return Db.page(out, r.i("page", 1), r.i("per_page", 50), "games");
        });
    }

    /** POST gyms/{gid}/challenge: picks a rival (the uid asked for, else the closest level among the gym's players) and six questions. */
    private static JsonObject challenge(Db db, Http.Req r) {
        int me = Api.auth(db, r);
        JsonObject gym = db.need("gyms", r.i("gid"), "Gym");
        int gid = num(gym, "id"), myLevel = level(db, db.user(me));
        Integer asked = opt(r, "uid");
        JsonObject rival;
        if (asked != null) {
            rival = db.need("users", asked, "User");
            if (asked == me) throw new Http.Fail(400, "You cannot challenge yourself");
            if (db.friendshipStatus(me, asked) == BLOCKED) throw new Http.Fail(403, "You cannot challenge this user");
        } else {
            Set<Integer> players = new LinkedHashSet<>(ids(db.where("gym_summaries", s -> num(s, "gid") == gid && num(s, "games") > 0), "uid"));
            List<JsonObject> pool = db.where("users", u -> num(u, "id") != me && db.friendshipStatus(me, num(u, "id")) != BLOCKED);
            if (pool.isEmpty()) throw new Http.Fail(404, "No rival is available right now");
            Collections.shuffle(pool, RANDOM);   // the stable sort keeps equally good rivals in random order
            pool.sort(Comparator.comparingInt((JsonObject u) -> players.contains(num(u, "id")) ? 0 : 1)
                    .thenComparingInt(u -> Math.abs(level(db, u) - myLevel)));
            rival = pool.get(0);
        }
        boolean avOnly = r.i("av", 0) == 1, debug = r.i("debug", 0) == 1;
        List<JsonObject> qs = db.where("questions", q -> num(q, "gym") == gid && (!avOnly || num(q, "type") == 1));
        if (qs.isEmpty()) throw new Http.Fail(404, "This gym has no questions yet");
        if (!debug) Collections.shuffle(qs, RANDOM);
        qs = qs.subList(0, Math.min(6, qs.size()));
        int rivalLevel = level(db, rival);
        JsonObject who = db.userJson(rival, me);
        who.addProperty("level", rivalLevel);
        who.addProperty("time_cost", Math.max(1500, 5500 - 400 * rivalLevel));
        JsonObject rs = rival.has("quiz_summary") ? rival.getAsJsonObject("quiz_summary") : null;
        who.addProperty("win_rate", rs == null || num(rs, "challenged") == 0 ? 0f : (float) num(rs, "win") / num(rs, "challenged"));
        JsonArray quizzes = new JsonArray(), ids = new JsonArray();
        for (JsonObject q : qs) { quizzes.add(quizJson(q)); ids.add(num(q, "id")); }
        db.table("quiz_challenges").removeIf(c -> num(c, "uid") == me && num(c, "gid") == gid);
        JsonObject c = pair("uid", me, "gid", gid);
        c.addProperty("rival", num(rival, "id")); c.add("questions", ids); c.addProperty("created", Api.now());
        db.insert("quiz_challenges", c);
        JsonObject o = Api.ok();
        o.add("challenger", who);
        o.add("quizzes", quizzes);
        return o;
    }

    /** POST gyms/{gid}/result: checks the answers against the open challenge, scores them, and updates the player's gym record, summary, level and champions. */
    private static JsonObject result(Db db, Http.Req r) {
        int me = Api.auth(db, r);
        JsonObject gym = db.need("gyms", r.i("gid"), "Gym"), body = r.jsonBody();
        int gid = num(gym, "id");
        if (body == null) throw new Http.Fail(400, "Missing result");
        JsonObject ch = db.first("quiz_challenges", c -> num(c, "uid") == me && num(c, "gid") == gid);
        if (ch == null) throw new Http.Fail(400, "There is no challenge in progress in this gym");
        if (num(body, "challenger_id") != num(ch, "rival")) throw new Http.Fail(400, "The rival does not match the challenge");
        int outcome = num(body, "result");
        if (outcome < -1 || outcome > 1) throw new Http.Fail(400, "Invalid result: " + outcome);
        Set<Integer> asked = new LinkedHashSet<>(), done = new LinkedHashSet<>();
        for (JsonElement e : ch.getAsJsonArray("questions")) asked.add(e.getAsInt());
        int correct = 0, score = 0;
        JsonElement qa = body.get("quizzes");
        for (JsonElement e : qa != null && qa.isJsonArray() ? qa.getAsJsonArray() : new JsonArray()) {
            JsonObject a = e.getAsJsonObject();
            int id = num(a, "id"), ms = num(a, "time_spend");
            if (id == 0) continue;
            if (!asked.contains(id)) throw new Http.Fail(400, "Question " + id + " was not part of this challenge");
            JsonObject q = db.byId("questions", id);
            boolean right = (!a.has("type") || "RIGHT".equals(str(a, "type"))) && num(a, "answer") == num(q, "correct") + 1 && ms < MAX_QUIZ_MS;
            if (!right || !done.add(id)) continue;
            correct++;
            score += Math.min(100, (int) (num(q, "level") * 10 / (0.001F * Math.max(0, ms))));
        }
        db.table("quiz_challenges").remove(ch);
        int stars = correct >= 6 ? 3 : correct >= 4 ? 2 : correct >= 2 ? 1 : 0;
        long now = Api.now();
        JsonObject game = pair("uid", me, "gid", gid);
        game.addProperty("rival", num(ch, "rival")); game.addProperty("result", outcome); game.addProperty("score", score);
        game.addProperty("correct", correct); game.addProperty("stars", stars); game.addProperty("created", now);
        db.insert("quiz_games", game);

        JsonObject oldChamp = champion(db, gid);
        JsonObject s = db.first("gym_summaries", x -> num(x, "gid") == gid && num(x, "uid") == me);
        if (s == null) {
            s = pair("gid", gid, "uid", me);
            for (String k : new String[]{"stars", "games", "win", "lose", "tie", "likes"}) s.addProperty(k, 0);
            s.addProperty("first_time", now);
            db.insert("gym_summaries", s);
        }
        String k = outcome > 0 ? "win" : outcome < 0 ? "lose" : "tie";
        s.addProperty("games", num(s, "games") + 1);
        s.addProperty(k, num(s, k) + 1);
        s.addProperty("stars", Math.max(num(s, "stars"), stars));
        s.addProperty("last", outcome);
        s.addProperty("last_time", now);

        JsonObject sum = summary(db, me);
        int before = num(sum, "level");
        sum.addProperty("challenged", num(sum, "challenged") + 1);
        sum.addProperty(k, num(sum, k) + 1);
        sum.addProperty("max_star", Math.max(num(sum, "max_star"), stars));
        sum.addProperty("experience", num(sum, "experience") + score / 10 + (outcome > 0 ? 20 : outcome == 0 ? 10 : 5));
        sum.addProperty("level", levelFor(db, num(sum, "experience")));
        JsonObject newChamp = champion(db, gid);
        if (newChamp != oldChamp) {
            if (oldChamp != null) { JsonObject os = summary(db, num(oldChamp, "uid")); os.addProperty("champions", Math.max(0, num(os, "champions") - 1)); }
            JsonObject ns = summary(db, num(newChamp, "uid"));
            ns.addProperty("champions", num(ns, "champions") + 1);
        }
        gym.addProperty("updated_at", now);
        JsonObject o = Api.ok("Result saved");
        o.addProperty("level", num(sum, "level"));
        o.addProperty("level_up", num(sum, "level") > before);
        o.addProperty("score", score);
        o.addProperty("stars", stars);
        return o;
    }

    private static JsonObject gymJson(Db db, JsonObject g, Integer viewer) {
        int gid = num(g, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", gid);
        o.addProperty("title", str(g, "title"));
        o.addProperty("cover", str(g, "cover"));
        for (String k : new String[]{"likes", "shares", "views", "arena", "genre", "musician"}) o.addProperty(k, num(g, k));
        o.addProperty("comments", comments(db, "gym", gid).size());
        o.addProperty("updated_at", num(g, "updated_at"));
        o.addProperty("is_liked", db.liked(viewer, "gym", gid));
        JsonArray kw = g.has("keywords") ? g.getAsJsonArray("keywords") : new JsonArray();
        o.add("keywords", kw);
        int related = 0;
        for (String t : new String[]{"score", "course"})
            for (JsonObject p : db.where(TABLES.get(t), p -> seen(db, viewer, t, p))) {
                boolean hit = false;
                for (JsonElement w : kw) hit |= str(p, "title").toLowerCase().contains(w.getAsString().toLowerCase());
                if (hit) related++;
            }
        o.addProperty("related_products", related);
        JsonObject champ = champion(db, gid);
        if (champ != null) o.add("champion", db.userJson(db.user(num(champ, "uid")), viewer));
        o.addProperty("players", plays(db, gid));
        return o;
    }

    /** A question as JSON.Quiz reads it; answers carry option (1-based) and the correct flag the client plays with. */
    private static JsonObject quizJson(JsonObject q) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "type", "level", "cost"}) o.addProperty(k, num(q, k));
        o.addProperty("question", str(q, "question"));
        o.addProperty("image", str(q, "image"));
        if (q.has("media")) o.add("media", q.get("media"));
        JsonArray answers = new JsonArray();
        JsonArray src = q.getAsJsonArray("answers");
        for (int i = 0; i < src.size(); i++) {
            JsonObject a = new JsonObject();
            a.addProperty("option", i + 1);
            a.addProperty("answer", src.get(i).getAsString());
            a.addProperty("correct", i == num(q, "correct"));
            answers.add(a);
        }
        o.add("answers", answers);
        return o;
    }

    private static JsonArray awards(Db db, Integer viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject w : Db.sorted(db.table("quiz_awards"), Comparator.comparingInt((JsonObject w) -> num(w, "require_level")))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(w, "id"));
            o.addProperty("title", str(w, "title"));
            o.addProperty("icon", str(w, "icon"));
            o.addProperty("require_level", num(w, "require_level"));
            o.addProperty("point", num(w, "point"));
            o.addProperty("reedemed", viewer != null && redeemed(db, viewer, num(w, "id")));
            a.add(o);
        }
        return a;
    }
    private static boolean redeemed(Db db, int uid, int award) {
        return db.first("quiz_redeems", x -> num(x, "uid") == uid && num(x, "award") == award) != null;
    }
    private static JsonObject points(JsonObject u, int delta, String msg) {
        u.addProperty("point", Math.max(0, num(u, "point") + delta));
        JsonObject o = Api.ok(msg);
        o.addProperty("remaining_point", num(u, "point"));
        return o;
    }

    /** The champion's gym record: most stars, then most wins, then who got there first. */
    private static JsonObject champion(Db db, int gid) {
        List<JsonObject> rows = db.where("gym_summaries", s -> num(s, "gid") == gid && num(s, "games") > 0 && db.user(num(s, "uid")) != null);
        return rows.isEmpty() ? null : Db.sorted(rows, rank()).get(0);
    }
    private static Comparator<JsonObject> rank() {
        return Comparator.comparingInt((JsonObject s) -> -num(s, "stars")).thenComparingInt(s -> -num(s, "win")).thenComparingLong(s -> num(s, "first_time")).thenComparingInt(s -> num(s, "id"));
    }
    private static int plays(Db db, int gid) {
        int n = 0;
        for (JsonObject s : db.where("gym_summaries", s -> num(s, "gid") == gid)) n += num(s, "games");
        return n;
    }
    /** The user's quiz_summary, created (level 1, all zero) on first play. */
    private static JsonObject summary(Db db, int uid) {
        JsonObject u = db.user(uid);
        if (!u.has("quiz_summary")) {
            JsonObject s = new JsonObject();
            for (String k : new String[]{"challenged", "champions", "experience", "win", "lose", "tie", "max_star"}) s.addProperty(k, 0);
            s.addProperty("level", levelFor(db, 0));
            u.add("quiz_summary", s);
        }
        return u.getAsJsonObject("quiz_summary");
    }
    private static int level(Db db, JsonObject u) {
        return u != null && u.has("quiz_summary") ? num(u.getAsJsonObject("quiz_summary"), "level") : levelFor(db, 0);
    }
    private static int levelFor(Db db, int experience) {
        int lvl = 1;
        for (JsonObject l : db.table("quiz_levels")) if (num(l, "experience") <= experience) lvl = Math.max(lvl, num(l, "level"));
        return lvl;
    }
    private static JsonArray filterItems(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject x : rows) { JsonObject o = new JsonObject(); o.addProperty("id", num(x, "id")); o.addProperty("title", str(x, "title")); a.add(o); }
        return a;
    }

    // =============================================================== shared helpers

    /** The signed-in user, who must be the {uid} of the path. */
    private static int self(Db db, Http.Req r) {
        int me = Api.auth(db, r);
        if (r.i("uid") != me) throw new Http.Fail(403, "You can only see or change your own");
        return me;
    }
    /** The signed-in uid, null for a guest; a token that came but is no longer valid is a 401. */
    private static Integer viewer(Db db, Http.Req r) {
        Integer v = Api.viewer(db, r);
        if (v == null && r.s("api_token") != null) throw new Http.Fail(401, "Your session has expired, please sign in again");
        return v;
    }
    private static Integer opt(Http.Req r, String name) { return r.s(name) == null ? null : r.i(name); }
    private static boolean flag(Http.Req r, String name) {
        String v = r.s(name);
        if ("true".equalsIgnoreCase(v) || "1".equals(v)) return true;
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) return false;
        throw new Http.Fail(400, "Invalid " + name + ": " + v);
    }
    private static int parseId(String v, String name) {
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Http.Fail(400, "Invalid " + name + ": " + v); }
    }

    interface Extra { void add(JsonObject user, JsonObject json); }

    /** Users by id as User JSON seen by viewer, each with extra fields; ids of deleted users are skipped. */
    private static List<JsonObject> users(Db db, List<Integer> ids, Integer viewer, Extra extra) {
        List<JsonObject> out = new ArrayList<>();
        for (int id : ids) {
            JsonObject u = db.user(id);
            if (u == null) continue;
            JsonObject o = db.userJson(u, viewer);
            if (extra != null) extra.add(u, o);
            out.add(o);
        }
        return out;
    }
    private static List<Integer> ids(List<JsonObject> rows, String key) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject r : rows) out.add(num(r, key));
        return out;
    }
    private static JsonObject list(String key, List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject i : items) a.add(i);
        JsonObject o = Api.ok();
        o.add(key, a);
        return o;
    }
    private static JsonObject pair(String k1, int v1, String k2, int v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }
    private static JsonObject ref(String type, int id) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("id", id);
        return o;
    }
    private static void notice(Db db, int to, int from, String type, JsonObject product, String comment) {
        JsonObject n = pair("uid", to, "from", from);
        n.addProperty("type", type);
        if (product != null) n.add("product", product);
        n.addProperty("comment", comment);
        n.addProperty("viewed", false);
        n.addProperty("created", Api.now());
        db.insert("notices", n);
    }

    // =============================================================== seed

    /**
     * Loads seed-social.json (system property stubserver.seed.social, else beside stubserver.seed):
     * rows are appended to Db's tables (notices get fresh ids), quiz_summaries go into users that
     * have none, comment counts are set from the comments, seeded shares raise share counts, and
     * every audio question gets its tone rendered as a WAV under /media/.
     */
    private static void seed(Db db) {
        String main = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        Path p = Paths.get(System.getProperty("stubserver.seed.social", Paths.get(main).resolveSibling("seed-social.json").toString()));
        JsonObject seed;
        try { seed = new JsonParser().parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject(); }
        catch (IOException e) { throw new IllegalStateException("cannot read seed " + p.toAbsolutePath(), e); }
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                JsonObject row = x.getAsJsonObject();
                if (e.getKey().equals("quiz_summaries")) {
                    JsonObject u = db.user(num(row, "uid"));
                    if (u != null && !u.has("quiz_summary")) {
                        JsonObject q = new JsonObject();
                        for (Map.Entry<String, JsonElement> f : row.entrySet()) if (!f.getKey().equals("uid")) q.add(f.getKey(), f.getValue());
                        u.add("quiz_summary", q);
                    }
                } else if (e.getKey().equals("notices")) db.insert("notices", row);
                else db.table(e.getKey()).add(row);
            }
        }
        for (JsonObject c : db.table("comments")) {
            JsonObject row = db.byId(TABLES.getOrDefault(str(c, "type"), "-"), num(c, "pid"));
            if (row != null) row.addProperty("comments", comments(db, str(c, "type"), num(c, "pid")).size());
        }
        for (JsonElement x : seed.has("shares") ? seed.getAsJsonArray("shares") : new JsonArray()) {
            JsonObject s = x.getAsJsonObject(), row = db.byId(TABLES.getOrDefault(str(s, "type"), "-"), num(s, "pid"));
            if (row != null) row.addProperty("shares", num(row, "shares") + 1);
        }
        for (JsonObject q : db.table("questions")) {
            String url = q.has("media") ? str(q.getAsJsonObject("media"), "url") : "";
            int at = url.indexOf("/media/");
            if (at >= 0 && q.has("tone")) db.uploads.put(url.substring(at + 7), new Media.Blob("audio/wav", tone(q.get("tone").getAsDouble(), 2)));
        }
    }

    /** A mono 8 kHz 8-bit PCM WAV of a sine tone that fades out. */
    static byte[] tone(double hz, int seconds) {
        int rate = 8000, n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Function<Integer, byte[]> le = v -> new byte[]{(byte) v.intValue(), (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
        try {
            out.write("RIFF".getBytes(StandardCharsets.US_ASCII)); out.write(le.apply(36 + n));
            out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)); out.write(le.apply(16));
            out.write(new byte[]{1, 0, 1, 0}); out.write(le.apply(rate)); out.write(le.apply(rate));
            out.write(new byte[]{1, 0, 8, 0});
            out.write("data".getBytes(StandardCharsets.US_ASCII)); out.write(le.apply(n));
        } catch (IOException e) { throw new IllegalStateException(e); }
        for (int i = 0; i < n; i++) out.write(128 + (int) (100 * (1 - (double) i / n) * Math.sin(2 * Math.PI * hz * i / rate)));
        return out.toByteArray();
    }
}
