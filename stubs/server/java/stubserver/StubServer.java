// Stand-in for the Music2Gather API server (and the outside hosts the app calls), written for this
// project because the real server is not available. HTTPS on 127.0.0.1:443 with the JDK's
// HttpsServer; names resolve here through stubs/server/hosts (-Djdk.net.hosts.file) and the
// certificate is made by keytool at build time (-Dstubserver.keystore). State lives in memory
// (Db), seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Tests: {@code StubServer.start()} (idempotent), {@code StubServer.db()} for the state (tables of
 * JSON rows, sessions, uploads), {@code StubServer.reset()} to go back to the seed. Command line:
 * {@code java stubserver.StubServer} (same system properties) serves until killed.
 * <p>
 * System properties: stubserver.keystore (default target/stubserver.jks), stubserver.storepass
 * (default changeit), stubserver.seed (default stubs/server/seed.json), stubserver.port (443),
 * stubserver.httpport (80, plain HTTP for /generate_204), stubserver.bind (127.0.0.1),
 * stubserver.quiet (true: log only misses and errors).
 */
public final class StubServer {
    private StubServer() {}

    /** Key in System.getProperties() holding a Runnable that stops the running server (shared across class loaders). */
    private static final String RUNNING = "stubserver.running";
    private static HttpsServer server;
    /** Plain HTTP (port 80): only the connectivity check's /generate_204. */
    private static HttpServer plain;
    private static ExecutorService pool;
    private static Runnable stopper;
    private static Db db;
    private static Http.Router router;

    /**
     * Starts the server once. A Robolectric sandbox loads this class in its own class loader; if a
     * server of another loader is running, it is stopped and this loader's one takes the port.
     */
    public static synchronized void start() {
        if (server != null && System.getProperties().get(RUNNING) == stopper) return;
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof Runnable && other != stopper) ((Runnable) other).run();
        if (server != null) stop();
        try {
            db();
            String ks = System.getProperty("stubserver.keystore", "target/stubserver.jks");
            char[] pass = System.getProperty("stubserver.storepass", "changeit").toCharArray();
            KeyStore store = load(ks, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pass);
            // Not pinned to SunJSSE: under Robolectric Conscrypt is the first provider.
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            int port = Integer.getInteger("stubserver.port", 443);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("stubserver.bind", "127.0.0.1"), port), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::serve);
            pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
            s.setExecutor(pool);
            s.start();
            HttpServer h = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.bind", "127.0.0.1"), Integer.getInteger("stubserver.httpport", 80)), 16);
            h.createContext("/generate_204", StubServer::serve);
            h.setExecutor(pool);
            h.start();
            plain = h;
            SftpServer.start();
            server = s;
            stopper = StubServer::stop;
            System.getProperties().put(RUNNING, stopper);
            log("listening on https://127.0.0.1:" + port + " (key store " + ks + ")");
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        plain.stop(0);
        pool.shutdownNow();
        SftpServer.stop();
        server = null;
        if (System.getProperties().get(RUNNING) == stopper) System.getProperties().remove(RUNNING);
        log("stopped");
    }

    public static synchronized boolean isRunning() { return server != null; }

    /** The live state (created from the seed on first use). */
    public static synchronized Db db() {
        if (db == null) reset();
        return db;
    }

    /** Throws away all state and reloads the seed file. */
    public static synchronized void reset() {
        String seed = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        try {
            Db fresh = new Db(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
            Http.Router rt = new Http.Router();
            Api.register(rt, fresh);
            ApiSocial.register(rt, fresh);
            ApiCatalog.register(rt, fresh);
            Outside.register(rt, fresh);
            db = fresh;
            router = rt;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + Paths.get(seed).toAbsolutePath(), e);
        }
    }

    private static KeyStore load(String path, char[] pass) throws Exception {
        Exception first = null;
        for (String type : new String[]{"PKCS12", "JKS"}) {
            try (InputStream in = new FileInputStream(path)) {
                KeyStore k = KeyStore.getInstance(type);
                k.load(in, pass);
                return k;
            } catch (Exception e) { if (first == null) first = e; }
        }
        throw first;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Http.Raw out;
        String line = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
        try {
            Http.Req r = new Http.Req(ex);
            Db d; Http.Router rt;
            synchronized (StubServer.class) { d = db; rt = router; }
            synchronized (d) {
                Http.Handler h = rt.find(r);
                if (h == null) {
                    out = Http.Raw.json(404, Api.fail(404, "No such endpoint: " + r.method + " " + r.host + r.path));
                    System.err.println("[stubserver] 404 NO ROUTE " + line);
                } else {
                    Object res;
                    try { res = h.handle(r); }
                    catch (Http.Fail f) { res = Api.fail(f.status, f.getMessage()); }
                    out = res instanceof Http.Raw ? (Http.Raw) res : Http.Raw.json(200, (JsonElement) res);
                }
            }
        } catch (Exception e) {
            System.err.println("[stubserver] 500 " + line + ": " + e);
            e.printStackTrace();
            out = Http.Raw.json(500, Api.fail(500, "Server error: " + e));
        }
        if (!Boolean.getBoolean("stubserver.quiet")) log(out.code + " " + line);
        ex.getResponseHeaders().set("Content-Type", out.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(out.code, head || out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(out.body); }
    }

    static void log(String s) { System.out.println("[stubserver] " + s); }

    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        Thread.currentThread().join();
    }
}
