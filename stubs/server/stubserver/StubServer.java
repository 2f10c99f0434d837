// Stand-in for the three servers the app calls, for tests and for the start: the station
// directory (SPARQL endpoint at sparql.dokk.org), the iTunes search (itunes.apple.com/search)
// and the podcasts' RSS feeds (itunes.apple.com/feed/<collectionId>), all answered from
// stubs/data.json over HTTPS on 127.0.0.1:443. Host names reach it through stubs/hosts.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's station directory, podcast search and feed requests from a JSON data file read
 * once at start, over HTTPS on loopback port 443 with a key from a PKCS12 store. handle accepts
 * only GET and HEAD and routes by path: the root goes to a SPARQL reader that understands one
 * SELECT shape, a search path goes to a podcast list, and /feed/<id> goes to generated RSS. Any
 * other path, or a bad request, is answered by HttpError with its status and a plain-text message.
 */
public class StubServer {

    static final String DATA_FILE = System.getProperty("stubserver.data", "stubs/data.json");
    static final String KEYSTORE = System.getProperty("stubserver.keystore", "target/stub-server.p12");
    static final char[] PASSWORD = "changeit".toCharArray();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Pattern SELECT_WHERE =
            Pattern.compile("(?is)^\\s*(?:PREFIX\\s+\\w*:\\s*<[^>]*>\\s*)*SELECT\\s.+?\\sWHERE\\s*\\{(.*)\\}(.*)$");
    private static final Pattern FILTER_REGEX = Pattern.compile(
            "(?is)FILTER\\s*REGEX\\s*\\(\\s*\\?name\\s*,\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*(?:,\\s*\"(\\w*)\"\\s*)?\\)");
    private static final Pattern ORDER_BY = Pattern.compile("(?is)\\bORDER\\s+BY\\s+\\?name\\b");
    private static final Pattern OFFSET = Pattern.compile("(?is)\\bOFFSET\\s+(\\d+)");
    private static final Pattern LIMIT = Pattern.compile("(?is)\\bLIMIT\\s+(\\d+)");
    private static final Pattern SEARCH_PATH = Pattern.compile("/(?:[A-Za-z]{2}/)?search/?");
    private static final Pattern FEED_PATH = Pattern.compile("/feed/(\\d+)");

    private static boolean started;

    // The data file's shape, read with Gson.
    static class Data {
        List<Station> stations = new ArrayList<>();
        List<Podcast> podcasts = new ArrayList<>();
    }

    static class Station {
        String name;
        String image;
        String url;
    }

    static class Podcast {
        int genreId;
        long collectionId;
        String trackName;
        String artistName;
        String collectionName;
        String primaryGenreName;
        String artworkUrl600;
        String feedUrl;
        FeedData feed; // null: the feed path answers 404
    }

    static class FeedData {
        String body; // when set, served as is instead of generated RSS (a broken feed)
        String title;
        String author;
        String description;
        List<Episode> items = new ArrayList<>();
    }

    static class Episode {
        String title;
        String description;
        String url;
        long length;
    }

    static class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static Data data;

    /** Starts the server once; later calls do nothing. Its threads are daemons. */
    public static synchronized void start() {
        // Each Robolectric sandbox loads this class anew; a JVM-wide property keeps it to one server.
        if (started || Boolean.getBoolean("stubserver.started"))
            return;
        try (Reader in = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream ks = new FileInputStream(KEYSTORE)) {
                keyStore.load(ks, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StubServer::handle);
            // The dispatcher thread inherits the daemon flag of the thread that starts the server.
            Thread starter = new Thread(server::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
        started = true;
        System.setProperty("stubserver.started", "true");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            // Other methods get 405 here, and HEAD gets headers with no body.
            if (!method.equals("GET") && !method.equals("HEAD"))
                throw new HttpError(405, "method not allowed");
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseParams(ex.getRequestURI().getRawQuery());
            Matcher feed = FEED_PATH.matcher(path);
            if (path.equals("/") || path.isEmpty()) {
                send(ex, 200, "application/sparql-results+json; charset=utf-8", sparql(params));
            } else if (SEARCH_PATH.matcher(path).matches()) {
                send(ex, 200, "application/json; charset=utf-8", search(params));
            } else if (feed.matches()) {
                send(ex, 200, "application/rss+xml; charset=utf-8", feed(Long.parseLong(feed.group(1))));
            } else {
                throw new HttpError(404, "not found");
            }
        } catch (HttpError e) {
            send(ex, e.status, "text/plain; charset=utf-8", e.getMessage() + "\n");
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", "internal error: " + e + "\n");
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = ex.getRequestMethod().equals("HEAD") || bytes.length == 0;
        ex.sendResponseHeaders(status, noBody ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!noBody)
                out.write(bytes);
        }
    }

    private static Map<String, String> parseParams(String rawQuery) throws HttpError {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null)
            return params;
        try {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "malformed query string");
        }
        return params;
    }

    // Station directory: SELECT ?name ?image ?url ... FILTER REGEX (?name, "...", "i") ORDER BY ?name OFFSET n LIMIT n
    private static String sparql(Map<String, String> params) throws HttpError {
        String query = params.get("query");
        if (query == null)
            throw new HttpError(400, "missing query parameter");
        // Unlike a real SPARQL endpoint, nothing outside this one SELECT ... WHERE { ... } shape
        // is accepted, and the triple patterns inside WHERE are not evaluated. Stations come
        // straight from the data file.
        Matcher m = SELECT_WHERE.matcher(query);
        if (!m.matches())
            throw new HttpError(400, "malformed SPARQL query");
        String where = m.group(1);
        String modifiers = m.group(2);

        Pattern nameFilter = Pattern.compile("");
        Matcher f = FILTER_REGEX.matcher(where);
        // Only the first FILTER REGEX on ?name selects stations. A WHERE with some other FILTER
        // and no such regex gets 400, whereas a real endpoint would evaluate it.
        if (f.find()) {
            nameFilter = compileFilter(unescapeLiteral(f.group(1)), f.group(2) == null ? "" : f.group(2));
        } else if (where.toUpperCase().contains("FILTER")) {
            throw new HttpError(400, "unsupported FILTER");
        }
        long offset = number(OFFSET.matcher(modifiers), 0);
        long limit = number(LIMIT.matcher(modifiers), Long.MAX_VALUE);

        List<Station> matching = new ArrayList<>();
        for (Station s : data.stations) {
            if (s.name != null && nameFilter.matcher(s.name).find())
                matching.add(s);
        }
        // Only ORDER BY ?name is honoured, always ascending. Any other ordering leaves the
        // stations in data-file order.
        if (ORDER_BY.matcher(modifiers).find())
            matching.sort(Comparator.comparing(s -> s.name));

        JsonArray bindings = new JsonArray();
        for (long i = offset; i < matching.size() && i - offset < limit; i++) {
            Station s = matching.get((int) i);
            JsonObject row = new JsonObject();
            row.add("name", term("literal", s.name));
            if (s.image != null)
                row.add("image", term("uri", s.image));
            if (s.url != null)
                row.add("url", term("uri", s.url));
            bindings.add(row);
        }
        // The head always lists name, image and url, whatever the SELECT projects, unlike a real
        // endpoint, which reports the query's own variables.
        JsonArray vars = new JsonArray();
        vars.add("name");
        vars.add("image");
        vars.add("url");
        JsonObject head = new JsonObject();
        head.add("vars", vars);
        JsonObject results = new JsonObject();
        results.add("bindings", bindings);
        JsonObject out = new JsonObject();
        out.add("head", head);
        out.add("results", results);
        return GSON.toJson(out);
    }

    private static JsonObject term(String type, String value) {
        JsonObject t = new JsonObject();
        t.addProperty("type", type);
        t.addProperty("value", value);
        return t;
    }

    private static long number(Matcher m, long fallback) throws HttpError {
        if (!m.find())
            return fallback;
        try {
            return Long.parseLong(m.group(1));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "number out of range");
        }
    }

    private static Pattern compileFilter(String regex, String flags) throws HttpError {
        int bits = 0;
        for (char c : flags.toCharArray()) {
            switch (c) {
                case 'i': bits |= Pattern.CASE_INSENSITIVE; break;
                case 's': bits |= Pattern.DOTALL; break;
                case 'm': bits |= Pattern.MULTILINE; break;
                case 'x': bits |= Pattern.COMMENTS; break;
                case 'q': bits |= Pattern.LITERAL; break;
                default: throw new HttpError(400, "unknown regex flag " + c);
            }
        }
        try {
            return Pattern.compile(regex, bits);
        } catch (PatternSyntaxException e) {
            throw new HttpError(400, "bad regex: " + e.getDescription());
        }
    }

    // Undoes the backslash escapes of a SPARQL string literal.
    private static String unescapeLiteral(String s) throws HttpError {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (++i >= s.length())
                throw new HttpError(400, "dangling backslash");
            char e = s.charAt(i);
            switch (e) {
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 'f': out.append('\f'); break;
                case '"': case '\'': case '\\': out.append(e); break;
                case 'u': case 'U':
                    int len = e == 'u' ? 4 : 8;
                    if (i + len >= s.length())
                        throw new HttpError(400, "short unicode escape");
                    try {
                        out.appendCodePoint(Integer.parseInt(s.substring(i + 1, i + 1 + len), 16));
                    } catch (IllegalArgumentException ex) {
                        throw new HttpError(400, "bad unicode escape");
                    }
                    i += len;
                    break;
                default:
                    throw new HttpError(400, "bad escape \\" + e);
            }
        }
        return out.toString();
    }

    // iTunes search: ?term=podcasts&genreId=<id>&limit=<n>&sort=popular
    private static String search(Map<String, String> params) throws HttpError {
        // Unlike the iTunes search, term and sort are ignored. Results are the data file's
        // podcasts in file order, filtered only by genreId and cut at limit.
        Integer genreId = null;
        int limit = 50;
        try {
            if (params.containsKey("genreId"))
                genreId = Integer.parseInt(params.get("genreId"));
            if (params.containsKey("limit"))
                limit = Math.max(0, Math.min(200, Integer.parseInt(params.get("limit"))));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad number");
        }
        JsonArray results = new JsonArray();
        for (Podcast p : data.podcasts) {
            if (results.size() >= limit)
                break;
            if (genreId != null && p.genreId != genreId)
                continue;
            JsonObject r = new JsonObject();
            r.addProperty("wrapperType", "track");
            r.addProperty("kind", "podcast");
            r.addProperty("collectionId", p.collectionId);
            r.addProperty("trackId", p.collectionId);
            r.addProperty("trackName", p.trackName);
            r.addProperty("artistName", p.artistName);
            r.addProperty("collectionName", p.collectionName);
            r.addProperty("feedUrl", p.feedUrl);
            r.addProperty("artworkUrl600", p.artworkUrl600);
            r.addProperty("primaryGenreName", p.primaryGenreName);
            results.add(r);
        }
        JsonObject out = new JsonObject();
        out.addProperty("resultCount", results.size());
        out.add("results", results);
        return GSON.toJson(out);
    }

    // RSS 2.0 feed of one podcast, generated from its data.
    private static String feed(long collectionId) throws HttpError {
        for (Podcast p : data.podcasts) {
            if (p.collectionId != collectionId || p.feed == null)
                continue;
            FeedData f = p.feed;
            // A set body is returned unchecked, so a feed can be served broken on purpose.
            if (f.body != null)
                return f.body;
            StringBuilder x = new StringBuilder();
            x.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            x.append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n");
            x.append("<channel>\n");
            x.append("  <title>").append(esc(f.title)).append("</title>\n");
            x.append("  <itunes:author>").append(esc(f.author)).append("</itunes:author>\n");
            x.append("  <description>").append(esc(f.description)).append("</description>\n");
            if (p.artworkUrl600 != null) {
                x.append("  <image><url>").append(esc(p.artworkUrl600)).append("</url>");
                x.append("<title>").append(esc(f.title)).append("</title></image>\n");
                x.append("  <itunes:image href=\"").append(esc(p.artworkUrl600)).append("\"/>\n");
            }
            for (Episode e : f.items) {
                x.append("  <item>\n");
                x.append("    <title>").append(esc(e.title)).append("</title>\n");
                x.append("    <description>").append(esc(e.description)).append("</description>\n");
                x.append("    <enclosure url=\"").append(esc(e.url)).append("\" type=\"audio/mpeg\" length=\"")
                        .append(e.length).append("\"/>\n");
                x.append("  </item>\n");
            }
            x.append("</channel>\n</rss>\n");
            return x.toString();
        }
        throw new HttpError(404, "no such feed");
    }

    private static String esc(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
