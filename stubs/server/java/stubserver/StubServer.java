package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the health-cloud PHR server and the hosts around it (member sign-in, IAM, EMM
 * push, the HCS SOAP service, the Google OAuth token exchange, raw-data upload, RSS and the
 * /edm/ files), written for this project. It runs in-process on 127.0.0.1 at a free port and
 * serves every host on that one port with the paths the app forms, so the app only swaps the
 * scheme and host (system property "phr.server"). State lives in the instance, in memory.
 */
public final class StubServer {

    /** The app account and the secrets the screens send for the AP token. */
    public static final String SEED_APP_ACCOUNT = "app_account";
    public static final String[] SEED_APP_SECRETS = {"YOUR_AP_KEY", "YOUR_APP_ACCOUNT_PASSWORD", "APP_ACCOUNT_SECRET"};

    /** First member: password, SMS (national id) and EHS sign-in. */
    public static final String SEED_ACCOUNT = "demo01";
    public static final String SEED_PASSWORD = "Demo1234";
    public static final String SEED_PID = "A123456789";
    public static final String SEED_PHONE = "0912345678";
    public static final String SEED_NICKNAME = "Demo";
    public static final String SEED_BIRTHDAY = "1980/01/01";
    public static final String SEED_EMP_ID = "E0001";
    public static final String SEED_COMPANY = "GX01";

    /** Second member, the first member's family: it shares its readings with SEED_ACCOUNT. */
    public static final String SEED2_ACCOUNT = "demo02";
    public static final String SEED2_PASSWORD = "Demo5678";
    public static final String SEED2_PID = "B223456789";
    public static final String SEED2_PHONE = "0987654321";
    public static final String SEED2_NICKNAME = "Family";

    /** Third member, whose account is an email address (password sign-in). */
    public static final String SEED3_ACCOUNT = "pat.lee@example.com";
    public static final String SEED3_PASSWORD = "Pat12345";

    /** An open invitation of SEED_ACCOUNT that anyone signed in may accept (R-code sign-in). */
    public static final String SEED_RCODE = "RC2468";

    final State state = new State();
    private final PhrApi api = new PhrApi(state);
    private final Hosts hosts = new Hosts(state);
    private final HttpServer http;
    private final ExecutorService pool;
    private boolean held;

    private StubServer() throws IOException {
        Seed.load(state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a fresh server with the seed on a free port of 127.0.0.1. */
    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** "http://127.0.0.1:port", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Milliseconds each answer waits, as a real network's round trip does (0 unless a test sets it),
     * so a screen is up and listening before the answer to its opening request comes back.
     */
    public volatile long latency;

    /** The epidemic raw-data uploads (as received) and venue location reports, oldest first, as JSON text. */
    public java.util.List<String> epidemicReports(boolean rawUploads) {
        synchronized (state) {
            java.util.List<String> out = new java.util.ArrayList<>();
            (rawUploads ? state.rawUploads : state.locations).forEach(e -> out.add(e.toString()));
            return out;
        }
    }

    /**
     * Holds every answer back until release(), as a slow network would: a screen that asks while it
     * opens then hears the answer once it listens.
     */
    public synchronized void hold() {
        held = true;
    }

    public synchronized void release() {
        held = false;
        notifyAll();
    }

    private synchronized void awaitRelease() {
        while (held) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The SMS code last sent to a national id, as the member's phone would show it; null if none. */
    public String smsCode(String pid) {
        synchronized (state) {
            State.Code c = state.smsCodes.get(pid.toUpperCase(Locale.ROOT));
            return c == null ? null : c.code;
        }
    }

    /** The bodies the app sent to ReportError_APP, oldest first, as JSON text. */
    public java.util.List<String> errorReports() {
        synchronized (state) {
            java.util.List<String> out = new java.util.ArrayList<>();
            state.errorLog.forEach(e -> out.add(e.toString()));
            return out;
        }
    }

    /** What the app reported on each photo recognition ("2" kept, "3" edited or retaken; "" not yet). */
    public java.util.List<String> recognitionReports() {
        synchronized (state) {
            java.util.List<String> out = new java.util.ArrayList<>();
            state.recognitions.values().forEach(r -> out.add(Json.str(r, "feedback")));
            return out;
        }
    }

    /** The meter lists the members keep on the server (personal device data), as received. */
    public String personalDevices() {
        synchronized (state) {
            StringBuilder out = new StringBuilder();
            state.members.values().forEach(m -> m.devices.values().forEach(out::append));
            return out.toString();
        }
    }

    /** Starts a server and keeps it running: prints its address for the phr.server property. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start();
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    /** One request as the handlers see it. */
    static final class Req {
        String method, path, body;
        final Map<String, String> query = new HashMap<>();
        HttpExchange exchange;

        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** The body read as a form (a=b&c=d). */
        Map<String, String> form() {
            Map<String, String> map = new HashMap<>();
            decode(body, map);
            return map;
        }
    }

    /** What goes back: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Whether no request has been open for the last quietMillis: the app's requests have settled
     * (the tests wait for this before one test's app gives way to the next).
     */
    public synchronized boolean quietFor(long quietMillis) {
        return openRequests == 0 && System.currentTimeMillis() - lastRequest >= quietMillis;
    }

    private int openRequests;
    private long lastRequest;

    private synchronized void opened(int change) {
        openRequests += change;
        lastRequest = System.currentTimeMillis();
    }

    private void handle(HttpExchange exchange) throws IOException {
        opened(1);
        try {
            answer(exchange);
        } finally {
            opened(-1);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req();
            req.exchange = exchange;
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getRawPath();
            decode(exchange.getRequestURI().getRawQuery(), req.query);
            req.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (latency > 0) {
                try {
                    Thread.sleep(latency);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            synchronized (state) {
                reply = route(req);
            }
        } catch (RuntimeException e) {
            reply = Reply.text(500, "text/plain", String.valueOf(e));
        }
        awaitRelease();
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Req req) {
        String p = req.path;
        if (p.startsWith("/api/")) return api.handle(req);
        if (p.equals("/HiReg/ClientAuthentication")) return hosts.hiReg(req);
        if (p.startsWith("/ctapi/v1/")) return hosts.ctapi(req);
        if (p.matches("/iot/v1/device/\\d+/rawdata")) return hosts.rawData(req);
        if (p.startsWith(Hosts.EMM_DEVICES)) return hosts.emm(req);
        if (p.equals("/auth/realms/B2E/protocol/openid-connect/token")) return hosts.iam(req);
        if (p.equalsIgnoreCase("/Healthcare/webservice/hcs/auth.asmx")) return hosts.soap(req);
        if (p.equals("/o/oauth2/token")) return hosts.googleToken(req);
        if (p.matches("/xml/cp/cp_\\d+\\.xml")) return hosts.rss();
        if (p.startsWith("/edm/")) return hosts.edm(p.substring(5));
        return Reply.text(404, "text/plain", "not found");
    }

    private static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
