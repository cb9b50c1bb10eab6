// Stand-in for the Music2Gather API server, written for this project (the real server is not
// available): HTTP plumbing shared by the handlers - request parsing (query, multipart, form),
// a method + host + path-template router, and the reply types.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses each exchange into a Req, which holds the upper-cased method, the host lower-cased
 * without its port, the raw path, the decoded query, and the body parts from either a multipart or
 * a url-encoded form. Router.find then returns the handler of the first route whose method, host
 * regex and path template all match, and fills Req.vars with the URL-decoded template variables.
 * Handlers read their inputs through Req's lookups, which try path variables first, then a
 * non-file part, then the query, and they report API errors by throwing Fail. Replies are either
 * objects that GSON serializes or Raw values with an explicit status and content type. Because the
 * first match wins, routes are tried in the order they were added, and addFirst puts a literal
 * path ahead of a template that would also match it.
 */
final class Http {
    private Http() {}

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An API failure: answered with HTTP 200 and {"status": code, "message": ...}, which is what the app reads. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** A non-JSON (or non-200) reply. */
    static final class Raw {
        final int code; final String type; final byte[] body;
        Raw(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Raw json(int code, JsonElement e) { return new Raw(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8)); }
        static Raw html(String s) { return new Raw(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    /** One part of a multipart body (or one form field). */
    static final class Part {
        final String name, filename, type; final byte[] data;
        Part(String name, String filename, String type, byte[] data) { this.name = name; this.filename = filename; this.type = type; this.data = data; }
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    static final class Req {
        final String method, host, path; final Headers headers; final byte[] body;
        final Map<String, List<String>> query; final Map<String, List<Part>> parts;
        final Map<String, String> vars = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            headers = ex.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = (h == null ? "" : h.replaceAll(":\\d+$", "")).toLowerCase();
            path = ex.getRequestURI().getRawPath();
            query = form(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String ct = headers.getFirst("Content-Type");
            parts = new LinkedHashMap<>();
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
                if (m.find()) multipart(body, m.group(1), parts);
            } else if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                for (Map.Entry<String, List<String>> e : form(new String(body, StandardCharsets.UTF_8)).entrySet())
                    for (String v : e.getValue()) add(parts, new Part(e.getKey(), null, "text/plain", v.getBytes(StandardCharsets.UTF_8)));
            }
        }

        /** A path variable, a text part, or a query parameter, in that order; null when absent. */
        String p(String name) {
            if (vars.containsKey(name)) return vars.get(name);
            List<Part> ps = parts.get(name);
            if (ps != null && !ps.isEmpty() && ps.get(0).filename == null) return ps.get(0).text();
            List<String> qs = query.get(name);
            return qs == null || qs.isEmpty() ? null : qs.get(0);
        }
        /** Like p, but blank counts as absent. */
        String s(String name) { String v = p(name); return v == null || v.trim().isEmpty() ? null : v.trim(); }
        int i(String name, int def) {
            String v = s(name);
            if (v == null) return def;
            try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new Fail(400, "Invalid " + name + ": " + v); }
        }
        int i(String name) { int v = i(name, Integer.MIN_VALUE); if (v == Integer.MIN_VALUE) throw new Fail(400, "Missing " + name); return v; }
        /** Every value of a repeated part or query key (e.g. ids[]). */
        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            for (Part pt : parts.getOrDefault(name, Collections.<Part>emptyList())) out.add(pt.text());
            out.addAll(query.getOrDefault(name, Collections.<String>emptyList()));
            return out;
        }
        Part file(String name) {
            List<Part> ps = parts.get(name);
            return ps == null || ps.isEmpty() ? null : ps.get(0);
        }
        JsonObject jsonBody() {
            try { return GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class); }
            catch (RuntimeException e) { throw new Fail(400, "Body is not JSON"); }
        }
    }

    interface Handler { Object handle(Req r) throws Exception; }

    static final class Router {
        private static final class Route {
            final String method; final Pattern host, path; final List<String> names; final Handler h;
            Route(String method, Pattern host, Pattern path, List<String> names, Handler h) { this.method = method; this.host = host; this.path = path; this.names = names; this.h = h; }
        }
        private final List<Route> routes = new ArrayList<>();

        /** template: "api/v1/users/{uid}/update"; a trailing "**" takes the rest of the path as var "rest". */
        void add(String method, String hostRegex, String template, Handler h) {
            List<String> names = new ArrayList<>();
            StringBuilder re = new StringBuilder("/");
            Matcher m = Pattern.compile("\\{(\\w+)\\}|\\*\\*").matcher(template);
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(template.substring(last, m.start())));
                if (m.group(1) != null) { names.add(m.group(1)); re.append("([^/]+)"); }
                else { names.add("rest"); re.append("(.+)"); }
                last = m.end();
            }
            re.append(Pattern.quote(template.substring(last))).append("/?");
            routes.add(new Route(method, Pattern.compile(hostRegex), Pattern.compile(re.toString()), names, h));
        }

        /** The first route matching method, host and path; null if none. Fills r.vars. */
        Handler find(Req r) throws UnsupportedEncodingException {
            for (Route rt : routes) {
                if (!rt.method.equals(r.method) || !rt.host.matcher(r.host).matches()) continue;
                Matcher m = rt.path.matcher(r.path);
                if (!m.matches()) continue;
                for (int i = 0; i < rt.names.size(); i++) r.vars.put(rt.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                return rt.h;
            }
            return null;
        }

        /** Like add, but ahead of the routes already added: for a literal path that an earlier template would take (users/search under users/{uid}). */
        void addFirst(String method, String hostRegex, String template, Handler h) {
            add(method, hostRegex, template, h);
            routes.add(0, routes.remove(routes.size() - 1));
        }
    }

    static Map<String, List<String>> form(String raw) throws UnsupportedEncodingException {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    static void multipart(byte[] body, String boundary, Map<String, List<Part>> out) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String name = null, filename = null, type = null;
            for (String line : new String(body, start, hdrEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String k = line.substring(0, c).trim().toLowerCase(), v = line.substring(c + 1).trim();
                if (k.equals("content-disposition")) {
                    Matcher m = NAME.matcher(v.substring(v.indexOf(';') < 0 ? 0 : v.indexOf(';')));
                    if (m.find()) name = m.group(1);
                    Matcher f = FILENAME.matcher(v);
                    if (f.find()) filename = f.group(1);
                } else if (k.equals("content-type")) type = v;
            }
            if (name != null) add(out, new Part(name, filename, type, Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2))));
            pos = next;
        }
    }

    private static void add(Map<String, List<Part>> m, Part p) { m.computeIfAbsent(p.name, x -> new ArrayList<>()).add(p); }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
