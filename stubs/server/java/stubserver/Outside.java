// Stand-in for the outside services the Music2Gather app calls, written for this project: WeChat's
// OAuth token endpoint (api.weixin.qq.com, data/api/WeixinService.java), Facebook Graph's "me"
// (graph.facebook.com, SignInFragment), the web pages of the app's web hosts and the connectivity
// check's clients3.google.com/generate_204 (plain HTTP); all answered from the seed data in Db.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

import static stubserver.Db.num;
import static stubserver.Db.str;

final class Outside {
    private Outside() {}

    static final String WEB_HOSTS = "web\\.host\\.example|app\\.webeditor\\.example|www\\.sheetshop\\.example";

    /** An entry of seed "weixin".accounts: {code, openid, nickname}. */
    static JsonObject weixinAccount(Db db, Predicate<JsonObject> p) {
        JsonObject wx = db.config.getAsJsonObject("weixin");
        if (wx == null || !wx.has("accounts")) return null;
        for (JsonElement e : wx.getAsJsonArray("accounts")) if (p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    static void register(Http.Router rt, Db db) {
        // The connectivity check (ReactiveNetwork's walled-garden ping, plain HTTP): online answers 204.
        rt.add("GET", "clients3\\.google\\.com", "generate_204", r -> new Http.Raw(204, "text/plain", new byte[0]));

        // WeChat: exchanges an authorization code (handed to the app by the WeChat app) for a token.
        rt.add("GET", "api\\.weixin\\.qq\\.com", "sns/oauth2/access_token", r -> {
            JsonObject wx = db.config.getAsJsonObject("weixin");
            if (wx == null || !str(wx, "appid").equals(r.p("appid"))) return wxError(40013, "invalid appid");
            if (!str(wx, "secret").equals(r.p("secret"))) return wxError(40125, "invalid appsecret");
            if (!"authorization_code".equals(r.p("grant_type"))) return wxError(40002, "invalid grant_type");
            String code = r.s("code");
            JsonObject acct = code == null ? null : weixinAccount(db, a -> code.equals(str(a, "code")));
            if (acct == null) return wxError(40029, "invalid code");
            String token = db.newSecret("wx");
            db.weixinTokens.put(token, str(acct, "openid"));
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 7200);
            o.addProperty("refresh_token", db.newSecret("wxr"));
            o.addProperty("openid", str(acct, "openid"));
            o.addProperty("scope", "snsapi_userinfo");
            o.addProperty("unionid", "u" + str(acct, "openid"));
            return o;
        });

        // Facebook Graph "me" (any API version prefix): the profile behind the access token.
        Http.Handler me = r -> {
            String token = r.s("access_token");
            if (token == null) { String a = r.headers.getFirst("Authorization"); if (a != null) token = a.replaceFirst("(?i)^(OAuth|Bearer)\\s+", ""); }
            String t = token;
            JsonObject fb = t == null ? null : db.first("facebook", f -> str(f, "access_token").equals(t));
            if (fb == null) {
                JsonObject err = new JsonObject(), e = new JsonObject();
                e.addProperty("message", "Invalid OAuth access token.");
                e.addProperty("type", "OAuthException");
                e.addProperty("code", 190);
                err.add("error", e);
                return Http.Raw.json(400, err);
            }
            String fields = r.s("fields") == null ? "id,name" : r.s("fields");
            JsonObject o = new JsonObject();
            for (String f : ("id," + fields).split(","))
                if (fb.has(f.trim()) && !f.trim().equals("access_token")) o.add(f.trim(), fb.get(f.trim()));
            return o;
        };
        rt.add("GET", "graph\\.facebook\\.com", "me", me);
        rt.add("GET", "graph\\.facebook\\.com", "{version}/me", me);

        // Web pages: shared course links show the course from the catalogue; other pages a plain page.
        rt.add("GET", WEB_HOSTS, "frontend/scores/{sid}/courses/{cid}", r -> {
            JsonObject c = db.byId("courses", r.i("cid"));
            if (c == null || num(c, "score_id") != r.i("sid")) return new Http.Raw(404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1></body></html>".getBytes("UTF-8"));
            JsonObject s = db.byId("scores", num(c, "score_id"));
            return Http.Raw.html("<html><head><title>" + esc(str(c, "title")) + "</title></head><body><h1>" + esc(str(c, "title"))
                    + "</h1><p>" + esc(str(s, "title")) + " - " + esc(str(db.user(num(c, "publisher")), "name")) + "</p><img src=\"" + esc(str(c, "cover")) + "\"></body></html>");
        });
        rt.add("GET", WEB_HOSTS, "**", r -> Http.Raw.html("<html><head><title>" + esc(r.host) + "</title></head><body><h1>" + esc(r.host)
                + "</h1><p>" + esc(r.path) + "</p></body></html>"));
        rt.add("GET", WEB_HOSTS, "", r -> Http.Raw.html("<html><head><title>" + esc(r.host) + "</title></head><body><h1>" + esc(r.host) + "</h1></body></html>"));
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
