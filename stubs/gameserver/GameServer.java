// Stand-in for the game's own server: answers the app's form posts (field "data") on the address
// that exampledomain.com resolves to (the JVM's hosts-file setting, -Djdk.net.hosts.file=stubs/hosts),
// port 80. Leaderboard, ads flags, purchases, comments, prices and submitted links; all state is in
// memory. Forced ad removal is granted only by a test's call to grantAdsRemoval.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    private static final long DAY = 24L * 3600 * 1000;
    private static HttpServer server;

    // Leaderboard rows: uid, name, board size, points, time (epoch ms)
    static class Score {
        String uid, name;
        int size;
        long points, time;

        Score(String uid, String name, int size, long points, long time) {
            this.uid = uid; this.name = name; this.size = size; this.points = points; this.time = time;
        }
    }

    // A comment: its id, the thread (id of the thread's first comment), text, role code and date
    static class Post {
        int id, thread, role;
        String text, date;
    }

    static final List<Score> scores = new ArrayList<>();
    static final Set<String> adsRemoved = new HashSet<>();
    static final Map<String, JsonObject> purchases = new LinkedHashMap<>();
    static final Map<String, List<Post>> comments = new LinkedHashMap<>();
    static final List<String> links = new ArrayList<>();
    static final Map<String, String> prices = new LinkedHashMap<>();
    static int nextCommentId = 1;
    static String leaderboardStatus = "OK";

    static {
        long now = System.currentTimeMillis();
        scores.add(new Score("u-anna", "Anna", 4, 20480, now - 2 * 3600 * 1000));
        scores.add(new Score("u-ben", "Ben", 4, 9120, now - 3 * DAY));
        scores.add(new Score("u-cem", "Cem", 4, 15200, now - 20 * DAY));
        scores.add(new Score("u-dora", "Dora", 4, 30600, now - 200 * DAY));
        scores.add(new Score("u-emre", "Emre", 5, 12400, now - 3600 * 1000));
        scores.add(new Score("u-fay", "Fay", 5, 8200, now - 40 * DAY));
        // Price lists by the key the app sends (the config's messageurl)
        prices.put("prices", "[{\"c\":\"BTC\",\"n\":\"Bitcoin\",\"p\":43250.5,\"h1\":0.4,\"h24\":-1.8,\"u\":\"https://www.exampledomain.com/btc\"},"
                + "{\"c\":\"ETH\",\"n\":\"Ethereum\",\"p\":2280.1,\"h1\":-0.2,\"h24\":2.6,\"u\":\"https://www.exampledomain.com/eth\"},"
                + "{\"c\":\"GOLD\",\"n\":\"Gold\",\"p\":2031.7,\"h1\":0.0,\"h24\":0.0,\"u\":\"https://www.exampledomain.com/gold\"}]");
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Game server stand-in on " + server.getAddress());
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("exampledomain.com"), 80), 0);
        server.createContext("/", GameServer::handle);
        server.start();
    }

    // Test-only: the server then answers "OK" (forced ad removal) for this uid.
    public static synchronized void grantAdsRemoval(String uid) {
        adsRemoved.add(uid);
    }

    // Test-only: the leaderboard answers this status (its lists unchanged) instead of "OK".
    public static synchronized void setLeaderboardStatus(String status) {
        leaderboardStatus = status;
    }

    // Test-only: the purchase item written under this token, or null.
    public static synchronized JsonObject purchase(String token) {
        return purchases.get(token);
    }

    // Test-only: a score now for this uid on a board size.
    public static synchronized void addScore(String uid, String name, int size, long points) {
        scores.add(new Score(uid, name, size, points, System.currentTimeMillis()));
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath();
        String answer;
        try {
            if (host != null && host.startsWith("www.")) {
                links.add(java.net.URLDecoder.decode(body.startsWith("link=") ? body.substring(5) : body, StandardCharsets.UTF_8));
                answer = "OK";
            } else {
                String data = form(body, "data");
                switch (path) {
                    case "/game2048/selectleaderboardnickjson.php": answer = leaderboard(data.split("\\|")); break;
                    case "/deprem/idwriterbver.php": answer = adsFlags(decode(data).split("\\|")); break;
                    case "/purchase/purchase_writer.php": answer = writePurchases(decode(data)); break;
                    case "/purchase/purchase_expire_selector.php": answer = selectExpiry(decode(data)); break;
                    case "/comment/comment_selector.php": answer = selectComments(decode(data).split("\\|", -1)); break;
                    case "/comment/comment_writer.php": answer = writeComment(decode(data).split("\\|", -1)); break;
                    case "/comment/comment_deleter.php": answer = deleteComment(decode(data).split("\\|", -1), false); break;
                    case "/comment/comment_group_deleter.php": answer = deleteComment(decode(data).split("\\|", -1), true); break;
                    case "/newsbt/getb.php": answer = prices.getOrDefault(decode(data).split("\\|", -1)[0], "[]"); break;
                    default: reply(ex, 404, "Not Found"); return;
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "Bad Request");
            return;
        }
        reply(ex, 200, answer);
    }

    private static void reply(HttpExchange ex, int code, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String form(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no " + name);
    }

    private static String decode(String base64) {
        return new String(Base64.getUrlDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    private static String wrap(String response) {
        JsonObject o = new JsonObject();
        o.addProperty("response", response);
        return o.toString();
    }

    // "uid|size": the top 10 of that size overall and of the last day, week and month, and the
    // rows around the uid's best row in each (its own row, up to 5 above and 5 below).
    private static String leaderboard(String[] f) {
        String uid = f[0];
        int size = Integer.parseInt(f[1].trim());
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("status", leaderboardStatus);
        String[] names = {"", "day", "week", "month"};
        long[] ages = {Long.MAX_VALUE, DAY, 7 * DAY, 30 * DAY};
        for (int k = 0; k < names.length; k++) {
            List<Score> rows = new ArrayList<>();
            for (Score s : scores) {
                if (s.size == size && now - s.time <= ages[k]) {
                    rows.add(s);
                }
            }
            rows.sort(Comparator.comparingLong((Score s) -> -s.points));
            int mine = -1;
            for (int i = 0; i < rows.size() && mine < 0; i++) {
                if (rows.get(i).uid.equals(uid)) {
                    mine = i;
                }
            }
            o.add("top10" + names[k], entries(rows, 0, Math.min(10, rows.size())));
            o.add("top10" + names[k] + "local", mine < 0 ? new JsonArray()
                    : entries(rows, Math.max(0, mine - 5), Math.min(rows.size(), mine + 6)));
        }
        return o.toString();
    }

    private static JsonArray entries(List<Score> rows, int from, int to) {
        JsonArray a = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("r", String.valueOf(i + 1));
            e.addProperty("n", rows.get(i).name);
            e.addProperty("p", String.valueOf(rows.get(i).points));
            a.add(e);
        }
        return a;
    }

    // "package|uid|key|model|release": "OK" only for a uid a test registered.
    private static String adsFlags(String[] f) {
        JsonObject o = new JsonObject();
        o.addProperty("response", f.length > 1 && adsRemoved.contains(f[1]) ? "OK" : "NO");
        o.addProperty("b", "NO");
        return o.toString();
    }

    // {"insertcode","uuid","package","items":[{"sku","token","purchasetime",...}]}: kept by token.
    private static String writePurchases(String json) {
        JsonObject root = new Gson().fromJson(json, JsonObject.class);
        for (JsonElement item : root.getAsJsonArray("items")) {
            JsonObject p = item.getAsJsonObject();
            purchases.put(p.get("token").getAsString(), p);
        }
        return wrap("OK");
    }

    // {"insertcode","package","items":[{"token"}]}: [{"t","c","r","e"}] for the tokens written,
    // e = purchase time plus the SKU's months (subs_<n>_month).
    private static String selectExpiry(String json) {
        JsonObject root = new Gson().fromJson(json, JsonObject.class);
        JsonArray out = new JsonArray();
        for (JsonElement item : root.getAsJsonArray("items")) {
            JsonObject p = purchases.get(item.getAsJsonObject().get("token").getAsString());
            if (p != null) {
                String[] sku = p.get("sku").getAsString().split("_");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(p.get("purchasetime").getAsLong());
                cal.add(Calendar.MONTH, sku.length == 3 && sku[2].equals("month") ? Integer.parseInt(sku[1]) : 0);
                JsonObject s = new JsonObject();
                s.addProperty("t", p.get("token").getAsString());
                s.addProperty("c", 0);
                s.addProperty("r", 0);
                s.addProperty("e", cal.getTimeInMillis());
                out.add(s);
            }
        }
        return out.toString();
    }

    // "uid|...": the uid's comments as CommentRecord JSON: i id, c text, t role code, r status
    // (1 active), s thread id (its first comment's id), z date "yyyy-MM-dd HH:mm:ss".
    private static String selectComments(String[] f) {
        JsonArray out = new JsonArray();
        for (Post p : comments.getOrDefault(f[0], new ArrayList<>())) {
            JsonObject o = new JsonObject();
            o.addProperty("c", p.text);
            o.addProperty("i", p.id);
            o.addProperty("t", p.role);
            o.addProperty("r", 1);
            o.addProperty("s", p.thread);
            o.addProperty("z", p.date);
            out.add(o);
        }
        return out.toString();
    }

    // "uid|group|title|body|author|tag|date|extra": a reply when group (or tag) names a thread of
    // this uid, else a new thread; extra is the role code. Answers "OK|<id>".
    private static String writeComment(String[] f) {
        List<Post> posts = comments.computeIfAbsent(f[0], k -> new ArrayList<>());
        Post p = new Post();
        p.id = nextCommentId++;
        p.thread = p.id;
        for (Post q : posts) {
            if (String.valueOf(q.thread).equals(f[1]) || String.valueOf(q.thread).equals(f[5])) {
                p.thread = q.thread;
            }
        }
        p.text = f[3];
        p.role = f[7].equals("1") ? 1 : 0;
        p.date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        posts.add(p);
        return wrap("OK|" + p.id);
    }

    // "uid|id|...": deletes the uid's comment with that id, or (group) the thread with that id.
    private static String deleteComment(String[] f, boolean group) {
        List<Post> posts = comments.getOrDefault(f[0], new ArrayList<>());
        // uid|comment id|thread for one comment, uid|first comment id|thread for a whole thread
        boolean removed = posts.removeIf(p -> group ? String.valueOf(p.thread).equals(f[2]) : String.valueOf(p.id).equals(f[1]));
        return wrap(removed ? "OK" : "ERROR");
    }
}
