// Stand-in for the app's web service, feed hosts, image hosts and Instagram API, for development and tests.
// Run from the project root as root: java stubs/StubServer.java   (serves https://127.0.0.1:443 until killed)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String JSON = "application/json; charset=utf-8";
    static final Pattern RECENT = Pattern.compile("/v1/users/([^/]+)/media/recent/?");
    static final Pattern MEDIA = Pattern.compile("/v1/media/([^/]+)/(likes|comments)/?");

    static Path data;
    // Instagram state, kept in memory for the life of the process.
    static Map<String, Object> user;
    static final Map<String, Map<String, Object>> media = new LinkedHashMap<>(); // media id -> media
    static final Map<String, Set<String>> likedBy = new HashMap<>(); // media id -> user ids who liked it here
    static final Map<String, Map<String, Object>> tokens = new HashMap<>(); // access token -> user
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        Path base = Path.of("stubs");
        if (!Files.isDirectory(base.resolve("data")))
            base = Path.of(System.getProperty("jdk.launcher.sourcefile", "StubServer.java")).toAbsolutePath().getParent();
        data = base.resolve("data");
        Map<String, Object> insta = obj(read("instagram.json"));
        user = obj(insta.get("user"));
        for (Object m : arr(insta.get("media"))) {
            media.put(str(m, "id"), obj(m));
            likedBy.put(str(m, "id"), new HashSet<>());
        }

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(base.resolve("keystore.jks").toFile(), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", "Server error: " + e);
            } finally {
                ex.close();
            }
        });
        server.start(); // default executor: one thread, so the state above needs no locking
        System.out.println("StubServer listening on 127.0.0.1:443, data in " + data);
    }

    static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), lower = path.toLowerCase();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        Matcher m;
        if (path.equals("/WS/WSHandler.php")) {
            String name = p.getOrDefault("method", "");
            if (name.equals("getAllEventByConventionID"))
                send(ex, 200, JSON, json(events(blank(p.get("convention_id")), blank(p.get("lastUpdatedDate")))));
            else if (name.equals("getAllConventions"))
                send(ex, 200, JSON, json(conventions()));
            else
                send(ex, 200, "text/plain", name.isEmpty() ? "Missing method" : "Missing handler for method " + name);
        } else if (path.equals("/oauth/access_token") && method.equals("POST")) {
            // Any non-blank code gets a token here, and client id, secret and redirect URI are
            // never checked, unlike the Instagram API's token exchange, which requires them and a
            // code it issued.
            if (blank(p.get("code")) == null) {
                send(ex, 400, JSON, json(error(400, "OAuthException", "Missing code")));
                return;
            }
            String token = user.get("id") + "." + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            tokens.put(token, user);
            send(ex, 200, JSON, json(map("access_token", token, "user", user)));
        } else if ((m = RECENT.matcher(path)).matches() && method.equals("GET")) {
            // A missing or unknown token still lists the photos here, whereas the Instagram API
            // refuses such requests with an OAuthAccessTokenException.
            recentMedia(ex, m.group(1), tokens.get(p.get("access_token")), p.get("count"));
        } else if ((m = MEDIA.matcher(path)).matches()) {
            mediaAction(ex, method, m.group(1), m.group(2), tokens.get(p.get("access_token")), p.get("text"));
        } else if (method.equals("GET") && (lower.startsWith("/images/") || lower.startsWith("/instagram/")
                || lower.matches(".*\\.(png|jpe?g|gif)"))) {
            send(ex, 200, "image/png", Files.readAllBytes(data.resolve("placeholder.png")));
        } else {
            Path feeds = data.resolve("feeds"), file = feeds.resolve(path.substring(1)).normalize();
            if (method.equals("GET") && file.startsWith(feeds) && Files.isRegularFile(file))
                send(ex, 200, (path.endsWith(".xml") ? "application/rss+xml" : "application/json") + "; charset=utf-8",
                        Files.readAllBytes(file));
            else
                send(ex, 404, "text/plain", "Not found: " + path);
        }
    }

    // ---- Web service ------------------------------------------------------------------------

    /** getAllEventByConventionID: each list keeps only entries dated strictly after {@code since}. */
    static Map<String, Object> events(String convention, String since) throws IOException {
        Map<String, Object> all = obj(read("events.json"));
        List<Object> active = new ArrayList<>();
        for (Object c : arr(read("conventions.json")))
            if (convention == null || convention.equals(str(c, "convention_id")))
                active.add(map("convention_id", str(c, "convention_id"), "convention_name", str(c, "convention_name")));
        return map("conventions_active_data", map("conventions_active", active),
                "events_delete_data", map("events_delete", idsOnly(select(all.get("events_delete"), convention, "logged_date", since))),
                "events_inactive_data", map("events_inactive", idsOnly(select(all.get("events_inactive"), convention, "logged_date", since))),
                "events_data", map("events", select(all.get("events"), convention, "event_updated_date", since)));
    }

    /** getAllConventions: one object per convention; EVENTS promos carry their event in full. */
    static List<Object> conventions() throws IOException {
        List<Object> events = arr(obj(read("events.json")).get("events")), out = new ArrayList<>();
        for (Object o : arr(read("conventions.json"))) {
            Map<String, Object> c = new LinkedHashMap<>(obj(o));
            List<Object> promos = arr(c.remove("promos")), banners = arr(c.remove("banners"));
            for (Object promo : promos) {
                String id = str(promo, "event_id");
                if (id != null)
                    obj(promo).put("events_data", map("events", events.stream().filter(e -> id.equals(str(e, "event_id"))).toList()));
            }
            out.add(map("conventions_active_data", map("conventions_active", List.of(c)),
                    "promos_data", map("promos", promos), "WCBH_banners_data", map("banners", banners)));
        }
        return out;
    }

    /** Entries of {@code list} of the convention (any when null) whose date is after since (any when null). */
    static List<Object> select(Object list, String convention, String dateKey, String since) {
        return arr(list).stream().filter(o -> (convention == null || convention.equals(str(o, "convention_id")))
                && (since == null || str(o, dateKey).compareTo(since) > 0)).toList();
    }

    static List<Object> idsOnly(List<Object> log) {
        return log.stream().map(o -> (Object) map("event_id", str(o, "event_id"))).toList();
    }

    // ---- Instagram --------------------------------------------------------------------------

    /** An unknown or missing token still gets the photos, with user_has_liked false. */
    static void recentMedia(HttpExchange ex, String owner, Map<String, Object> viewer, String count) throws IOException {
        if (!owner.equals(user.get("id"))) {
            send(ex, 404, JSON, json(error(400, "APINotFoundError", "this user does not exist")));
            return;
        }
        int limit = count == null ? 20 : Integer.parseInt(count.trim());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : media.values()) {
            if (out.size() >= limit) break;
            Set<String> likers = likedBy.get(str(m, "id"));
            Map<String, Object> copy = new LinkedHashMap<>(m);
            List<Object> comments = arr(obj(m.get("comments")).get("data"));
            copy.put("user_has_liked", viewer != null && likers.contains(str(viewer, "id")));
            copy.put("likes", map("count", ((Number) obj(m.get("likes")).get("count")).intValue() + likers.size()));
            copy.put("comments", map("count", comments.size(), "data", comments));
            out.add(copy);
        }
        send(ex, 200, JSON, json(map("data", out)));
    }

    /** POST/DELETE .../likes likes or unlikes for the token's user; POST .../comments adds a comment. */
    static void mediaAction(HttpExchange ex, String method, String id, String what, Map<String, Object> viewer, String text)
            throws IOException {
        if (viewer == null) {
            send(ex, 400, JSON, json(error(400, "OAuthAccessTokenException", "The access_token provided is invalid.")));
            return;
        }
        if (!media.containsKey(id)) {
            send(ex, 404, JSON, json(error(400, "APINotFoundError", "invalid media id")));
            return;
        }
        Object result = null;
        if (what.equals("likes") && method.equals("POST")) likedBy.get(id).add(str(viewer, "id"));
        else if (what.equals("likes") && method.equals("DELETE")) likedBy.get(id).remove(str(viewer, "id"));
        else if (what.equals("comments") && method.equals("POST") && blank(text) != null) {
            result = map("created_time", String.valueOf(System.currentTimeMillis() / 1000), "text", text,
                    "from", map("username", viewer.get("username"), "full_name", viewer.get("full_name"),
                            "profile_picture", viewer.get("profile_picture"), "id", viewer.get("id")));
            arr(obj(media.get(id).get("comments")).get("data")).add(result);
        } else {
            send(ex, 400, JSON, json(error(400, "APIInvalidParametersError", "unsupported request")));
            return;
        }
        send(ex, 200, JSON, json(map("meta", map("code", 200), "data", result)));
    }

    static Map<String, Object> error(int code, String type, String message) {
        return map("meta", map("error_type", type, "code", code, "error_message", message));
    }

    // ---- HTTP helpers -----------------------------------------------------------------------

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decodes a query string or form body; raw spaces and stray '%' are kept as they are. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null && !s.isBlank())
            for (String pair : s.trim().split("&")) {
                int eq = pair.indexOf('=');
                m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String blank(String s) {
        return s == null || s.isBlank() ? null : s.trim();
    }

    // ---- Minimal JSON: objects are LinkedHashMaps, arrays ArrayLists, numbers Long/Double ----

    static Object read(String file) throws IOException {
        return new Parser(Files.readString(data.resolve(file))).value();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> arr(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static String str(Object o, String key) {
        Object v = obj(o).get(key);
        return v == null ? null : v.toString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray())
                b.append(switch (c) {
                    case '"', '\\' -> "\\" + c;
                    case '\n' -> "\\n";
                    case '\r' -> "\\r";
                    case '\t' -> "\\t";
                    default -> c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c);
                });
            return b.append('"').toString();
        }
        List<String> parts = new ArrayList<>();
        if (o instanceof Map<?, ?> m) {
            m.forEach((k, v) -> parts.add(json(k) + ":" + json(v)));
            return "{" + String.join(",", parts) + "}";
        }
        if (o instanceof List<?> l) {
            l.forEach(v -> parts.add(json(v)));
            return "[" + String.join(",", parts) + "]";
        }
        return o.toString(); // numbers and booleans
    }

    /** Reads well-formed JSON (the data files); it does not try to report errors nicely. */
    static final class Parser {
        final String s;
        int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (next('}')) return m;
                do {
                    skip();
                    String key = string();
                    expect(':');
                    m.put(key, value());
                } while (next(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (next(']')) return l;
                do l.add(value()); while (next(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"})
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        /** Skips whitespace; true (and consumed) if the next character is {@code c}. */
        boolean next(char c) {
            skip();
            if (s.charAt(i) != c) return false;
            i++;
            return true;
        }

        void expect(char c) {
            if (!next(c)) throw new IllegalStateException("'" + c + "' expected at offset " + i + " of a data file");
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        String string() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                if (e == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else
                    b.append(switch (e) { case 'n' -> '\n'; case 'r' -> '\r'; case 't' -> '\t'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
            }
            return b.toString();
        }
    }
}
