/*
 * A stand-in for the game's server, which is not available here. It serves the URLs of
 * network.DatabaseUrls with the bodies that services.json.BoardJsonParser reads (a day's decks
 * d1-d3 and boards top1-top3; a board's id, ots, nts, p01...) and RemoteGameRepository sends, from
 * in-memory state only: daily decks and top boards, remote config, user records, last-seen dates
 * and feedback. JDK HTTP server and gson; binds to 127.0.0.1. Run: see README.md, "Stand-ins".
 */
package com.galrorix.cards.solitaire.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServerStub {

    private static final Pattern DAY = Pattern.compile("/dailies/(\\d+)/(\\d+)/(\\d+)(?:/top([123]))?\\.json");
    private static final Pattern USER = Pattern.compile("/users/([^/]+)/([^/]+)(/ldt)?\\.json");
    private static final Pattern FEEDBACK = Pattern.compile("/feedback/([^/]+)\\.json");
    private static final String CONFIG = "{\"i_rem_config_version\":1,\"i_rem_ads_enabled\":0,"
            + "\"i_rem_ads_threshold_1\":100,\"i_rem_ads_threshold_2\":101}";
    private static final String RANKS = "23456789XJQKA"; // Card.rankLabel(rank, true); suits 0-3
    private static final int MAX_ENTRIES = 20;
    /** Better first: higher score, then shorter time (Leaderboard's order). */
    private static final Comparator<Entry> ORDER =
            Comparator.comparingInt(Entry::sc).reversed().thenComparingInt(Entry::ts);

    record Entry(String pn, int sc, int ts) {}

    static final class Board {
        final int id; final long ots; long nts; List<Entry> entries = new ArrayList<>();
        Board(int id, long now) { this.id = id; this.ots = now; this.nts = now; }
    }

    record Day(String[] decks, Board[] tops) {}

    private final int requestedPort;
    private volatile HttpServer server; // not guarded by the state lock: stop() waits for handlers
    private final Map<String, Day> days = new LinkedHashMap<>();
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, String> lastSeen = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();

    public GameServerStub(int port) { this.requestedPort = port; }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() { HttpServer s = server; server = null; if (s != null) s.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public synchronized Map<String, String> users() { return new LinkedHashMap<>(users); }

    public synchronized List<String> feedback() { return new ArrayList<>(feedback); }

    /** The decks of the days served so far, in the order the days were created. */
    public synchronized List<String> decks() {
        List<String> all = new ArrayList<>();
        for (Day day : days.values()) all.addAll(Arrays.asList(day.decks()));
        return all;
    }

    /** The player names (pn) stored on top board k (1-3) of the days served so far. */
    public synchronized List<String> players(int k) {
        List<String> all = new ArrayList<>();
        for (Day day : days.values()) for (Entry e : day.tops()[k - 1].entries) all.add(e.pn());
        return all;
    }

    public static void main(String[] args) throws IOException {
        GameServerStub stub = new GameServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.start();
        System.out.println("game server stand-in on " + stub.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        try {
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            out = route(method, ex.getRequestURI().getPath(), body);
            if (out == null) { code = 404; out = "{\"error\":\"not found\"}"; }
        } catch (IllegalArgumentException | JsonParseException e) {
            code = 400; out = "{\"error\":" + new JsonPrimitive("bad request: " + e.getMessage()) + "}";
        } catch (RuntimeException e) {
            code = 500; out = "{\"error\":" + new JsonPrimitive(String.valueOf(e)) + "}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Returns the answer body, or null for 404. */
    private synchronized String route(String method, String path, String body) {
        Matcher m;
        if (path.equals("/config.json") && method.equals("GET")) return CONFIG;
        if ((m = DAY.matcher(path)).matches()) {
            Day day = day(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            if (m.group(4) == null) return method.equals("GET") ? dayJson(day) : null;
            Board board = day.tops()[Integer.parseInt(m.group(4)) - 1];
            if (method.equals("GET")) return boardJson(board).toString();
            if (!method.equals("PUT")) return null;
            merge(board, JsonParser.parseString(body));
            return boardJson(board).toString();
        }
        if ((m = USER.matcher(path)).matches()) {
            String key = m.group(1) + "/" + m.group(2);
            boolean ldt = m.group(3) != null;
            if (method.equals("PUT")) {
                JsonParser.parseString(body); // must be valid JSON
                (ldt ? lastSeen : users).put(key, body);
                return body;
            }
            if (method.equals("DELETE") && !ldt) { // the record and its ldt child
                users.remove(key);
                lastSeen.remove(key);
                return "null";
            }
            return null;
        }
        if ((m = FEEDBACK.matcher(path)).matches() && method.equals("PUT")) {
            JsonParser.parseString(body);
            feedback.add(body);
            return body;
        }
        return null;
    }

    // ---- state ----

    private Day day(int y, int mo, int d) {
        return days.computeIfAbsent(y + "/" + mo + "/" + d, k -> {
            Day day = new Day(new String[3], new Board[3]);
            Random rnd = new Random();
            long now = System.currentTimeMillis();
            for (int i = 0; i < 3; i++) {
                List<String> cards = new ArrayList<>();
                for (int s = 0; s < 4; s++) for (char r : RANKS.toCharArray()) cards.add("" + s + r);
                Collections.shuffle(cards, rnd);
                // draw digit (read by GameManager.createDailyGame) + 104-char compact deck: the
                // first challenge is the easy one (draw 1, 5 stars), the others are hard (draw 3)
                day.decks()[i] = (i == 0 ? "1" : "3") + String.join("", cards);
                day.tops()[i] = new Board(i + 1, now);
            }
            return day;
        });
    }

    /** Merges the sent entries into the stored board: best per pn, sorted, cut to 20, renumbered. */
    private static void merge(Board board, JsonElement sent) {
        if (!sent.isJsonObject()) throw new IllegalArgumentException("board must be an object");
        Map<String, Entry> best = new HashMap<>();
        List<Entry> all = new ArrayList<>(board.entries);
        for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) {
            if (e.getKey().matches("p\\d+") && e.getValue().isJsonObject()) {
                Entry entry = entry(e.getValue().getAsJsonObject());
                if (entry != null) all.add(entry);
            }
        }
        for (Entry e : all) best.merge(e.pn(), e, (a, b) -> ORDER.compare(a, b) <= 0 ? a : b);
        List<Entry> sorted = new ArrayList<>(best.values());
        sorted.sort(ORDER);
        board.entries = new ArrayList<>(sorted.subList(0, Math.min(MAX_ENTRIES, sorted.size())));
        board.nts = System.currentTimeMillis();
    }

    /** An entry the app can read (pn with at least three '_' parts, int sc and ts), else null. */
    private static Entry entry(JsonObject p) {
        try {
            String pn = p.get("pn").getAsString();
            if (pn.split("_").length < 3) return null;
            return new Entry(pn, p.get("sc").getAsInt(), p.get("ts").getAsInt());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String dayJson(Day day) {
        JsonObject o = new JsonObject(), decks = new JsonObject();
        for (int i = 0; i < 3; i++) decks.addProperty("d" + (i + 1), day.decks()[i]);
        o.add("decks", decks);
        for (int i = 0; i < 3; i++) o.add("top" + (i + 1), boardJson(day.tops()[i]));
        return o.toString();
    }

    private static JsonObject boardJson(Board board) {
        JsonObject o = new JsonObject();
        o.addProperty("id", board.id); o.addProperty("ots", board.ots); o.addProperty("nts", board.nts);
        for (int i = 0; i < board.entries.size(); i++) // an Entry's fields are pn, sc and ts
            o.add(String.format(Locale.US, "p%02d", i + 1), new Gson().toJsonTree(board.entries.get(i)));
        return o;
    }
}
