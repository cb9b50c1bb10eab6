// Stand-in for the Music2Gather API server, written for this project (the real server is not
// available): the api/v1 endpoints of data/api/M2GServiceLegacy.java, answered from the state in
// Db. Every reply is HTTP 200 with {"status", "message"}; the app reads a non-200 "status" as
// ApiErrorException (401 = signed out, 402 = not enough coins, 403 = forbidden).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import static stubserver.Db.bool;
import static stubserver.Db.num;
import static stubserver.Db.str;

final class Api {
    private Api() {}

    static final String API_HOSTS = "api\\.host\\.example|staging\\.host\\.example|localhost|127\\.0\\.0\\.1";
    private static final String V1 = "api/v1/";
    static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    static JsonObject ok() { return ok("OK"); }
    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", message);
        return o;
    }
    static long now() { return System.currentTimeMillis() / 1000; }

    /** The signed-in uid from api_token (query or part); 401 when absent or unknown. */
    static int auth(Db db, Http.Req r) {
        String token = r.s("api_token");
        if (token == null) throw new Http.Fail(401, "Please sign in first");
        Integer uid = db.uidOf(token);
        if (uid == null) throw new Http.Fail(401, "Your session has expired, please sign in again");
        return uid;
    }
    /** The signed-in uid if a valid token came, else null (guest). */
    static Integer viewer(Db db, Http.Req r) { return db.uidOf(r.s("api_token")); }

    static String mediaBase(Http.Req r) { return "https://" + (r.host.matches(API_HOSTS) && !r.host.matches("localhost|127.*") ? r.host : "api.host.example") + "/media/"; }

    static void register(Http.Router rt, Db db) {
        String hosts = API_HOSTS;

        // ---- media ----
        rt.add("GET", hosts, "media/**", r -> {
            Media.Blob b = Media.get(db, r.vars.get("rest"));
            return b == null ? Http.Raw.json(404, Api.fail(404, "No media " + r.path)) : new Http.Raw(200, b.type, b.data);
        });

        // ---- session ----
        rt.add("POST", hosts, V1 + "users/login", r -> {
            String provider = r.s("auth_provider") == null ? "email" : r.s("auth_provider");
            JsonObject u;
            if (provider.equals("email")) {
                String email = r.s("account"), password = r.p("password");
                if (email == null || password == null || password.isEmpty()) throw new Http.Fail(400, "Please enter your email and password");
                u = db.userByEmail(email);
                if (u == null || !str(u, "password").equals(password)) throw new Http.Fail(400, "Incorrect email or password");
            } else if (provider.equals("facebook")) {
                JsonObject fb = db.first("facebook", f -> str(f, "access_token").equals(r.p("password")));
                if (fb == null) throw new Http.Fail(401, "Facebook sign-in failed: invalid access token");
                u = socialUser(db, "facebook_id", str(fb, "id"), str(fb, "email").isEmpty() ? r.s("account") : str(fb, "email"), str(fb, "name"), "facebook");
            } else if (provider.equals("weixin")) {
                String openid = r.s("openid"), token = r.p("password");
                if (openid == null || token == null || !openid.equals(db.weixinTokens.get(token)))
                    throw new Http.Fail(401, "WeChat sign-in failed: invalid access token");
                JsonObject acct = Outside.weixinAccount(db, a -> openid.equals(str(a, "openid")));
                u = socialUser(db, "weixin_openid", openid, null, acct == null ? "WeChat user" : str(acct, "nickname"), "weixin");
            } else throw new Http.Fail(400, "Unknown auth_provider " + provider);
            int uid = num(u, "id");
            String device = r.s("device_id");
            if (device != null) bindDevice(db, device, uid, null, null);
            JsonObject o = ok("Signed in");
            o.addProperty("api_token", db.login(uid));
            o.addProperty("uid", uid);
            return o;
        });
        rt.add("POST", hosts, V1 + "users/logout", r -> {
            int uid = auth(db, r);
            db.sessions.remove(r.s("api_token"));
            if (!db.sessions.containsValue(uid)) for (JsonObject d : db.where("devices", d -> num(d, "uid") == uid)) d.remove("uid");
            return ok("Signed out");
        });
        rt.add("POST", hosts, V1 + "users", r -> {
            String email = r.s("account"), password = r.p("password");
            if (email == null || !EMAIL.matcher(email).matches()) throw new Http.Fail(400, "Please enter a valid email address");
            if (password == null || password.length() < 6) throw new Http.Fail(400, "The password must have at least 6 characters");
            if (db.userByEmail(email) != null) throw new Http.Fail(400, "This email is already registered");
            JsonObject u = new JsonObject();
            u.addProperty("email", email);
            u.addProperty("password", password);
            u.addProperty("name", email.substring(0, email.indexOf('@')));
            u.addProperty("method", "email");
            u.addProperty("avatar", "");
            u.addProperty("point", 0);
            u.addProperty("membership_level", "");
            u.addProperty("created", now());
            JsonObject o = ok("Registration succeeded");
            o.addProperty("uid", num(db.insert("users", u), "id"));
            return o;
        });
        rt.add("POST", hosts, V1 + "users/forget_password", r -> {
            String email = r.s("email");
            if (email == null || !EMAIL.matcher(email).matches()) throw new Http.Fail(400, "Please enter a valid email address");
            JsonObject u = db.userByEmail(email);
            if (u == null) throw new Http.Fail(404, "No account uses this email");
            JsonObject mail = new JsonObject();
            String token = db.newSecret("r");
            mail.addProperty("to", str(u, "email"));
            mail.addProperty("uid", num(u, "id"));
            mail.addProperty("subject", "Reset your Music2Gather password");
            mail.addProperty("link", "https://web.host.example/password/reset?token=" + token);
            mail.addProperty("sent", now());
            db.insert("outbox", mail);
            return ok("We have sent a password reset link to " + str(u, "email"));
        });

        // ---- users ----
        rt.add("GET", hosts, V1 + "users/{uid}", r -> {
            Integer viewer = viewer(db, r);
            if (r.s("api_token") != null && viewer == null) throw new Http.Fail(401, "Your session has expired, please sign in again");
            JsonObject u = db.need("users", r.i("uid"), "User");
            JsonObject o = ok();
            o.add("data", db.userJson(u, viewer));
            return o;
        });
        rt.add("POST", hosts, V1 + "users/{uid}/update", r -> update(db, r));

        // ---- device ----
        rt.add("POST", hosts, V1 + "device", r -> {
            String id = r.s("DeviceID");
            if (id == null) throw new Http.Fail(400, "Missing DeviceID");
            bindDevice(db, id, viewer(db, r), r.s("Platform"), r.s("DeviceModel"));
            return ok("Device registered");
        });

        // ---- dashboard ----
        rt.add("GET", hosts, V1 + "dashboard", r -> dashboard(db, viewer(db, r)));

        // ---- notices ----
        rt.add("GET", hosts, V1 + "notices", r -> {
            int uid = auth(db, r);
            List<JsonObject> mine = Db.sorted(db.where("notices", n -> num(n, "uid") == uid), Comparator.comparingLong((JsonObject n) -> num(n, "created")).reversed());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : mine) list.add(db.noticeJson(n, uid));
            JsonObject o = Db.page(list, r.i("page", 1), r.i("per_page", 50), "notices");
            o.addProperty("has_unseen", mine.stream().anyMatch(n -> !bool(n, "viewed")));
            return o;
        });
        rt.add("POST", hosts, V1 + "notices/{type}/{nid}", r -> {
            int uid = auth(db, r), nid = r.i("nid");
            JsonObject n = db.first("notices", x -> num(x, "id") == nid && num(x, "uid") == uid);
            if (n == null || !str(n, "type").equals(r.vars.get("type"))) throw new Http.Fail(404, "Notice not found");
            n.addProperty("viewed", true);
            return ok();
        });
    }

    static JsonObject fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** The account linked to a Facebook id / WeChat openid; linked by email or created on first sign-in. */
    private static JsonObject socialUser(Db db, String key, String extId, String email, String name, String method) {
        JsonObject u = db.first("users", x -> extId.equals(str(x, key)));
        if (u == null && email != null && !email.isEmpty()) u = db.userByEmail(email);
        if (u == null) {
            u = new JsonObject();
            if (email != null && !email.isEmpty()) u.addProperty("email", email);
            u.addProperty("name", name);
            u.addProperty("method", method);
            u.addProperty("avatar", "");
            u.addProperty("point", 0);
            u.addProperty("membership_level", "");
            u.addProperty("created", now());
            db.insert("users", u);
        }
        u.addProperty(key, extId);
        return u;
    }

    private static void bindDevice(Db db, String deviceId, Integer uid, String platform, String model) {
        JsonObject d = db.first("devices", x -> deviceId.equals(str(x, "device_id")));
        if (d == null) { d = new JsonObject(); d.addProperty("device_id", deviceId); db.insert("devices", d); }
        if (uid != null) d.addProperty("uid", uid);
        if (platform != null) d.addProperty("platform", platform);
        if (model != null) d.addProperty("model", model);
        d.addProperty("updated", now());
    }

    /** POST users/{uid}/update: applies whichever fields came; images come as file parts. */
    private static JsonObject update(Db db, Http.Req r) {
        int me = auth(db, r), uid = r.i("uid");
        if (me != uid) throw new Http.Fail(403, "You can only edit your own profile");
        JsonObject u = db.need("users", uid, "User");
        JsonObject o = ok("Profile updated");
        boolean any = false;
        String v;
        if ((v = r.p("name")) != null) {
            if (v.trim().isEmpty()) throw new Http.Fail(400, "The name cannot be empty");
            if (v.trim().length() > 40) throw new Http.Fail(400, "The name is too long");
            u.addProperty("name", v.trim()); any = true;
        }
        if ((v = r.p("email")) != null) {
            if (!EMAIL.matcher(v.trim()).matches()) throw new Http.Fail(400, "Please enter a valid email address");
            JsonObject other = db.userByEmail(v);
            if (other != null && num(other, "id") != uid) throw new Http.Fail(400, "This email is already registered");
            u.addProperty("email", v.trim()); any = true;
        }
        if ((v = r.p("contact_mail")) != null) {
            if (!v.trim().isEmpty() && !EMAIL.matcher(v.trim()).matches()) throw new Http.Fail(400, "Please enter a valid email address");
            u.addProperty("contact_mail", v.trim()); any = true;
        }
        if ((v = r.p("password")) != null) {
            String old = r.p("old_password");
            if (u.has("password") && !str(u, "password").equals(old)) throw new Http.Fail(400, "The current password is incorrect");
            if (v.length() < 6) throw new Http.Fail(400, "The password must have at least 6 characters");
            u.addProperty("password", v); any = true;
        }
        if ((v = r.p("gender")) != null) {
            if (!v.equals("male") && !v.equals("female")) throw new Http.Fail(400, "Gender must be male or female");
            u.addProperty("gender", v); any = true;
        }
        if (r.p("birth_y") != null || r.p("birth_m") != null || r.p("birth_d") != null) {
            int y = r.i("birth_y"), m = r.i("birth_m"), d = r.i("birth_d");
            Calendar c = Calendar.getInstance();
            c.setLenient(false);
            try { c.clear(); c.set(y, m - 1, d); c.getTime(); } catch (IllegalArgumentException e) { throw new Http.Fail(400, "Invalid birthday"); }
            if (c.after(Calendar.getInstance()) || y < 1900) throw new Http.Fail(400, "Invalid birthday");
            u.addProperty("birth_y", String.valueOf(y)); u.addProperty("birth_m", String.valueOf(m)); u.addProperty("birth_d", String.valueOf(d));
            any = true;
        }
        for (String k : new String[]{"country", "city", "introduction", "website"})
            if ((v = r.p(k)) != null) { u.addProperty(k, v.trim()); any = true; }
        for (String k : new String[]{"avatar", "banner"}) {
            Http.Part f = r.file(k);
            if (f == null) continue;
            if (f.data.length == 0 || Media.sniff(f.data).startsWith("application")) throw new Http.Fail(400, "The " + k + " must be a JPEG or PNG image");
            String url = mediaBase(r) + Media.store(db, "u" + uid + "-" + k, f.data);
            u.addProperty(k, url);
            o.addProperty("url", url);
            any = true;
        }
        if (!any) throw new Http.Fail(400, "Nothing to update");
        return o;
    }

    /** GET dashboard: every section derived from the catalogue (newest/most viewed first). */
    private static JsonObject dashboard(Db db, Integer viewer) {
        JsonObject o = ok();
        JsonArray boards = new JsonArray();
        for (JsonObject b : db.table("banners")) {
            JsonObject x = new JsonObject();
            x.addProperty("link", str(b, "link"));
            x.addProperty("image_url", str(b, "image_url"));
            boards.add(x);
        }
        o.add("boards", boards);
        List<JsonObject> publishers = db.where("users", u -> bool(u, "is_publisher"));
        o.add("new_teachers", users(db, Db.sorted(publishers, Comparator.comparingLong((JsonObject u) -> num(u, "created")).reversed()), viewer));
        o.add("popular_teachers", users(db, Db.sorted(publishers, Comparator.comparingInt((JsonObject u) -> db.where("follows", f -> num(f, "to") == num(u, "id")).size()).reversed()), viewer));
        o.add("courses", products(db, "course", Db.sorted(db.table("courses"), Comparator.comparingInt((JsonObject c) -> num(c, "views")).reversed())));
        o.add("new_courses", products(db, "course", Db.sorted(db.table("courses"), Comparator.comparing((JsonObject c) -> str(c, "publish_date")).reversed())));
        JsonArray sheets = products(db, "score", Db.sorted(db.where("scores", s -> bool(s, "is_sheet")), Comparator.comparing((JsonObject c) -> str(c, "publish_date")).reversed()));
        for (int i = 0; i < sheets.size(); i++) { // DashboardFragment opens a new score's row as a course of it: the score's first course
            JsonObject p = sheets.get(i).getAsJsonObject(), c = db.first("courses", x -> num(x, "score_id") == num(p, "score_id"));
            if (c != null) p.addProperty("course_id", num(c, "id"));
        }
        o.add("sheets", sheets);
        JsonArray instruments = new JsonArray();
        for (JsonObject i : db.table("instruments")) {
            JsonObject x = new JsonObject();
            x.addProperty("id", num(i, "id")); x.addProperty("title", str(i, "title")); x.addProperty("icon", str(i, "icon"));
            instruments.add(x);
        }
        o.add("instruments", instruments);
        JsonArray choices = new JsonArray();
        for (JsonObject e : db.table("editor_choices")) {
            JsonObject x = new JsonObject();
            x.addProperty("id", num(e, "id")); x.addProperty("title", str(e, "title")); x.addProperty("cover", str(e, "cover"));
            choices.add(x);
        }
        o.add("editor_choices", choices);
        JsonArray stores = new JsonArray();
        for (JsonObject s : db.table("stores")) stores.add(db.storeJson(s, viewer));
        o.add("stores", stores);
        return o;
    }

    private static JsonArray users(Db db, List<JsonObject> rows, Integer viewer) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < rows.size() && i < 10; i++) a.add(db.userJson(rows.get(i), viewer));
        return a;
    }
    private static JsonArray products(Db db, String type, List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < rows.size() && i < 10; i++) a.add(db.productJson(type, rows.get(i)));
        return a;
    }
}
