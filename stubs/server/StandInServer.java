/*
 * Stand-in for the app's servers, which cannot be had: one HTTPS server for every https://*.example host
 * the app calls (transaction API, WebAPI, member API, config, web pages, news categories). It is not the
 * real service. Every reply is computed from the request and the data set in stubs/data (read on each
 * request), in the shapes the app's parsers read. Hosts are aliases of one logical server: routing is by path.
 *
 * Run (JDK only, single-file launch): java stubs/server/StandInServer.java <dataDir> <keystore.p12> <password> [port]
 * stubs/run-with-stub.sh makes the TLS material and runs it on 127.0.0.1:443.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final ZoneOffset JST = ZoneOffset.ofHours(9);
    static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter PACKED = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Transaction lists: path, data file, id key, masterlist key. */
    static final String[][] LISTS = {
            {"pointlist.php", "points", "pinpoint", "pointlist_umi"},
            {"arealist.php", "areas", "area_id", "arealist"},
            {"prefecturelist.php", "prefectures", "prefecture", "prefecturelist"},
            {"gaikyoarealist.php", "gaikyo_areas", "surf_gaikyo_area_id", "gaikyoarealist"},
            {"ww3list.php", "ww3", "ww3point", "ww3list"},
            {"firstseglist.php", "first_segments", "first_segment_id", "fstseglist"},
            {"amedaslist.php", "amedas", "amedas_id", "amedaslist"},
            {"tidelist.php", "tides", "tide_id", "tidelist"},
            {"cate_pointlist.php", "category_points", "category_pinpoint_id", "cate_pointlist"},
            {"catelist.php", "categories", "pcategory_id", "catelist"},
            {"coastlist.php", "coasts", "coastpoint_id", "coastlist"},
            {"buoylist.php", "buoys", "buoypoint_id", "bouylist"},
            {"citylist.php", "cities", "city_id", "citylist"},
            {"surfarealist.php", "surf_areas", "surf_area_id", "surfarealist"}};
    /** Lists whose parser reads modify_date; from the others it is bookkeeping and is left out. */
    static final Set<String> KEEPS_MODIFY_DATE = Set.of("cities", "category_points");

    static final SecureRandom RANDOM = new SecureRandom();
    static Path data;

    /** A group of routes kept in a file of its own: answers a request, or null when the path isn't its. */
    interface Route {
        Reply handle(HttpExchange ex, String path, Map<String, String> query, byte[] body) throws IOException;
    }

    /** Route groups asked in order before the routes of this file. */
    static final List<Route> ROUTES = List.of(new MemberApi(), new PointDataApi(), new PointDetailApi(), new SettingsApi(), new PlaceApi());

    public static void main(String[] args) throws Exception {
        data = Path.of(args[0]);
        char[] pw = args[2].toCharArray();
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String address = System.getenv().getOrDefault("STANDIN_ADDR", "127.0.0.1");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("stand-in listening on https://" + address + ":" + port + " (data " + data.toAbsolutePath() + ")");
    }

    /** One reply: HTTP status, content type, body. */
    record Reply(int code, String type, byte[] body) {
        static Reply json(int code, Object value) {
            return new Reply(code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int code, String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>";
            return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            reply = null;
            for (Route route : ROUTES) {
                if ((reply = route.handle(ex, path, query, body)) != null) {
                    break;
                }
            }
            if (reply != null) {
                // answered by a route group
            } else if (path.startsWith("/api/")) {
                reply = api(path.substring("/api/".length()), query, body, ex.getRequestHeaders().getFirst("Authorization"));
            } else if (path.equals("/common/php/config.php")) {
                reply = config(ex.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.startsWith("/news/")) {
                reply = news(path.substring("/news/".length()), ex.getRequestHeaders().getFirst("Authorization"));
            } else if (path.startsWith("/page/")) {
                reply = page(ex.getRequestURI());
            } else if (path.equals("/")) {
                reply = Reply.html(200, "Map UI", "<p>" + esc(ex.getRequestHeaders().getFirst("Host")) + " "
                        + esc(String.valueOf(ex.getRequestURI().getRawQuery())) + "</p>");
            } else {
                reply = Reply.html(404, "Not Found", "<p>" + esc(path) + "</p>");
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = Reply.json(500, Map.of("error_code", "99", "message", String.valueOf(e)));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestURI()
                + " -> " + reply.code());
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body());
        }
    }

    // ---------------------------------------------------------------- transaction API and WebAPI (/api/)

    static Reply api(String name, Map<String, String> q, byte[] body, String auth) throws IOException {
        for (String[] list : LISTS) {
            if (list[0].equals(name)) {
                return list(list[1], list[2], q);
            }
        }
        switch (name) {
            case "masterlist.php":
                return masterList();
            case "tsunami_check.php":
                return tsunami(q);
            case "typhoon.php":
                return typhoon();
            case "checkappversion":
            case "getwebviewaddress":
                return webApi(name, body, auth);
            default:
                return Reply.json(404, Map.of("error_code", "1", "message", "unknown api " + name));
        }
    }

    /**
     * A list: all rows for id=all (or no id), else the row with that id (error_code 6 if none); rows
     * changed after `date` (GMT yyyyMMddHHmmss) when given, deleted rows then only as id + del_flag;
     * paged by limit/offset when given.
     */
    static Reply list(String file, String idKey, Map<String, String> q) throws IOException {
        List<Map<String, Object>> rows = rows(file);
        String id = q.get("id");
        Instant since = q.containsKey("date") ? LocalDateTime.parse(q.get("date"), PACKED).toInstant(ZoneOffset.UTC) : null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean deleted = ((Number) row.getOrDefault("del_flag", 0L)).intValue() != 0;
            if (id != null && !id.equals("all") && !id.equals(String.valueOf(row.get(idKey)))) {
                continue;
            }
            if (since != null ? !modified(row).isAfter(since) : deleted) {
                continue;
            }
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                boolean wanted = deleted ? e.getKey().equals(idKey) || e.getKey().equals("del_flag")
                        : !e.getKey().equals("modify_date") || KEEPS_MODIFY_DATE.contains(file);
                if (wanted) {
                    copy.put(e.getKey(), e.getValue());
                }
            }
            out.add(copy);
        }
        if (out.isEmpty() && id != null && !id.equals("all")) {
            return Reply.json(200, Map.of("error_code", "6", "message", "no data for id " + id));
        }
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", String.valueOf(out.size())));
        out = out.subList(Math.min(offset, out.size()), Math.min(offset + limit, out.size()));
        return Reply.json(200, Map.of(file.equals("categories") ? "pcategories" : "obs", out));
    }

    /** The date serial (GMT+9 yyyyMMddHHmmss) of each list: the newest modify_date among its rows. */
    static Reply masterList() throws IOException {
        Map<String, Object> obs = new LinkedHashMap<>();
        for (String[] list : LISTS) {
            Instant newest = Instant.EPOCH;
            for (Map<String, Object> row : rows(list[1])) {
                newest = modified(row).isAfter(newest) ? modified(row) : newest;
            }
            obs.put(list[3], PACKED.format(newest.atOffset(JST)));
        }
        return Reply.json(200, Map.of("obs", obs));
    }

    /**
     * Every area's status at the time asked (`date`, GMT yyyyMMddHHmmss, as the lists take it; else now): the
     * most severe (order of "rank") of its warnings issued by then and not yet lifted, "0" without any; and the
     * most severe of the areas as the overall status.
     */
    @SuppressWarnings("unchecked")
    static Reply tsunami(Map<String, String> q) throws IOException {
        Map<String, Object> t = (Map<String, Object>) load("tsunami");
        Map<String, Object> names = (Map<String, Object>) t.get("names");
        List<Object> rank = (List<Object>) t.get("rank");
        Instant asked = q.containsKey("date") ? LocalDateTime.parse(q.get("date"), PACKED).toInstant(ZoneOffset.UTC) : Instant.now();
        String all = "0";
        List<Object> status = new ArrayList<>();
        for (Object area : (List<Object>) t.get("areas")) {
            String code = "0";
            for (Object o : (List<Object>) t.get("warnings")) {
                Map<String, Object> w = (Map<String, Object>) o;
                String c = String.valueOf(w.get("code"));
                boolean inForce = !sql(w.get("issued")).isAfter(asked) && (w.get("lifted") == null || sql(w.get("lifted")).isAfter(asked));
                if (area.equals(w.get("area")) && inForce && (code.equals("0") || rank.indexOf(c) < rank.indexOf(code))) {
                    code = c;
                }
            }
            if (!code.equals("0") && (all.equals("0") || rank.indexOf(code) < rank.indexOf(all))) {
                all = code;
            }
            status.add(Map.of("-StatusCode", Long.parseLong(code), "-StatusName", names.getOrDefault(code, ""),
                    "-AreaName", area));
        }
        return Reply.json(200, Map.of("detail", Map.of("TsunamiCheck", Map.of(
                "AllStatus", Map.of("-Code", Long.parseLong(all), "-Name", names.getOrDefault(all, "")),
                "Category", Map.of("Status", status)))));
    }

    /** The typhoons in force now; without any the reply has no "at" (an empty one reads as one typhoon). */
    static Reply typhoon() throws IOException {
        List<Object> at = new ArrayList<>();
        Instant now = Instant.now();
        for (Map<String, Object> t : rows("typhoons")) {
            if (!sql(t.get("start")).isAfter(now) && !sql(t.get("end")).isBefore(now)) {
                at.add(Map.of("-dt", PACKED.format(sql(t.get("dt")).atOffset(JST)), "-code", t.get("code"),
                        "-name", t.get("name"), "-type", t.get("type")));
            }
        }
        return Reply.json(200, at.isEmpty() ? Map.of() : Map.of("at", at));
    }

    /**
     * WebAPI (JSON POST, Basic auth): "status" 0 success, 1 out of service, 2 validation error,
     * 3 authentication error, 5 version up (WebApiHandler's mapping), next to the parser's keys.
     */
    @SuppressWarnings("unchecked")
    static Reply webApi(String name, byte[] body, String auth) throws IOException {
        Map<String, Object> app = (Map<String, Object>) load("app");
        Map<String, Object> req;
        try {
            req = (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return webStatus(2, "the body is not a JSON object");
        }
        if (!basic(String.valueOf(app.get("webapi_basic_auth"))).equals(auth)) {
            return webStatus(3, "authentication required");
        }
        Instant now = Instant.now();
        for (Object o : (List<Object>) app.get("maintenance")) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (!sql(m.get("start")).isAfter(now) && sql(m.get("end")).isAfter(now)) {
                return webStatus(1, "out of service until " + m.get("end"));
            }
        }
        if (!(req.get("av") instanceof String) || !(req.get("os") instanceof String)) {
            return webStatus(2, "os and av are required");
        }
        if (compareVersions((String) req.get("av"), String.valueOf(app.get("min_av"))) < 0) {
            return webStatus(5, "version " + req.get("av") + " is below " + app.get("min_av"));
        }
        long asked = req.get("update_idx") instanceof Number ? ((Number) req.get("update_idx")).longValue() : 0;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0L);
        if (name.equals("checkappversion")) {
            // 0 tells the app that nothing changed since the index it holds
            long current = ((Number) app.get("update_idx")).longValue();
            reply.put("update_idx", asked == current ? 0L : current);
        } else {
            Map<String, Object> wv = (Map<String, Object>) load("webviews");
            long newest = 0;
            List<Object> addresses = new ArrayList<>();
            for (Object o : (List<Object>) wv.get("pages")) {
                Map<String, Object> p = (Map<String, Object>) o;
                long idx = ((Number) p.get("update_idx")).longValue();
                newest = Math.max(newest, idx);
                if (idx > asked) {
                    addresses.add(Map.of("webview_id", p.get("webview_id"), "web_url", pageUrl(wv, p)));
                }
            }
            reply.put("update_idx", newest);
            reply.put("address_list", addresses);
        }
        return Reply.json(200, reply);
    }

    static Reply webStatus(long status, String message) {
        return Reply.json(200, Map.of("status", status, "message", message));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- config, pages, news

    /** The caller's address as "ip", and the map-UI switch from the data. */
    @SuppressWarnings("unchecked")
    static Reply config(String remoteIp) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>((Map<String, Object>) load("config"));
        reply.put("ip", remoteIp);
        return Reply.json(200, reply);
    }

    static String pageUrl(Map<String, Object> wv, Map<String, Object> page) {
        return page.containsKey("web_url") ? (String) page.get("web_url") : wv.get("base_url") + String.valueOf(page.get("webview_id"));
    }

    /** A page whose address getwebviewaddress hands out; the news page lists the articles. */
    @SuppressWarnings("unchecked")
    static Reply page(URI uri) throws IOException {
        Map<String, Object> wv = (Map<String, Object>) load("webviews");
        for (Object o : (List<Object>) wv.get("pages")) {
            Map<String, Object> p = (Map<String, Object>) o;
            if (URI.create(pageUrl(wv, p)).getPath().equals(uri.getPath())) {
                String extra = ((Number) p.get("webview_id")).intValue() == 5000 ? articles(null) : "";
                return Reply.html(200, (String) p.get("title"), extra + "<p><small>" + esc(String.valueOf(uri.getRawQuery()))
                        + "</small></p>");
            }
        }
        return Reply.html(404, "Not Found", "<p>no page " + esc(uri.getPath()) + "</p>");
    }

    /** news/categories.json: the category tabs (Basic auth); news/<url>: that category's articles. */
    @SuppressWarnings("unchecked")
    static Reply news(String name, String auth) throws IOException {
        Map<String, Object> news = (Map<String, Object>) load("news");
        if (name.equals("categories.json")) {
            if (!basic(String.valueOf(news.get("basic_auth"))).equals(auth)) {
                return Reply.json(401, Map.of("error", "authentication required"));
            }
            return Reply.json(200, news.get("categories"));
        }
        for (Object o : (List<Object>) news.get("categories")) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (c.get("url").equals(name)) {
                return Reply.html(200, (String) c.get("name"), articles(name));
            }
        }
        return Reply.html(404, "Not Found", "<p>no news category " + esc(name) + "</p>");
    }

    @SuppressWarnings("unchecked")
    static String articles(String category) throws IOException {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Object o : (List<Object>) ((Map<String, Object>) load("news")).get("articles")) {
            Map<String, Object> a = (Map<String, Object>) o;
            if (category == null || category.equals(a.get("category"))) {
                sb.append("<li>").append(esc((String) a.get("date"))).append(' ').append(esc((String) a.get("title"))).append("</li>");
            }
        }
        return sb.append("</ul>").toString();
    }

    // ---------------------------------------------------------------- member API helpers (routes: MemberApi.java)

    static byte[] randomBytes() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return b;
    }

    /** A member API error: status, message, description (20: invalid member token). */
    static Reply gmoError(long status, String message, String description) {
        return Reply.json(200, Map.of("status", status, "message", message, "description", description));
    }

    // ---------------------------------------------------------------- helpers

    static Object load(String name) throws IOException {
        return Json.parse(Files.readString(data.resolve(name + ".json"), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(String name) throws IOException {
        return (List<Map<String, Object>>) load(name);
    }

    /** A row's modify_date ("yyyy-MM-dd HH:mm:ss", GMT+9); rows without one count as never modified. */
    static Instant modified(Map<String, Object> row) {
        return row.containsKey("modify_date") ? sql(row.get("modify_date")) : Instant.EPOCH;
    }

    static Instant sql(Object text) {
        return LocalDateTime.parse((String) text, SQL).toInstant(JST);
    }

    static String basic(String userPassword) {
        return "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes k=v&... (a query string or a form body). */
    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null) {
            for (String kv : text.split("&")) {
                if (!kv.isEmpty()) {
                    int i = kv.indexOf('=');
                    map.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/** A small JSON reader/writer: objects → LinkedHashMap, arrays → ArrayList, integers → Long, decimals → Double. */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        j.ws();
        if (j.i != text.length()) {
            throw j.error("trailing text");
        }
        return v;
    }

    private Object value() {
        ws();
        if (i >= s.length()) {
            throw error("unexpected end");
        }
        char c = s.charAt(i);
        if (c == '{') {
            i++;
            Map<String, Object> map = new LinkedHashMap<>();
            ws();
            if (peek('}')) {
                return map;
            }
            do {
                ws();
                String key = string();
                ws();
                expect(':');
                map.put(key, value());
                ws();
            } while (peek(','));
            expect('}');
            return map;
        }
        if (c == '[') {
            i++;
            List<Object> list = new ArrayList<>();
            ws();
            if (peek(']')) {
                return list;
            }
            do {
                list.add(value());
                ws();
            } while (peek(','));
            expect(']');
            return list;
        }
        if (c == '"') {
            return string();
        }
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        // Any run of the characters + - digits . e E is taken as one number token. A token of only
        // digits, with an optional leading minus, becomes a Long; any other becomes a Double.
        // Standard JSON rejects some of these forms that this reader accepts, such as "+5" (read
        // as 5.0), "01" (read as 1) and "1." (read as 1.0). A token Double.valueOf cannot read,
        // such as "-" or "1.2.3", throws NumberFormatException instead of the "JSON:" error.
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        String num = s.substring(start, i);
        if (num.isEmpty()) {
            throw error("unexpected '" + c + "'");
        }
        return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(i++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\') {
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    // Any other escaped character is kept as itself, so "\x" reads as "x".
                    // Standard JSON allows only the listed escapes plus \" \\ \/ and rejects any
                    // other.
                    default: sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
    }

    private void ws() {
        // Character.isWhitespace treats more characters as whitespace than standard JSON does,
        // such as form feed or vertical tab. JSON allows only space, tab, line feed and carriage
        // return between tokens.
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
    }

    private boolean peek(char c) {
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!peek(c)) {
            throw error("expected '" + c + "'");
        }
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + i);
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(v); // Long, Double, Boolean, null
        }
    }
}
