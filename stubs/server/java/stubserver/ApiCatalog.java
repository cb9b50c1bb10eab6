// Stand-in for the Music2Gather API server, written for this project (the real server is not
// available): the catalogue (categories, search, scores, courses with lessons, measures, editor's
// choices, recommendations, publishers, stores), money (coin products, purchases, memberships,
// redeem codes, WeChat Pay orders, seller accounting), practices, memos and offline bundles of
// data/api/M2GServiceLegacy.java. State is Db's; catalogue seed comes from seed-catalog.json beside
// seed.json. Who unlocked what is the "privileges" table that ApiSocial lists (learnings,
// privileged_list); a purchase adds a row there. Replies follow Api.java: HTTP 200 with
// {"status", "message"}; 402 = not enough coins.
//
// Media handed out here live under /media/: covers, slides, sheets and question images are drawn
// by Media on request; audio (WAV tones) and zips are generated once into Db.uploads. An offline
// bundle is downloads/{type}-{id}.zip (served at /media/downloads/... and named by the path
// "/downloads/{type}-{id}.zip" that DownloadService fetches over SFTP): it unzips to
// course/{id}/data_en.json, data_zh_tw.json, data_zh_cn.json (CourseDetailResponse, links relative
// to the unzip root), course/{id}/media/... and course/{id}/accompaniments/*.wav; sheet pages come
// separately through the "sheets" URLs into course/sheet/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Db.bool;
import static stubserver.Db.num;
import static stubserver.Db.str;

final class ApiCatalog {
    private static final String V1 = "api/v1/";
    private static final TimeZone TZ = TimeZone.getTimeZone("Asia/Taipei");
    private static final Pattern OWN_MEDIA = Pattern.compile("^https?://(?:" + Api.API_HOSTS + ")/media/(.+)$");
    private static final String[] LANGS = {"en", "zh-Hant", "zh-Hans"}, LANG_FILES = {"data_en", "data_zh_tw", "data_zh_cn"};

    private final Db db;
    private ApiCatalog(Db db) { this.db = db; }

    static void register(Http.Router rt, Db db) {
        loadSeed(db);
        ApiCatalog c = new ApiCatalog(db);
        c.prepare();
        c.routes(rt, Api.API_HOSTS);
    }

    /** The bytes of an offline bundle by the path {type}/{pid}/download hands out (for an SFTP stand-in); null if none. */
    static byte[] bundleFile(Db db, String path) {
        Media.Blob b = path == null ? null : db.uploads.get(path.replaceFirst("^/+", ""));
        return b == null || !path.replaceFirst("^/+", "").startsWith("downloads/") ? null : b.data;
    }

    /** Adds the tables of seed-catalog.json (stubserver.seed.catalog, default: beside stubserver.seed) to db. */
    private static void loadSeed(Db db) {
        Path seed = Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        Path file = Paths.get(System.getProperty("stubserver.seed.catalog", seed.resolveSibling("seed-catalog.json").toString()));
        try {
            JsonObject o = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getKey().startsWith("_")) continue;
                if (e.getValue().isJsonArray()) for (JsonElement r : e.getValue().getAsJsonArray()) db.table(e.getKey()).add(r.getAsJsonObject());
                else db.config.add(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read catalogue seed " + file.toAbsolutePath(), e);
        }
    }

    /** Generates the audio of every course and score, the accompaniment packs, the offline bundles and the seeded uploads. */
    private void prepare() {
        for (JsonObject c : db.table("courses")) { bundle("course", c); accompanimentZip(c); }
        for (JsonObject s : db.table("scores")) bundle("score", s);
        for (JsonObject p : db.table("practices"))
            if (p.has("record_seconds") && !p.has("record_path")) {
                String path = "uploads/practice-" + num(p, "id") + ".wav";
                CatalogMedia.put(db.uploads, path, "audio/wav", CatalogMedia.wav(num(p, "record_seconds") * 1000, 330 + 20 * num(p, "id")));
                p.addProperty("record_path", path);
            }
        for (JsonObject m : db.table("memos")) {
            int id = num(m, "id");
            if (!m.has("images")) {
                JsonArray imgs = new JsonArray();
                for (int i = 1; i <= num(m, "seed_images"); i++) {
                    String path = "uploads/memo-" + id + "-" + i + ".png";
                    CatalogMedia.put(db.uploads, path, "image/png", Media.png(160, 120, 0xFFD54F + i * 0x10));
                    imgs.add(path);
                }
                m.add("images", imgs);
            }
            if (m.has("seed_voice_seconds") && !m.has("record_path")) {
                String path = "uploads/memo-" + id + "-voice.wav";
                CatalogMedia.put(db.uploads, path, "audio/wav", CatalogMedia.wav(num(m, "seed_voice_seconds") * 1000, 520));
                m.addProperty("record_path", path);
            }
        }
    }

    // =========================================================================================
    // routes
    // =========================================================================================
    private void routes(Http.Router rt, String hosts) {
        // ---- catalogue ----
        rt.add("GET", hosts, V1 + "categories", r -> {
            String lang = lang(r);
            JsonObject o = Api.ok();
            o.add("genres", filterItems("genres", lang));
            o.add("instruments", filterItems("instruments", lang));
            o.add("levels", filterItems("levels", lang));
            o.add("motivations", filterItems("motivations", lang));
            return o;
        });
        rt.add("GET", hosts, V1 + "recommend_tags", r -> recommendTags());
        rt.add("GET", hosts, V1 + "search", this::search);
        rt.add("GET", hosts, V1 + "scores", this::scores);
        rt.add("GET", hosts, V1 + "scores/{score_id}/detail", r -> {
            Integer viewer = viewer(r);
            JsonObject s = product("score", r.i("score_id"), viewer);
            seen(viewer, "score", s);
            JsonObject o = Api.ok();
            o.add("score", scoreJson(s, viewer, online(r), true, owns(viewer, "score", s)));
            return o;
        });
        rt.add("GET", hosts, V1 + "scores/{score_id}/courses", r -> {
            Integer viewer = viewer(r);
            JsonObject s = product("score", r.i("score_id"), viewer);
            List<Item> items = new ArrayList<>();
            for (JsonObject c : coursesOf(num(s, "id"), viewer)) items.add(new Item("course", c));
            items = filter(items, r);
            items = Db.sorted(items, order(r.s("sort"), byDate().reversed()));
            Out out = online(r);
            List<JsonObject> rows = new ArrayList<>();
            for (Item it : items) rows.add(courseJson(it.row, viewer, out, false, owns(viewer, "course", it.row)));
            JsonObject o = Db.page(rows, r.i("page", 1), r.i("per_page", 50), "courses");
            o.add("scores", scoreJson(s, viewer, out, false, owns(viewer, "score", s)));
            return o;
        });
        rt.add("GET", hosts, V1 + "scores/{score_id}/courses/{course_id}", r -> {
            Integer viewer = viewer(r);
            JsonObject c = product("course", r.i("course_id"), viewer);
            if (num(c, "score_id") != r.i("score_id")) throw new Http.Fail(404, "Course not found in this score");
            seen(viewer, "course", c);
            Out out = online(r);
            JsonObject o = Api.ok();
            o.add("course", courseJson(c, viewer, out, true, owns(viewer, "course", c)));
            JsonObject s = db.byId("scores", num(c, "score_id"));
            if (s != null) o.add("score", scoreJson(s, viewer, out, false, owns(viewer, "score", s)));
            return o;
        });
        rt.add("GET", hosts, V1 + "scores/{score_id}/courses/{course_id}/recommendations", r -> {
            Integer viewer = viewer(r);
            JsonObject c = product("course", r.i("course_id"), viewer);
            if (num(c, "score_id") != r.i("score_id")) throw new Http.Fail(404, "Course not found in this score");
            return Db.page(products(recommend(c, viewer)), r.i("page", 1), r.i("per_page", 50), "products");
        });
        rt.add("GET", hosts, V1 + "course/{pid}/measure", r -> {
            Integer viewer = viewer(r);
            JsonObject c = product("course", r.i("pid"), viewer);
            JsonObject m = content("course", num(c, "id")).getAsJsonObject("measure");
            if (m == null) throw new Http.Fail(404, "This course has no measure data");
            JsonObject o = Api.ok();
            o.add("data", measure(c, m));
            return o;
        });
        rt.add("GET", hosts, V1 + "editor_choices", r -> {
            viewer(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : db.table("editor_choices")) rows.add(o("id", num(e, "id"), "title", str(e, "title"), "cover", str(e, "cover")));
            return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "editor_choices");
        });
        rt.add("GET", hosts, V1 + "editor_choices/{editor_choice_id}", r -> {
            Integer viewer = viewer(r);
            JsonObject e = db.need("editor_choices", r.i("editor_choice_id"), "Editor's choice");
            List<Item> items = new ArrayList<>();
            if (e.has("products")) for (JsonElement ref : e.getAsJsonArray("products")) {
                JsonObject x = ref.getAsJsonObject();
                String type = str(x, "type");
                JsonObject row = db.byId("course".equals(type) ? "courses" : "scores", num(x, "id"));
                if (row != null && visible(viewer, type, row)) items.add(new Item(type, row));
            }
            return Db.page(products(items), r.i("page", 1), r.i("per_page", 50), "products");
        });
        rt.add("GET", hosts, V1 + "publishers", r -> {
            Integer viewer = viewer(r);
            String q = r.s("q");
            List<JsonObject> pubs = db.where("users", u -> bool(u, "is_publisher") && (q == null || str(u, "name").toLowerCase().contains(q.toLowerCase())));
            Comparator<JsonObject> c = r.i("is_new", 0) == 1
                    ? Comparator.comparingLong((JsonObject u) -> num(u, "created")).reversed()
                    : Comparator.comparingInt((JsonObject u) -> followers(num(u, "id"))).thenComparingInt(u -> views(num(u, "id"))).reversed();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : Db.sorted(pubs, c.thenComparingInt(u -> num(u, "id")))) rows.add(db.userJson(u, viewer));
            return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "teachers");
        });
        rt.add("GET", hosts, V1 + "stores", r -> {
            Integer viewer = viewer(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : Db.sorted(db.table("stores"), Comparator.comparingInt((JsonObject s) -> num(s, "views")).reversed())) rows.add(db.storeJson(s, viewer));
            return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "stores");
        });
        rt.add("GET", hosts, V1 + "stores/{id}", r -> {
            Integer viewer = viewer(r);
            JsonObject s = db.need("stores", r.i("id"), "Store");
            if (viewer == null || viewer != num(s, "owner")) s.addProperty("views", num(s, "views") + 1);
            // As the store page shows them: trending courses (most viewed) and new scores with sheets (search kinds 0 and 1).
            JsonArray sheets = new JsonArray(), courses = new JsonArray();
            for (Item it : Db.sorted(catalogue(viewer), byDate().reversed()))
                if (num(it.row, "publisher") == num(s, "owner") && "score".equals(it.type) && bool(it.row, "is_sheet")) sheets.add(db.productJson(it.type, it.row));
            for (Item it : Db.sorted(catalogue(viewer), Comparator.comparingInt((Item it) -> num(it.row, "views")).reversed()))
                if (num(it.row, "publisher") == num(s, "owner") && "course".equals(it.type)) courses.add(db.productJson(it.type, it.row));
            JsonObject o = Api.ok();
            o.add("store", db.storeJson(s, viewer));
            o.add("sheets", sheets);
            o.add("courses", courses);
            return o;
        });

        // ---- money ----
        rt.add("GET", hosts, V1 + "products", r -> {
            viewer(r);
            String cur = r.s("currency") == null ? "USD" : r.s("currency").toUpperCase(Locale.ROOT);
            JsonArray a = new JsonArray();
            for (JsonObject p : db.table("coin_products")) {
                JsonObject prices = p.getAsJsonObject("prices");
                if (prices == null || !prices.has(cur)) throw new Http.Fail(400, "Unsupported currency " + cur);
                a.add(o("id", num(p, "id"), "point", num(p, "point"), "price", prices.get(cur), "corrency", cur));
            }
            JsonObject o = Api.ok();
            o.add("products", a);
            return o;
        });
        rt.add("GET", hosts, V1 + "memberships", r -> {
            viewer(r);
            JsonArray a = new JsonArray();
            for (JsonObject m : db.table("memberships"))
                a.add(o("id", num(m, "id"), "title", str(m, "title"), "point", num(m, "point"), "description", str(m, "description")));
            JsonObject o = Api.ok();
            o.add("memberships", a);
            return o;
        });
        rt.add("POST", hosts, V1 + "purchase", this::purchase);
        rt.add("POST", hosts, V1 + "check_sn", r -> {
            Api.auth(db, r);
            JsonObject code = usableCode(r.s("serial_no"));
            JsonObject o = Api.ok("This redeem code is worth " + num(code, "point") + " coins");
            o.addProperty("point", num(code, "point"));
            return o;
        });
        rt.add("POST", hosts, V1 + "users/{uid}/deposit", this::deposit);
        rt.add("POST", hosts, V1 + "users/{uid}/weixin_payment", r -> {
            int uid = self(r);
            JsonObject p = coinProduct(r.i("product_id"));
            JsonObject prices = p.getAsJsonObject("prices");
            JsonObject order = o("order_no", "WX" + stamp() + String.format("%04d", db.table("weixin_orders").size() + 1), "uid", uid,
                    "product_id", num(p, "id"), "point", num(p, "point"), "total_fee", prices == null ? null : prices.get("CNY"),
                    "prepay_id", db.newSecret("wx"), "trade_state", "NOTPAY", "credited", false, "created", Api.now());
            db.insert("weixin_orders", order);
            JsonObject wx = db.config.getAsJsonObject("weixin_pay");
            JsonObject o = Api.ok();
            o.addProperty("point", num(p, "point"));
            o.addProperty("order_no", str(order, "order_no"));
            o.addProperty("prepay_id", str(order, "prepay_id"));
            o.addProperty("partner_id", str(wx, "partner_id"));
            return o;
        });
        rt.add("POST", hosts, V1 + "users/{uid}/check_weixin_payment", r -> {
            int uid = self(r);
            String no = r.s("order_no");
            if (no == null) throw new Http.Fail(400, "Missing order_no");
            JsonObject order = db.first("weixin_orders", x -> no.equals(str(x, "order_no")) && num(x, "uid") == uid);
            if (order == null) throw new Http.Fail(404, "Order not found");
            JsonObject u = db.user(uid);
            if (!bool(order, "credited")) {
                if (!"SUCCESS".equals(str(order, "trade_state")))
                    throw new Http.Fail(400, "The WeChat payment has not been completed (trade state " + str(order, "trade_state") + ")");
                addPoints(u, num(order, "point"));
                order.addProperty("credited", true);
                db.insert("deposits", o("uid", uid, "method", "weixin", "point", num(order, "point"), "order_id", no, "created", Api.now()));
            }
            JsonObject o = Api.ok("Payment received");
            o.addProperty("point", num(u, "point"));
            return o;
        });
        rt.add("POST", hosts, V1 + "users/{uid}/grant_payable", r -> {
            int uid = seller(self(r));
            JsonObject p = coinProduct(r.i("product_id"));
            JsonObject prices = p.getAsJsonObject("prices");
            long now = Api.now();
            JsonObject code = o("serial_no", newSerial(num(p, "point")),
                    "order_no", "RC" + stamp() + String.format("%04d", db.table("redeem_codes").size() + 1), "seller", uid,
                    "product_id", num(p, "id"), "point", num(p, "point"), "summary", prices == null ? null : prices.get("CNY"),
                    "currency_code", "CNY", "created", now, "exchanged", false);
            db.insert("redeem_codes", code);
            JsonObject o = Api.ok("Redeem code created");
            o.addProperty("order_no", str(code, "order_no"));
            o.addProperty("serial_no", str(code, "serial_no"));
            o.addProperty("created_at", time(now));
            return o;
        });
        rt.add("GET", hosts, V1 + "users/{uid}/grant_history", r -> {
            int uid = seller(self(r));
            JsonArray a = new JsonArray();
            for (JsonObject c : Db.sorted(db.where("redeem_codes", x -> num(x, "seller") == uid), Comparator.comparingLong((JsonObject x) -> num(x, "created")).reversed()))
                a.add(o("order_no", str(c, "order_no"), "serial_no", str(c, "serial_no"), "point", num(c, "point"), "created_at", time(num(c, "created")), "exchanged", bool(c, "exchanged")));
            JsonObject o = Api.ok();
            o.add("orders", a);
            return o;
        });

        // ---- accounting: receivables (a publisher's sales) and payables (a seller's redeem codes) ----
        rt.add("GET", hosts, V1 + "accounting/receivables/summary", r -> {
            int uid = publisher(Api.auth(db, r));
            JsonObject o = Api.ok();
            o.addProperty("point", sum(unrequestedSales(uid), "point"));
            o.addProperty("since", receivableSince(uid));
            o.addProperty("until", Api.now());
            return o;
        });
        rt.add("GET", hosts, V1 + "accounting/receivables", r -> {
            int uid = publisher(Api.auth(db, r));
            Map<String, int[]> counts = new LinkedHashMap<>();
            Map<String, String> titles = new LinkedHashMap<>();
            for (JsonObject p : Db.sorted(unrequestedSales(uid), Comparator.comparingLong((JsonObject x) -> num(x, "created")).reversed())) {
                String key = str(p, "type") + num(p, "pid");
                counts.computeIfAbsent(key, k -> new int[1])[0]++;
                titles.put(key, str(db.byId(table(str(p, "type")), num(p, "pid")), "title"));
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, int[]> e : counts.entrySet()) rows.add(o("title", titles.get(e.getKey()), "count", e.getValue()[0]));
            return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "receivables");
        });
        rt.add("GET", hosts, V1 + "accounting/receivables/logs", r -> {
            int uid = publisher(Api.auth(db, r));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : Db.sorted(db.where("withdrawals", x -> num(x, "uid") == uid), Comparator.comparingLong((JsonObject x) -> num(x, "created")).reversed()))
                rows.add(o("point", num(w, "point"), "since", num(w, "since"), "until", num(w, "until"), "created", num(w, "created")));
            return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "logs");
        });
        rt.add("POST", hosts, V1 + "accounting/receivables/request", r -> {
            int uid = publisher(Api.auth(db, r));
            int point = sum(unrequestedSales(uid), "point");
            if (point <= 0) throw new Http.Fail(400, "There are no receivable coins to withdraw");
            db.insert("withdrawals", o("uid", uid, "point", point, "since", receivableSince(uid), "until", Api.now(), "created", Api.now()));
            return Api.ok("Your withdrawal request of " + point + " coins has been sent");
        });
        rt.add("GET", hosts, V1 + "accounting/payables/summary", r -> payableSummary(seller(Api.auth(db, r)), "unrecord"));
        rt.add("GET", hosts, V1 + "users/{uid}/payables", r -> payableSummary(seller(self(r)), r.s("period") == null ? "all" : r.s("period")));
        rt.add("GET", hosts, V1 + "accounting/payables", r -> {
            int uid = seller(Api.auth(db, r));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : Db.sorted(payables(uid, r.s("period") == null ? "all" : r.s("period")), Comparator.comparingLong((JsonObject x) -> num(x, "created")).reversed()))
                rows.add(o("id", num(c, "id"), "timestamp", num(c, "created"), "summary", num(c, "summary"), "point", num(c, "point"), "currency_code", str(c, "currency_code")));
            return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "payables");
        });
        rt.add("GET", hosts, V1 + "accounting/payables/logs", r -> {
            int uid = seller(Api.auth(db, r));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : Db.sorted(db.where("payable_logs", x -> num(x, "uid") == uid), Comparator.comparingLong((JsonObject x) -> num(x, "created_timestamp")).reversed()))
                rows.add(o("month_timestamp", num(l, "month_timestamp"), "created_timestamp", num(l, "created_timestamp"), "summary", num(l, "summary"), "currency_code", str(l, "currency_code")));
            return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "logs");
        });
        rt.add("POST", hosts, V1 + "accounting/payables/notice", r -> {
            int uid = seller(Api.auth(db, r));
            List<JsonObject> open = payables(uid, "unrecord");
            if (open.isEmpty()) throw new Http.Fail(400, "There is nothing to settle");
            long first = Long.MAX_VALUE;
            for (JsonObject c : open) first = Math.min(first, num(c, "created"));
            JsonObject log = db.insert("payable_logs", o("uid", uid, "month_timestamp", monthStart(first), "created_timestamp", Api.now(),
                    "summary", sum(open, "summary"), "currency_code", "CNY"));
            for (JsonObject c : open) c.addProperty("settled", num(log, "id"));
            return Api.ok("Thank you, your payment of " + sum(open, "summary") + " CNY has been recorded");
        });

        // ---- practices ----
        rt.add("GET", hosts, V1 + "{type}/{pid}/practices", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type");
            int pid = num(product(type, r.i("pid"), uid), "id");
            int has = r.i("hasRecord", -1);
            String sort = r.s("sort") == null ? "-created" : r.s("sort");
            if (!sort.matches("-?created")) throw new Http.Fail(400, "Unknown sort " + sort);
            Comparator<JsonObject> c = Comparator.comparingLong((JsonObject x) -> num(x, "created")).thenComparingInt(x -> num(x, "id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : Db.sorted(practices(uid, type, pid), sort.startsWith("-") ? c.reversed() : c))
                if (has < 0 || (has == 1) == p.has("record_path")) rows.add(practiceJson(p, r));
            return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "practices");
        });
        rt.add("POST", hosts, V1 + "{type}/{id}/practices/destroy", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type");
            int pid = num(product(type, r.i("id"), uid), "id");
            List<JsonObject> gone = owned(r.all("ids[]"), id -> db.first("practices", p -> num(p, "id") == id && num(p, "uid") == uid && type.equals(str(p, "type")) && num(p, "pid") == pid), "Practice record");
            for (JsonObject p : gone) { db.uploads.remove(str(p, "record_path")); db.table("practices").remove(p); }
            return Api.ok(gone.size() + " practice record(s) deleted");
        });
        rt.add("POST", hosts, V1 + "{type}/{id}/practices", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type");
            JsonObject row = product(type, r.i("id"), uid);
            int pid = num(row, "id");
            if (!owns(uid, type, row)) throw new Http.Fail(403, "Please unlock this " + type + " before practising");
            JsonObject p = o("uid", uid, "type", type, "pid", pid, "created", Api.now());
            Http.Part rec = r.file("record");
            int length = r.i("length", 0);
            if (rec != null && rec.data.length > 0) {
                String at = CatalogMedia.audioType(rec.data);
                if (at == null) throw new Http.Fail(400, "The recording is not an audio file");
                p.addProperty("record_path", CatalogMedia.store(db, "practice-u" + uid, rec, at));
                if (length <= 0) length = CatalogMedia.durationMs(rec.data);
            }
            p.addProperty("length", Math.max(0, length));
            db.insert("practices", p);
            JsonObject o = Api.ok("Practice saved");
            o.add("practice_summary", practiceSummary(uid, type, pid));
            return o;
        });
        rt.add("DELETE", hosts, V1 + "{type}/{pid}/practices/{id}/detach", r -> {
            int uid = Api.auth(db, r), id = r.i("id");
            String type = r.vars.get("type");
            int pid = num(product(type, r.i("pid"), uid), "id");
            JsonObject p = db.first("practices", x -> num(x, "id") == id && num(x, "uid") == uid && type.equals(str(x, "type")) && num(x, "pid") == pid);
            if (p == null) throw new Http.Fail(404, "Practice record not found");
            if (!p.has("record_path")) throw new Http.Fail(404, "This practice record has no recording");
            db.uploads.remove(str(p, "record_path"));
            p.remove("record_path");
            return Api.ok("Recording deleted");
        });

        // ---- memos ----
        rt.add("GET", hosts, V1 + "{type}/{pid}/memos", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type"), q = r.s("q");
            int pid = num(product(type, r.i("pid"), uid), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : Db.sorted(memos(uid, type, pid), Comparator.comparingLong((JsonObject x) -> num(x, "created")).thenComparingInt(x -> num(x, "id")).reversed()))
                if (q == null || (str(m, "title") + "\n" + str(m, "comment")).toLowerCase().contains(q.toLowerCase())) rows.add(memoJson(m, r));
            return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "memos");
        });
        rt.add("POST", hosts, V1 + "{type}/{pid}/memos/destroy", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type");
            int pid = num(product(type, r.i("pid"), uid), "id");
            List<JsonObject> gone = owned(r.all("ids[]"), id -> memo(uid, type, pid, id), "Memo");
            for (JsonObject m : gone) {
                for (String path : images(m)) db.uploads.remove(path);
                db.uploads.remove(str(m, "record_path"));
                db.table("memos").remove(m);
            }
            return Api.ok(gone.size() + " memo(s) deleted");
        });
        rt.add("GET", hosts, V1 + "{type}/{pid}/memos/{id}", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type");
            JsonObject m = needMemo(uid, type, num(product(type, r.i("pid"), uid), "id"), r.i("id"));
            JsonObject o = Api.ok();
            o.add("memo", memoJson(m, r));
            return o;
        });
        rt.add("POST", hosts, V1 + "{type}/{pid}/memos", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type");
            int pid = num(product(type, r.i("pid"), uid), "id");
            JsonObject m = o("uid", uid, "type", type, "pid", pid, "title", "", "comment", "", "created", Api.now());
            m.add("images", new JsonArray());
            applyMemo(m, r, uid);
            db.insert("memos", m);
            JsonObject o = Api.ok("Memo saved");
            o.add("memo", memoJson(m, r));
            return o;
        });
        rt.add("POST", hosts, V1 + "{type}/{pid}/memos/{id}", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type");
            JsonObject m = needMemo(uid, type, num(product(type, r.i("pid"), uid), "id"), r.i("id"));
            JsonObject next = m.deepCopy();
            applyMemo(next, r, uid);
            for (Map.Entry<String, JsonElement> e : next.entrySet()) m.add(e.getKey(), e.getValue());
            m.addProperty("updated", Api.now());
            JsonObject o = Api.ok("Memo updated");
            o.add("memo", memoJson(m, r));
            return o;
        });
        rt.add("POST", hosts, V1 + "{type}/{pid}/memos/{id}/detach", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type"), what = r.s("filetype"), name = r.s("filename");
            JsonObject m = needMemo(uid, type, num(product(type, r.i("pid"), uid), "id"), r.i("id"));
            if (name == null) throw new Http.Fail(400, "Missing filename");
            String path = mediaPath(name) == null ? name : mediaPath(name);
            if ("record".equals(what)) {
                if (!m.has("record_path") || !(str(m, "record_path").equals(path) || last(str(m, "record_path")).equals(last(path))))
                    throw new Http.Fail(404, "This memo has no such voice note");
                db.uploads.remove(str(m, "record_path"));
                m.remove("record_path");
            } else if ("image".equals(what)) {
                JsonArray imgs = m.getAsJsonArray("images");
                JsonElement hit = null;
                for (JsonElement e : imgs) if (e.getAsString().equals(path) || last(e.getAsString()).equals(last(path))) hit = e;
                if (hit == null) throw new Http.Fail(404, "This memo has no such image");
                imgs.remove(hit);
                db.uploads.remove(hit.getAsString());
            } else throw new Http.Fail(400, "filetype must be record or image");
            return Api.ok("Attachment removed");
        });

        // ---- offline bundles ----
        rt.add("GET", hosts, V1 + "{type}/{pid}/download", r -> {
            int uid = Api.auth(db, r);
            String type = r.vars.get("type");
            JsonObject row = product(type, r.i("pid"), uid);
            if (!owns(uid, type, row)) throw new Http.Fail(403, "Please unlock this " + type + " before downloading it");
            JsonObject u = db.user(uid);
            if (!downloadable(u)) throw new Http.Fail(403, "Offline downloads are for members only");
            JsonObject b = bundle(type, row), p = privilegeOf(uid, type, num(row, "id"));
            JsonObject d = o("path", "/" + str(b, "path"), "size", b.get("size"), "zip_size", b.get("zip_size"), "md5", str(b, "md5"),
                    "privileged_at", p != null ? num(p, "created") : num(row, "timestamp"));
            JsonArray sheets = new JsonArray();
            for (String s : sheetPaths(type, row)) sheets.add(Api.mediaBase(r) + s);
            d.add("sheets", sheets);
            JsonObject o = Api.ok();
            o.add("data", d);
            return o;
        });

        // ---- client log ----
        rt.add("POST", hosts, V1 + "app_log", r -> {
            Integer uid = Api.viewer(db, r);
            if (r.s("content") == null) throw new Http.Fail(400, "Missing content");
            long ts;
            try { ts = r.s("timestamp") == null ? Api.now() : Long.parseLong(r.s("timestamp")); } catch (NumberFormatException e) { throw new Http.Fail(400, "Invalid timestamp"); }
            db.insert("app_logs", o("uid", uid, "api_path", r.p("api_path"), "os_version", r.p("os_version"), "app_version", r.p("app_version"),
                    "device_model", r.p("device_model"), "content", r.p("content"), "timestamp", ts, "received", Api.now()));
            return Api.ok("Logged");
        });
    }

    // =========================================================================================
    // catalogue
    // =========================================================================================
    /** A score or course row with its type. */
    private static final class Item {
        final String type; final JsonObject row;
        Item(String type, JsonObject row) { this.type = type; this.row = row; }
    }

    private static String table(String type) {
        if ("course".equals(type)) return "courses";
        if ("score".equals(type)) return "scores";
        throw new Http.Fail(404, "Unknown product type " + type);
    }

    /** The viewer: null for a guest, 401 for a token that is no longer valid. */
    private Integer viewer(Http.Req r) { return r.s("api_token") == null ? null : Api.auth(db, r); }

    /** The signed-in uid, which must be the {uid} of the path. */
    private int self(Http.Req r) {
        int me = Api.auth(db, r);
        if (me != r.i("uid")) throw new Http.Fail(403, "You can only do this for your own account");
        return me;
    }

    private static String lang(Http.Req r) { String l = r.s("lang"); return l == null ? "en" : l; }

    /** A visible product of the type, else 404 (403 when it exists but the viewer may not see it). */
    private JsonObject product(String type, int id, Integer viewer) {
        JsonObject row = db.byId(table(type), id);
        if (row == null) throw new Http.Fail(404, ("course".equals(type) ? "Course" : "Score") + " not found");
        if (!visible(viewer, type, row)) throw new Http.Fail(403, "This " + type + " is not shared with you");
        return row;
    }

    /** Published and allowed by its permission (Db.visible); the publisher and those who unlocked it always see it. */
    private boolean visible(Integer viewer, String type, JsonObject row) {
        if (viewer != null && (viewer == num(row, "publisher") || privilegeOf(viewer, type, num(row, "id")) != null)) return true;
        return (!row.has("published") || bool(row, "published")) && db.visible(viewer, type, row);
    }

    /** uid's row of the shared "privileges" table {uid, type, pid, point, store_id, created, viewed} for a product, or null. */
    private JsonObject privilegeOf(int uid, String type, int pid) {
        return db.first("privileges", p -> num(p, "uid") == uid && type.equals(str(p, "type")) && num(p, "pid") == pid);
    }

    /** Unlocked for uid: the publisher's own, or bought (free ones are "bought" for 0 coins). */
    private boolean owns(Integer uid, String type, JsonObject row) {
        return uid != null && (num(row, "publisher") == uid || privilegeOf(uid, type, num(row, "id")) != null);
    }

    /** Every visible course and score. */
    private List<Item> catalogue(Integer viewer) {
        List<Item> all = new ArrayList<>();
        for (JsonObject c : db.table("courses")) if (visible(viewer, "course", c)) all.add(new Item("course", c));
        for (JsonObject s : db.table("scores")) if (visible(viewer, "score", s)) all.add(new Item("score", s));
        return all;
    }

    private List<JsonObject> coursesOf(int scoreId, Integer viewer) {
        return db.where("courses", c -> num(c, "score_id") == scoreId && visible(viewer, "course", c));
    }

    private boolean isSheet(Item it) {
        return bool("course".equals(it.type) ? db.byId("scores", num(it.row, "score_id")) : it.row, "is_sheet");
    }

    /** seed-catalog score_content / course_content of a product ({} if none). */
    private JsonObject content(String type, int id) {
        JsonObject c = db.first(type + "_content", x -> num(x, type + "_id") == id);
        return c == null ? new JsonObject() : c;
    }

    private JsonArray filterItems(String table, String lang) {
        JsonArray a = new JsonArray();
        for (JsonObject x : db.table(table)) a.add(o("id", num(x, "id"), "title", tr(x.get("title"), lang)));
        return a;
    }

    private JsonElement filterItem(String table, int id, String lang) {
        JsonObject x = db.byId(table, id);
        return x == null ? JsonNull.INSTANCE : o("id", id, "title", tr(x.get("title"), lang));
    }

    /** A plain string, or {"en": ..., "zh-Hant": ...} picked by language (English fallback). */
    private static String tr(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonObject()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        return o.has(lang) ? o.get(lang).getAsString() : o.has("en") ? o.get("en").getAsString() : "";
    }

    /** Filters of the query: motivation, genre, instrument, level[], is_free, is_charity, store, is_sheet[] (0 courses, 1 scores with sheets, 2 sets: scores without). */
    private List<Item> filter(List<Item> items, Http.Req r) {
        int mot = r.i("motivation", -1), gen = r.i("genre", -1), ins = r.i("instrument", -1), free = r.i("is_free", -1), charity = r.i("is_charity", -1);
        Set<Integer> levels = ints(r.all("level[]")), kinds = ints(r.all("is_sheet[]"));
        JsonObject store = r.s("store") == null ? null : db.need("stores", r.i("store"), "Store");
        List<Item> out = new ArrayList<>();
        for (Item it : items) {
            JsonObject x = it.row;
            // Filter ids start at 1: 0 or a negative id (the app's unset filter bar) means any.
            if (mot > 0 && num(x, "motivation") != mot || gen > 0 && num(x, "genre") != gen || ins > 0 && num(x, "instrument") != ins) continue;
            if (free >= 0 && bool(x, "is_free") != (free == 1) || charity == 1 && !bool(x, "is_charity")) continue;
            if (store != null && num(x, "publisher") != num(store, "owner")) continue;
            if (!kinds.isEmpty()) {
                int kind = "course".equals(it.type) ? 0 : bool(x, "is_sheet") ? 1 : 2;
                if (!kinds.contains(kind)) continue;
            }
            if (!levels.isEmpty()) {
                boolean hit = "course".equals(it.type) ? levels.contains(num(x, "level")) : false;
                if ("score".equals(it.type)) for (JsonObject c : db.where("courses", c -> num(c, "score_id") == num(x, "id"))) hit |= levels.contains(num(c, "level"));
                if (!hit) continue;
            }
            out.add(it);
        }
        return out;
    }

    private static Set<Integer> ints(List<String> vals) {
        Set<Integer> s = new HashSet<>();
        for (String v : vals) {
            if (v.trim().isEmpty()) continue;
            try { s.add(Integer.parseInt(v.trim())); } catch (NumberFormatException e) { throw new Http.Fail(400, "Invalid value " + v); }
        }
        return s;
    }

    private static Comparator<Item> byDate() {
        return Comparator.comparing((Item it) -> str(it.row, "publish_date")).thenComparingInt(it -> num(it.row, "id"));
    }

    /** "field" ascending or "-field" descending over publish_date, view_count, likes, price, title; blank gives def. */
    private static Comparator<Item> order(String sort, Comparator<Item> def) {
        if (sort == null || sort.trim().isEmpty()) return def;
        boolean desc = sort.startsWith("-");
        Comparator<Item> c;
        switch (desc ? sort.substring(1) : sort) {
            case "publish_date": case "created": return desc ? byDate().reversed() : byDate();
            case "view_count": case "views": c = Comparator.comparingInt((Item it) -> num(it.row, "views")); break;
            case "likes": c = Comparator.comparingInt((Item it) -> num(it.row, "likes")); break;
            case "price": c = Comparator.comparingDouble((Item it) -> it.row.has("price") ? it.row.get("price").getAsDouble() : 0); break;
            case "title": c = Comparator.comparing((Item it) -> str(it.row, "title").toLowerCase()); break;
            default: throw new Http.Fail(400, "Unknown sort " + sort);
        }
        c = c.thenComparing(byDate());
        return desc ? c.reversed() : c;
    }

    private JsonArray productArray(List<Item> items) {
        JsonArray a = new JsonArray();
        for (Item it : items) a.add(db.productJson(it.type, it.row));
        return a;
    }

    private List<JsonObject> products(List<Item> items) {
        List<JsonObject> l = new ArrayList<>();
        for (Item it : items) l.add(db.productJson(it.type, it.row));
        return l;
    }

    /** GET search: every term of q in the title (title_only=1) or also description, tags, publisher and score title. */
    private Object search(Http.Req r) {
        Integer viewer = viewer(r);
        String q = r.s("q");
        boolean titleOnly = r.i("title_only", 0) == 1;
        List<Item> hits = new ArrayList<>();
        for (Item it : filter(catalogue(viewer), r)) if (q == null || matches(it, q, titleOnly)) hits.add(it);
        if (q != null) db.insert("search_log", o("q", q, "uid", viewer, "at", Api.now()));
        hits = Db.sorted(hits, order(r.s("sort"), Comparator.comparingInt((Item it) -> num(it.row, "views")).thenComparing(byDate()).reversed()));
        return Db.page(products(hits), r.i("page", 1), r.i("per_page", 50), "results");
    }

    private boolean matches(Item it, String q, boolean titleOnly) {
        StringBuilder text = new StringBuilder(str(it.row, "title"));
        if (!titleOnly) {
            JsonObject cc = content(it.type, num(it.row, "id"));
            text.append('\n').append(str(cc, "description")).append('\n').append(str(cc, "subtitle"));
            if (cc.has("tags")) for (JsonElement t : cc.getAsJsonArray("tags")) text.append('\n').append(t.getAsString());
            text.append('\n').append(str(db.user(num(it.row, "publisher")), "name"));
            if ("course".equals(it.type)) text.append('\n').append(str(db.byId("scores", num(it.row, "score_id")), "title"));
        }
        String hay = text.toString().toLowerCase();
        for (String term : q.toLowerCase().split("\\s+")) if (!term.isEmpty() && !hay.contains(term)) return false;
        return true;
    }

    /** Tags of the catalogue ranked by the views of their products plus 50 per search for them. */
    private JsonObject recommendTags() {
        Map<String, Integer> weight = new LinkedHashMap<>();
        for (String type : new String[]{"course", "score"})
            for (JsonObject cc : db.table(type + "_content")) {
                JsonObject row = db.byId(table(type), num(cc, type + "_id"));
                if (row == null || !visible(null, type, row) || !cc.has("tags")) continue;
                for (JsonElement t : cc.getAsJsonArray("tags")) weight.merge(t.getAsString().toLowerCase(), num(row, "views"), Integer::sum);
            }
        for (JsonObject s : db.table("search_log")) {
            String q = str(s, "q").toLowerCase();
            if (weight.containsKey(q)) weight.merge(q, 50, Integer::sum);
        }
        List<Map.Entry<String, Integer>> l = new ArrayList<>(weight.entrySet());
        l.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        JsonArray tags = new JsonArray();
        for (int i = 0; i < l.size() && i < 10; i++) tags.add(l.get(i).getKey());
        JsonObject o = Api.ok();
        o.add("tags", tags);
        return o;
    }

    /** GET scores: the packages list; type new (latest), hot (most viewed) or free; is_charity=1 for the charity list. */
    private Object scores(Http.Req r) {
        Integer viewer = viewer(r);
        String type = r.s("type") == null ? "new" : r.s("type");
        Comparator<Item> def;
        if (type.equals("new") || type.equals("free")) def = byDate().reversed();
        else if (type.equals("hot")) def = Comparator.comparingInt((Item it) -> num(it.row, "views")).thenComparing(byDate()).reversed();
        else throw new Http.Fail(400, "Unknown type " + type);
        List<Item> items = new ArrayList<>();
        for (Item it : filter(catalogue(viewer), r)) if ("score".equals(it.type) && (!type.equals("free") || bool(it.row, "is_free"))) items.add(it);
        Out out = online(r);
        List<JsonObject> rows = new ArrayList<>();
        for (Item it : Db.sorted(items, order(r.s("sort"), def))) rows.add(scoreJson(it.row, viewer, out, false, owns(viewer, "score", it.row)));
        return Db.page(rows, r.i("page", 1), r.i("per_page", 50), "scores");
    }

    /** Other visible courses ranked by shared instrument, genre and score, then views. */
    private List<Item> recommend(JsonObject c, Integer viewer) {
        List<Item> l = new ArrayList<>();
        for (JsonObject x : db.table("courses"))
            if (num(x, "id") != num(c, "id") && visible(viewer, "course", x) && rank(c, x) > 0) l.add(new Item("course", x));
        return Db.sorted(l, Comparator.comparingInt((Item it) -> rank(c, it.row)).thenComparingInt(it -> num(it.row, "views")).reversed());
    }

    private static int rank(JsonObject a, JsonObject b) {
        return (num(a, "instrument") == num(b, "instrument") ? 4 : 0) + (num(a, "genre") == num(b, "genre") ? 2 : 0) + (num(a, "score_id") == num(b, "score_id") ? 1 : 0);
    }

    private int followers(int uid) { return db.where("follows", f -> num(f, "to") == uid).size(); }

    private int views(int uid) {
        int v = 0;
        for (JsonObject c : db.where("courses", x -> num(x, "publisher") == uid)) v += num(c, "views");
        return v;
    }

    /** Counts a view and, for what the viewer unlocked, when he last opened it (the learnings' view sort). */
    private void seen(Integer viewer, String type, JsonObject row) {
        if (viewer != null && viewer == num(row, "publisher")) return;
        row.addProperty("views", num(row, "views") + 1);
        JsonObject p = viewer == null ? null : privilegeOf(viewer, type, num(row, "id"));
        if (p != null) p.addProperty("viewed", Api.now());
    }

    // =========================================================================================
    // product JSON (online, or inside an offline bundle)
    // =========================================================================================
    /** Where links point: media URLs under base (online), or paths from the unzip root with the files collected (bundle). */
    private final class Out {
        final String base, root, lang; final Map<String, byte[]> files;
        Out(String base, String root, String lang, Map<String, byte[]> files) { this.base = base; this.root = root; this.lang = lang; this.files = files; }
        boolean offline() { return files != null; }

        /** A media path or one of our media URLs, as a link; other URLs stay as they are. */
        String link(String pathOrUrl) {
            String p = mediaPath(pathOrUrl);
            if (p == null) return pathOrUrl == null ? "" : pathOrUrl;
            if (!offline()) return base + p;
            Media.Blob b = Media.get(db, p);
            if (b != null) files.put(root.substring(1) + p, b.data);
            return root + p;
        }
        /** Sheet pages: offline they are fetched apart into course/sheet/. */
        String sheet(String path) { return offline() ? "/course/sheet/" + last(path) : base + path; }
    }

    private Out online(Http.Req r) { return new Out(Api.mediaBase(r), null, lang(r), null); }

    private String mediaPath(String s) {
        if (s == null || s.isEmpty()) return null;
        Matcher m = OWN_MEDIA.matcher(s);
        if (m.matches()) return m.group(1);
        return s.matches("^[a-z]+://.*") || s.startsWith("/") ? null : s;
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('/') + 1); }

    /** The media path of a generated tone, created in Db.uploads on first use. */
    private String tone(String path, int ms, int hz) {
        if (!db.uploads.containsKey(path)) CatalogMedia.put(db.uploads, path, "audio/wav", CatalogMedia.wav(ms, hz));
        return path;
    }

    private static String slug(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    private JsonObject publisherJson(int uid, Out out) {
        JsonObject u = db.user(uid);
        return o("id", uid, "name", str(u, "name"), "avatar", out.link(str(u, "avatar")));
    }

    /** Timed lines spread evenly over ms. */
    private static JsonArray lines(JsonArray texts, int ms) {
        JsonArray a = new JsonArray();
        if (texts == null) return a;
        int n = texts.size();
        for (int i = 0; i < n; i++) a.add(o("from", i * ms / n, "to", (i + 1) * ms / n - 1, "text", texts.get(i).getAsString()));
        return a;
    }

    private int demoMs(JsonObject cc) { return (cc.has("demo") ? num(cc, "demo") : 6) * 1000; }

    private List<String> sheetPaths(String type, JsonObject row) {
        JsonObject cc = content(type, num(row, "id"));
        List<String> l = new ArrayList<>();
        for (int k = 1; k <= Math.max(1, num(cc, "sheet_pages")); k++) l.add("catalog/sheets/" + type + "-" + num(row, "id") + "-" + k + ".png");
        return l;
    }

    private JsonArray sheets(String type, JsonObject row, Out out, boolean owned) {
        List<String> pages = sheetPaths(type, row);
        int ms = demoMs(content(type, num(row, "id"))), n = pages.size();
        JsonArray a = new JsonArray();
        for (int k = 0; k < (owned ? n : 1); k++) a.add(o("from", k * ms / n, "to", (k + 1) * ms / n - 1, "url_link", out.sheet(pages.get(k))));
        return a;
    }

    private JsonArray demos(String type, int id, JsonObject cc, Out out) {
        int ms = demoMs(cc);
        JsonArray a = new JsonArray();
        a.add(o("type", "lead", "length", ms, "url_link", out.link(tone("catalog/" + type + "-" + id + "/demo-lead.wav", ms, 440 + 20 * id))));
        a.add(o("type", "accompany", "length", ms, "url_link", out.link(tone("catalog/" + type + "-" + id + "/demo-accompany.wav", ms, 220 + 10 * id))));
        return a;
    }

    /** Practice totals of uid on a product: first practice time and total seconds (now / 0 before the first). */
    private JsonObject practiceSummary(Integer uid, String type, int pid) {
        long since = Api.now(), ms = 0;
        if (uid != null) for (JsonObject p : practices(uid, type, pid)) { since = Math.min(since, num(p, "created")); ms += num(p, "length"); }
        return o("since", since, "duration", ms / 1000);
    }

    /** A score as Score (list) or ScoreDetail (full) reads it. */
    private JsonObject scoreJson(JsonObject s, Integer viewer, Out out, boolean full, boolean owned) {
        int id = num(s, "id");
        JsonObject cc = content("score", id);
        JsonObject o = o("id", id, "title", str(s, "title"), "cover", out.link(str(s, "cover")), "price", s.get("price"),
                "views", num(s, "views"), "likes", num(s, "likes"), "comments", num(s, "comments"), "shares", num(s, "shares"),
                "publish_date", str(s, "publish_date"), "is_free", bool(s, "is_free"), "is_charity", bool(s, "is_charity"), "is_sheet", bool(s, "is_sheet"),
                "publisher", publisherJson(num(s, "publisher"), out), "description", str(cc, "description"),
                "published", !s.has("published") || bool(s, "published"), "is_liked", db.liked(viewer, "score", id),
                "buyable", viewer == null || viewer != num(s, "publisher"), "courses", coursesOf(id, viewer).size(), "privileged", owned,
                "permission", s.has("permission") ? num(s, "permission") : 3);
        if (!full) return o;
        o.add("lyrics", lines(cc.getAsJsonArray("lyrics"), demoMs(cc)));
        o.add("demo", demos("score", id, cc, out));
        o.add("sheets", sheets("score", s, out, owned));
        o.add("genre", filterItem("genres", num(s, "genre"), out.lang));
        o.add("practice_summary", practiceSummary(viewer, "score", id));
        o.addProperty("disable_practice", false);
        return o;
    }

    /** A course as CourseDetail reads it; full adds lessons, media, accompaniments and recommendations. */
    private JsonObject courseJson(JsonObject c, Integer viewer, Out out, boolean full, boolean owned) {
        int id = num(c, "id");
        JsonObject cc = content("course", id);
        JsonArray levels = new JsonArray();
        if (db.byId("levels", num(c, "level")) != null) levels.add(filterItem("levels", num(c, "level"), out.lang));
        JsonObject o = o("id", id, "score_id", num(c, "score_id"), "title", str(c, "title"), "cover", out.link(str(c, "cover")), "price", c.get("price"),
                "views", num(c, "views"), "likes", num(c, "likes"), "comments", num(c, "comments"), "shares", num(c, "shares"),
                "publish_date", str(c, "publish_date"), "update_date", c.has("update_date") ? str(c, "update_date") : str(c, "publish_date"),
                "is_free", bool(c, "is_free"), "is_charity", bool(c, "is_charity"), "is_sheet", isSheet(new Item("course", c)),
                "publisher", publisherJson(num(c, "publisher"), out), "description", str(cc, "description"), "subtitle", str(cc, "subtitle"),
                "relatives", coursesOf(num(c, "score_id"), viewer).size(), "privileged", owned,
                "buyable", viewer == null || viewer != num(c, "publisher"), "published", !c.has("published") || bool(c, "published"),
                "is_liked", db.liked(viewer, "course", id), "has_measure", cc.has("measure"), "permission", c.has("permission") ? num(c, "permission") : 3,
                "genre", filterItem("genres", num(c, "genre"), out.lang), "motivation", filterItem("motivations", num(c, "motivation"), out.lang),
                "levels", levels);
        if (!full) return o;
        String dir = "catalog/course-" + id + "/";
        o.add("samples", demos("course", id, cc, out));
        o.add("lyrics", lines(content("score", num(c, "score_id")).getAsJsonArray("lyrics"), demoMs(cc)));
        JsonArray mm = new JsonArray();
        JsonObject intro = cc.getAsJsonObject("intro");
        if (intro != null) {
            int ms = num(intro, "seconds") * 1000;
            mm.add(o("type", str(intro, "type"), "length", ms, "url_link", out.link(tone(dir + "intro.wav", ms, 392))));
        }
        o.add("multimedias", mm);
        o.add("sheets", sheets("course", c, out, owned));
        JsonArray acc = new JsonArray();
        if (owned) {
            o.addProperty("lead_media", "/course/" + id + "/accompaniments/lead.wav");
            if (cc.has("accompaniments")) for (JsonElement e : cc.getAsJsonArray("accompaniments"))
                acc.add(o("title", e.getAsString(), "path", "/course/" + id + "/accompaniments/" + slug(e.getAsString()) + ".wav",
                        "icon", out.link("catalog/icons/" + slug(e.getAsString()) + ".png")));
            o.addProperty("packaged_accompaniment_file", out.offline() ? "" : out.base + "catalog/accompaniments/course-" + id + ".zip");
        }
        o.add("accompaniments", acc);
        JsonArray lessons = new JsonArray();
        if (cc.has("lessons")) for (JsonElement e : cc.getAsJsonArray("lessons")) lessons.add(lessonJson(id, e.getAsJsonObject(), out, owned));
        o.add("lessons", lessons);
        if (!out.offline()) {
            List<Item> rec = recommend(c, viewer);
            o.add("recommendations", productArray(rec.subList(0, Math.min(4, rec.size()))));
        }
        o.add("practice_summary", practiceSummary(viewer, "course", id));
        o.addProperty("disable_practice", false);
        o.addProperty("timer", 0);
        return o;
    }

    /** A lesson: explain audio, slides and subtitles spread over its length, questions and interrupts; locked ones carry no media. */
    private JsonObject lessonJson(int cid, JsonObject l, Out out, boolean owned) {
        int n = num(l, "lesson"), ms = Math.max(1, num(l, "seconds")) * 1000;
        boolean open = owned || bool(l, "free_trial");
        String dir = "catalog/course-" + cid + "/lesson-" + n + "/";
        JsonObject o = o("lesson", n, "free_trial", bool(l, "free_trial"), "length", ms);
        JsonArray slides = new JsonArray(), questions = new JsonArray(), ints = new JsonArray();
        int k = Math.max(1, num(l, "slides"));
        for (int i = 0; i < (open ? k : 1); i++) slides.add(o("from", i * ms / k, "to", (i + 1) * ms / k - 1, "url_link", out.link(dir + "slide-" + (i + 1) + ".png")));
        o.add("sliders", slides);
        if (!open) {
            o.addProperty("explain", "");
            o.add("subtitles", new JsonArray());
            o.add("questions", questions);
            o.add("interrupts", ints);
            return o;
        }
        o.addProperty("explain", out.link(tone(dir + "explain.wav", ms, 262 + 30 * n + 7 * cid)));
        o.add("subtitles", lines(l.getAsJsonArray("subtitles"), ms));
        int q = 0;
        if (l.has("questions")) for (JsonElement e : l.getAsJsonArray("questions")) {
            JsonObject x = e.getAsJsonObject();
            JsonArray answers = new JsonArray();
            int a = 0;
            for (JsonElement ans : x.getAsJsonArray("answers")) { a++; answers.add(o("option", String.valueOf(a), "answer", ans.getAsString(), "correct", a - 1 == num(x, "correct"))); }
            questions.add(o("title", str(x, "title"), "img_path", out.link(dir + "question-" + (++q) + ".png"), "answers", answers));
        }
        o.add("questions", questions);
        int i = 0;
        if (l.has("interrupts")) for (JsonElement e : l.getAsJsonArray("interrupts")) {
            JsonObject x = e.getAsJsonObject();
            String type = str(x, "type");
            i++;
            String link = "audio".equals(type) ? out.link(tone(dir + "interrupt-" + i + ".wav", Math.max(1, num(x, "seconds")) * 1000, 600 + 40 * i)) : "";
            ints.add(o("from", num(x, "at") * 1000, "type", type, "url_link", link, "question_order", "question".equals(type) ? num(x, "question") : 0,
                    "subtitles", new JsonArray(), "sliders", new JsonArray()));
        }
        o.add("interrupts", ints);
        return o;
    }

    /** Measure blocks laid out in two columns on each sheet page, timed by the tempo and time signature. */
    private JsonObject measure(JsonObject c, JsonObject m) {
        int bpm = Math.max(1, num(m, "bpm")), per = Math.max(1, num(m, "per_page"));
        JsonArray ts = m.getAsJsonArray("timesignature");
        int beats = ts == null ? 4 : ts.get(0).getAsInt(), rows = (per + 1) / 2, w = 128, h = 128;
        List<String> pages = sheetPaths("course", c);
        JsonArray blocks = new JsonArray();
        for (int p = 0; p < pages.size(); p++)
            for (int i = 0; i < per; i++) {
                int idx = p * per + i;
                blocks.add(o("page", p, "timestamp", idx * beats * 60f / bpm, "measure_x", (i % 2) * w / 2f, "measure_y", (i / 2) * (float) h / rows,
                        "measure_w", w / 2f, "measure_h", (float) h / rows));
            }
        JsonObject o = o("id", num(c, "id"), "bpm", bpm, "timesignature", ts == null ? new JsonArray() : ts, "pngSize", o("width", w, "high", h));
        o.add("measures", blocks);
        return o;
    }

    /** The accompaniment pack of a course (lead and each accompaniment as WAV), unzipped by the app into its unzip root. */
    private void accompanimentZip(JsonObject c) {
        String path = "catalog/accompaniments/course-" + num(c, "id") + ".zip";
        if (db.uploads.containsKey(path)) return;
        Map<String, byte[]> files = new LinkedHashMap<>();
        accompanimentFiles(c, files);
        CatalogMedia.put(db.uploads, path, "application/zip", CatalogMedia.zip(files));
    }

    private void accompanimentFiles(JsonObject c, Map<String, byte[]> files) {
        int id = num(c, "id");
        JsonObject cc = content("course", id);
        int ms = demoMs(cc), i = 0;
        files.put("course/" + id + "/accompaniments/lead.wav", CatalogMedia.wav(ms, 440 + 20 * id));
        if (cc.has("accompaniments")) for (JsonElement e : cc.getAsJsonArray("accompaniments"))
            files.put("course/" + id + "/accompaniments/" + slug(e.getAsString()) + ".wav", CatalogMedia.wav(ms, 165 + 55 * (++i)));
    }

    /**
     * The offline bundle of a product in Db.uploads (downloads/{type}-{id}.zip), built on first use:
     * {path, size (unzipped bytes), zip_size, md5}.
     */
    private JsonObject bundle(String type, JsonObject row) {
        int id = num(row, "id");
        String path = "downloads/" + type + "-" + id + ".zip";
        JsonObject known = db.first("bundles", b -> path.equals(str(b, "path")));
        if (known != null && db.uploads.containsKey(path)) return known;
        Map<String, byte[]> files = new LinkedHashMap<>();
        String dir = type + "/" + id + "/";
        for (int i = 0; i < LANGS.length; i++) {
            Out out = new Out(null, "/" + dir + "media/", LANGS[i], files);
            JsonObject doc = Api.ok();
            if ("course".equals(type)) {
                doc.add("course", courseJson(row, null, out, true, true));
                JsonObject s = db.byId("scores", num(row, "score_id"));
                if (s != null) doc.add("score", o("id", num(s, "id"), "title", str(s, "title"), "courses", coursesOf(num(s, "id"), null).size()));
            } else doc.add("score", scoreJson(row, null, out, true, true));
            files.put(dir + LANG_FILES[i] + ".json", Http.GSON.toJson(doc).getBytes(StandardCharsets.UTF_8));
        }
        if ("course".equals(type)) accompanimentFiles(row, files);
        byte[] zip = CatalogMedia.zip(files);
        long size = 0;
        for (byte[] b : files.values()) size += b.length;
        CatalogMedia.put(db.uploads, path, "application/zip", zip);
        if (known != null) db.table("bundles").remove(known);
        return db.insert("bundles", o("path", path, "type", type, "pid", id, "size", size, "zip_size", zip.length, "md5", CatalogMedia.md5(zip)));
    }

    // =========================================================================================
    // money
    // =========================================================================================
    private JsonObject coinProduct(int id) {
        JsonObject p = db.byId("coin_products", id);
        if (p == null) throw new Http.Fail(404, "Coin product not found");
        return p;
    }

    private static void addPoints(JsonObject u, int points) { u.addProperty("point", num(u, "point") + points); }

    /** POST purchase: a course or score (free ones for 0 coins; a "privileges" row) or a membership; takes coins or answers 402. */
    private Object purchase(Http.Req r) {
        int uid = Api.auth(db, r);
        JsonObject u = db.user(uid);
        String type = r.s("type");
        if (type == null) throw new Http.Fail(400, "Missing type");
        int id = r.i("id");
        JsonObject row;
        int price;
        Integer storeId = null;
        if ("membership".equals(type)) {
            row = db.byId("memberships", id);
            if (row == null) throw new Http.Fail(404, "Membership not found");
            price = num(row, "point");
        } else {
            row = product(type, id, uid);
            if (num(row, "publisher") == uid) throw new Http.Fail(400, "This is your own publication");
            if (privilegeOf(uid, type, id) != null) throw new Http.Fail(400, "You have already unlocked this " + type);
            price = bool(row, "is_free") ? 0 : (int) Math.ceil(row.has("price") ? row.get("price").getAsDouble() : 0);
            if (r.s("store_id") != null) {
                JsonObject store = db.need("stores", r.i("store_id"), "Store");
                if (num(store, "owner") != num(row, "publisher")) throw new Http.Fail(400, "This store does not sell this " + type);
                storeId = num(store, "id");
            }
        }
        if (num(u, "point") < price) throw new Http.Fail(402, "Not enough coins: this costs " + price + " coins and you have " + num(u, "point"));
        addPoints(u, -price);
        long now = Api.now();
        if ("membership".equals(type)) {
            db.insert("membership_orders", o("uid", uid, "membership", id, "point", price, "created", now));
            long from = Math.max(now, u.has("membership_expires") ? num(u, "membership_expires") : 0);
            u.addProperty("membership_expires", from + num(row, "days") * 86400L);
            u.addProperty("membership_level", str(row, "level"));
            u.addProperty("is_downloadable", true);
        }
        else db.insert("privileges", o("uid", uid, "type", type, "pid", id, "point", price, "store_id", storeId, "created", now, "viewed", 0));
        JsonObject o = Api.ok("membership".equals(type) ? "Welcome, " + str(row, "title") : price == 0 ? "Unlocked" : "Purchase completed");
        o.addProperty("remaining_point", num(u, "point"));
        return o;
    }

    /** A member whose membership has not run out (an expired one is turned off here). */
    private static boolean downloadable(JsonObject u) {
        if (u.has("membership_expires") && num(u, "membership_expires") < Api.now()) {
            u.addProperty("is_downloadable", false);
            u.addProperty("membership_level", "");
        }
        return bool(u, "is_downloadable");
    }

    private JsonObject usableCode(String serial) {
        if (serial == null) throw new Http.Fail(400, "Please enter a redeem code");
        JsonObject code = db.first("redeem_codes", c -> str(c, "serial_no").equalsIgnoreCase(serial.trim()));
        if (code == null) throw new Http.Fail(404, "This redeem code does not exist");
        if (bool(code, "exchanged")) throw new Http.Fail(400, "This redeem code has already been used");
        return code;
    }

    /** POST users/{uid}/deposit: a redeem code (qr_code, used once) or a Google Play purchase (iab, credited once). */
    private Object deposit(Http.Req r) {
        int uid = self(r);
        JsonObject u = db.user(uid);
        String method = r.s("method");
        long now = Api.now();
        if ("qr_code".equals(method)) {
            JsonObject code = usableCode(r.s("serial_no"));
            code.addProperty("exchanged", true);
            code.addProperty("exchanged_by", uid);
            code.addProperty("exchanged_at", now);
            addPoints(u, num(code, "point"));
            db.insert("deposits", o("uid", uid, "method", method, "point", num(code, "point"), "serial_no", str(code, "serial_no"), "created", now));
        } else if ("iab".equals(method)) {
            String sku = r.s("product_id"), order = r.s("order_id"), token = r.s("purchase_token");
            if (sku == null || order == null || token == null) throw new Http.Fail(400, "Missing product_id, order_id or purchase_token");
            JsonObject p = db.first("coin_products", x -> sku.equals(str(x, "sku")));
            if (p == null) throw new Http.Fail(404, "Unknown product " + sku);
            if (db.first("deposits", d -> order.equals(str(d, "order_id")) || token.equals(str(d, "purchase_token"))) != null)
                throw new Http.Fail(400, "This purchase has already been credited");
            addPoints(u, num(p, "point"));
            db.insert("deposits", o("uid", uid, "method", method, "point", num(p, "point"), "order_id", order, "purchase_token", token,
                    "price", r.s("price"), "currency_code", r.s("currency_code"), "created", now));
        } else throw new Http.Fail(400, "Unknown deposit method " + method);
        JsonObject o = Api.ok("Coins added");
        o.addProperty("point", num(u, "point"));
        return o;
    }

    /** A fresh code like M2G-0050-K7Q2D (unambiguous letters and digits). */
    private String newSerial(int point) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            String hex = db.newSecret("");
            for (int i = 0; i + 1 < hex.length() && b.length() < 5; i += 2) b.append(chars.charAt(Integer.parseInt(hex.substring(i, i + 2), 16) % chars.length()));
            String s = String.format("M2G-%04d-%s", point, b);
            if (db.first("redeem_codes", c -> s.equalsIgnoreCase(str(c, "serial_no"))) == null) return s;
        }
    }

    private int seller(int uid) {
        if (!bool(db.user(uid), "is_seller")) throw new Http.Fail(403, "Only sellers can do this");
        return uid;
    }

    private int publisher(int uid) {
        JsonObject u = db.user(uid);
        if (!bool(u, "is_publisher") && !bool(u, "is_seller")) throw new Http.Fail(403, "Only publishers have receivables");
        return uid;
    }

    /** Paid purchases of uid's publications not yet covered by a withdrawal request. */
    private List<JsonObject> unrequestedSales(int uid) {
        long since = lastWithdrawal(uid);
        return db.where("privileges", p -> num(p, "point") > 0 && num(p, "created") > since && ("course".equals(str(p, "type")) || "score".equals(str(p, "type")))
                && num(db.byId(table(str(p, "type")), num(p, "pid")), "publisher") == uid);
    }

    private long lastWithdrawal(int uid) {
        long t = 0;
        for (JsonObject w : db.where("withdrawals", x -> num(x, "uid") == uid)) t = Math.max(t, num(w, "until"));
        return t;
    }

    private long receivableSince(int uid) {
        long last = lastWithdrawal(uid);
        if (last > 0) return last;
        long t = Api.now();
        for (JsonObject p : unrequestedSales(uid)) t = Math.min(t, num(p, "created"));
        return t;
    }

    /** uid's redeem codes in a period: all, 7days, 14days, 1month, or unrecord (not yet settled). */
    private List<JsonObject> payables(int uid, String period) {
        long now = Api.now(), from;
        switch (period) {
            case "all": case "unrecord": from = 0; break;
            case "7days": from = now - 7 * 86400L; break;
            case "14days": from = now - 14 * 86400L; break;
            case "1month": from = now - 30 * 86400L; break;
            default: throw new Http.Fail(400, "Unknown period " + period);
        }
        boolean open = period.equals("unrecord");
        return db.where("redeem_codes", c -> num(c, "seller") == uid && num(c, "created") >= from && (!open || !c.has("settled")));
    }

    /** Total of the period's codes, since the first of them (unsettled: since the last settlement when there is none). */
    private JsonObject payableSummary(int uid, String period) {
        List<JsonObject> l = payables(uid, period);
        long since = Long.MAX_VALUE;
        for (JsonObject c : l) since = Math.min(since, num(c, "created"));
        if (l.isEmpty()) {
            since = 0;
            if (period.equals("unrecord")) for (JsonObject log : db.where("payable_logs", x -> num(x, "uid") == uid)) since = Math.max(since, num(log, "created_timestamp"));
            if (since == 0) since = Api.now();
        }
        JsonObject o = Api.ok();
        o.addProperty("since", since);
        o.addProperty("until", Api.now());
        o.addProperty("summary", sum(l, "summary"));
        o.addProperty("currency_code", "CNY");
        return o;
    }

    private static int sum(List<JsonObject> rows, String key) {
        int s = 0;
        for (JsonObject r : rows) s += num(r, key);
        return s;
    }

    private static long monthStart(long sec) {
        Calendar c = Calendar.getInstance(TZ);
        c.setTimeInMillis(sec * 1000);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static String time(long sec) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TZ);
        return f.format(new Date(sec * 1000));
    }

    private static String stamp() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        f.setTimeZone(TZ);
        return f.format(new Date());
    }

    // =========================================================================================
    // practices and memos
    // =========================================================================================
    private List<JsonObject> practices(int uid, String type, int pid) {
        return db.where("practices", p -> num(p, "uid") == uid && type.equals(str(p, "type")) && num(p, "pid") == pid);
    }

    private JsonObject practiceJson(JsonObject p, Http.Req r) {
        boolean rec = p.has("record_path");
        return o("id", num(p, "id"), "attached", rec, "length", num(p, "length"), "timestamp", num(p, "created"),
                "record", rec ? Api.mediaBase(r) + str(p, "record_path") : "");
    }

    private List<JsonObject> memos(int uid, String type, int pid) {
        return db.where("memos", m -> num(m, "uid") == uid && type.equals(str(m, "type")) && num(m, "pid") == pid);
    }

    private JsonObject memo(int uid, String type, int pid, int id) {
        return db.first("memos", m -> num(m, "id") == id && num(m, "uid") == uid && type.equals(str(m, "type")) && num(m, "pid") == pid);
    }

    private JsonObject needMemo(int uid, String type, int pid, int id) {
        JsonObject m = memo(uid, type, pid, id);
        if (m == null) throw new Http.Fail(404, "Memo not found");
        return m;
    }

    private static List<String> images(JsonObject m) {
        List<String> l = new ArrayList<>();
        if (m.has("images")) for (JsonElement e : m.getAsJsonArray("images")) l.add(e.getAsString());
        return l;
    }

    /** Title and comment (when sent), images[] appended, record replaced; a memo may not end up empty. */
    private void applyMemo(JsonObject m, Http.Req r, int uid) {
        String title = r.p("title"), comment = r.p("comment");
        if (title != null) {
            if (title.trim().length() > 100) throw new Http.Fail(400, "The title is too long");
            m.addProperty("title", title.trim());
        }
        if (comment != null) m.addProperty("comment", comment);
        List<Http.Part> imgs = r.parts.get("images[]");
        if (imgs != null) for (Http.Part p : imgs) {
            String t = Media.sniff(p.data);
            if (p.filename == null || t.startsWith("application")) throw new Http.Fail(400, "Images must be JPEG or PNG files");
            m.getAsJsonArray("images").add(CatalogMedia.store(db, "memo-u" + uid, p, t));
        }
        Http.Part rec = r.file("record");
        if (rec != null && rec.filename != null) {
            String t = CatalogMedia.audioType(rec.data);
            if (t == null) throw new Http.Fail(400, "The voice note is not an audio file");
            db.uploads.remove(str(m, "record_path"));
            m.addProperty("record_path", CatalogMedia.store(db, "memo-u" + uid + "-voice", rec, t));
        }
        if (str(m, "title").isEmpty() && str(m, "comment").trim().isEmpty() && images(m).isEmpty() && !m.has("record_path"))
            throw new Http.Fail(400, "The memo is empty");
    }

    private JsonObject memoJson(JsonObject m, Http.Req r) {
        JsonArray imgs = new JsonArray();
        for (String p : images(m)) imgs.add(Api.mediaBase(r) + p);
        boolean rec = m.has("record_path");
        return o("id", num(m, "id"), "timestamp", num(m, "created"), "title", str(m, "title"), "comment", str(m, "comment"), "images", imgs,
                "record", rec ? Api.mediaBase(r) + str(m, "record_path") : "", "attached", rec || imgs.size() > 0);
    }

    /** The rows behind ids[], all of which must exist and be the caller's (404 otherwise, nothing deleted). */
    private List<JsonObject> owned(List<String> ids, java.util.function.IntFunction<JsonObject> find, String what) {
        if (ids.isEmpty()) throw new Http.Fail(400, "Missing ids[]");
        List<JsonObject> rows = new ArrayList<>();
        for (int id : ints(ids)) {
            JsonObject x = find.apply(id);
            if (x == null) throw new Http.Fail(404, what + " " + id + " not found");
            rows.add(x);
        }
        return rows;
    }

    // =========================================================================================
    // JSON helper
    // =========================================================================================
    /** An object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
}
