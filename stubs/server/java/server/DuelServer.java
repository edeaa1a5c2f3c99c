/*
 * Part of the replacement server for the app's API (stubs/server), not the real one: a plain
 * stand-in of the duel game server on ws://ws.devel.example:80/activities/engster/<any>/api/duel/ws
 * (127.0.0.3:80). It pairs players (or gives them a stand-in opponent that answers by itself),
 * plays ten rounds of questions from the server's dictionary and updates the ratings.
 * ApiServer starts and stops it.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DuelServer extends WebSocketServer {

    public static final int ROUNDS = 10;

    /** One duel; players are index 0 (who asked) and 1 (who joined, or the stand-in opponent). */
    public static final class Duel {
        public int id, round;
        /** search, invite, accept, game, finish or stop. */
        public String state;
        public final int[] users = new int[2];
        public final String[] results = {"", ""}, answers = {"", ""};
        public final int[] score = new int[2];
        final WebSocket[] sockets = new WebSocket[2];
        final boolean[] answered = new boolean[2];
        final Set<Integer> asked = new HashSet<>();
        boolean open;
        public Map<String, Object> question;
    }

    /** Timings in ms; tests may shorten them. */
    public int searchMs = 3000, inviteMs = 30000, vsMs = 3000, roundMs = 14000, pauseMs = 2000, botMs = 2500;
    /** How often the stand-in opponent answers right. */
    public double botSkill = 0.6;

    private final ApiServer api;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<WebSocket, Integer> who = new HashMap<>();
    private final Map<Integer, Duel> duels = new LinkedHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;
    private Duel waiting;

    DuelServer(ApiServer api, InetSocketAddress address) {
        super(address);
        this.api = api;
    }

    void begin() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
            throw new IllegalStateException("Duel socket did not start", failure);
        }
    }

    void end() throws Exception {
        timer.shutdownNow();
        stop(1000);
    }

    /** A copy of the duels, oldest first. */
    public List<Duel> duels() {
        synchronized (api) {
            return new ArrayList<>(duels.values());
        }
    }

    boolean busy(int userId) {
        for (Duel d : duels.values()) {
            if ((d.state.equals("accept") || d.state.equals("game")) && (d.users[0] == userId || d.users[1] == userId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().matches("/activities/engster/[^/]+/api/duel/ws/?")) {
            conn.close(1008, "Unknown path");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (api) {
            leave(conn);
            who.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (api) {
            JsonObject m = ApiServer.GSON.fromJson(text, JsonObject.class);
            String action = str(m, "action");
            Map<String, String> params = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : m.entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            api.calls.add(new ApiServer.Call("WS", action, params));
            if (action.equals("auth")) {
                auth(conn, m);
            } else if (who.containsKey(conn) && action.equals("play")) {
                play(conn, who.get(conn), m);
            } else if (who.containsKey(conn) && action.equals("answer")) {
                Duel d = duels.get(ApiServer.num(str(m, "duelId"), -1));
                int i = d == null ? -1 : d.sockets[0] == conn ? 0 : d.sockets[1] == conn ? 1 : -1;
                if (i >= 0 && d.open && d.round == ApiServer.num(str(m, "round"), -1) && !d.answered[i]) {
                    answer(d, i, str(m, "answer"));
                }
            } else if (action.equals("stop")) {
                leave(conn);
            }
        }
    }

    private static String str(JsonObject m, String key) {
        JsonElement e = m.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private void auth(WebSocket conn, JsonObject m) {
        String msisdn = str(m, "msisdn");
        String session;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((str(m, "rand") + msisdn + "auth").getBytes(StandardCharsets.UTF_8));
            session = String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ApiServer.User u = session.equals(str(m, "session")) ? api.caller(msisdn) : null;
        if (u == null) {
            conn.close(1008, "Unknown user");
            return;
        }
        who.put(conn, u.id);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("action", "auth");
        reply.put("users", api.profiles(u));
        send(conn, reply);
    }

    private void play(WebSocket conn, int me, JsonObject m) {
        leave(conn);
        Duel d = new Duel();
        d.users[0] = me;
        d.sockets[0] = conn;
        if (m.has("duelId")) {
            Duel invite = duels.get(ApiServer.num(str(m, "duelId"), -1));
            if (invite != null && invite.state.equals("invite") && invite.users[1] == me) {
                invite.sockets[1] = conn;
                accept(invite);
                return;
            }
            d.id = ApiServer.num(str(m, "duelId"), -1);
            send(conn, status(d, "search"));
            halt(d, conn);
            return;
        }
        d.id = duels.isEmpty() ? 1 : Collections.max(duels.keySet()) + 1;
        if (m.has("targetId")) {
            ApiServer.User target = api.users.get(ApiServer.num(str(m, "targetId"), -1));
            if (target == null || target.id == me) {
                send(conn, status(d, "search"));
                halt(d, conn);
                return;
            }
            d.users[1] = target.id;
            d.state = "invite";
            duels.put(d.id, d);
            send(conn, status(d, "search"));
            // Without push messages only the stand-in accepts by itself; a player joins with the duelId.
            later(target == api.bot ? searchMs : inviteMs, d, "invite", () -> {
                if (target == api.bot) accept(d);
                else halt(d, conn);
            });
            return;
        }
        if (waiting != null && waiting.users[0] != me && waiting.sockets[0].isOpen()) {
            Duel w = waiting;
            waiting = null;
            w.users[1] = me;
            w.sockets[1] = conn;
            send(conn, status(w, "search"));
            accept(w);
            return;
        }
        d.state = "search";
        duels.put(d.id, d);
        waiting = d;
        send(conn, status(d, "search"));
        later(searchMs, d, "search", () -> {
            waiting = null;
            d.users[1] = api.bot.id;
            accept(d);
        });
    }

    /** Ends the duel and tells the socket "stop" (a play that cannot start gets search, then stop). */
    private void halt(Duel d, WebSocket to) {
        d.state = "stop";
        d.open = false;
        if (waiting == d) waiting = null;
        Map<String, Object> stop = new LinkedHashMap<>();
        stop.put("action", "play");
        stop.put("status", "stop");
        stop.put("duelId", d.id);
        send(to, stop);
    }

    /** Runs the task after ms if the duel is still in that state. */
    private void later(int ms, Duel d, String state, Runnable task) {
        timer.schedule(() -> {
            synchronized (api) {
                if (d.state.equals(state)) task.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    private Map<String, Object> status(Duel d, String status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("action", "play");
        m.put("status", status);
        m.put("duelId", d.id);
        m.put("users", d.users[1] == 0 ? api.profiles(api.users.get(d.users[0]))
                : api.profiles(api.users.get(d.users[0]), api.users.get(d.users[1])));
        return m;
    }

    private Map<String, Object> both(Object a, Object b, Duel d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(String.valueOf(d.users[0]), a);
        m.put(String.valueOf(d.users[1]), b);
        return m;
    }

    private void sendAll(Duel d, Map<String, Object> m) {
        send(d.sockets[0], m);
        send(d.sockets[1], m);
    }

    private void send(WebSocket conn, Map<String, Object> m) {
        if (conn != null && conn.isOpen()) conn.send(ApiServer.GSON.toJson(m));
    }

    private void accept(Duel d) {
        d.state = "accept";
        sendAll(d, status(d, "accept"));
        later(vsMs, d, "accept", () -> round(d));
    }

    private Map<String, Object> game(Duel d) {
        Map<String, Object> m = status(d, "game");
        m.put("round", d.round);
        m.put("question", d.question);
        m.put("score", both(d.score[0], d.score[1], d));
        m.put("results", both(d.results[0], d.results[1], d));
        m.put("answers", both(d.answers[0], d.answers[1], d));
        return m;
    }

    private void round(Duel d) {
        d.state = "game";
        for (int i = 0; i < 2; i++) {
            if (d.round > 0 && !d.answered[i]) d.results[i] += "-";
            d.answered[i] = false;
            d.answers[i] = "";
        }
        if (d.round == ROUNDS) {
            finish(d);
            return;
        }
        d.round++;
        d.question = question(d);
        d.open = true;
        sendAll(d, game(d));
        final int round = d.round;
        if (d.users[1] == api.bot.id) {
            later(botMs / 2 + api.random.nextInt(botMs), d, "game", () -> {
                if (d.open && d.round == round) {
                    @SuppressWarnings("unchecked")
                    List<String> wrong = (List<String>) d.question.get("variants");
                    answer(d, 1, api.random.nextDouble() < botSkill ? (String) d.question.get("answer")
                            : wrong.get(api.random.nextInt(wrong.size())));
                }
            });
        }
        later(roundMs, d, "game", () -> {
            if (d.open && d.round == round) close(d);
        });
    }

    /** A question from the dictionary: an English word, its Russian answer and three wrong ones. */
    private Map<String, Object> question(Duel d) {
        List<Dictionary.Word> words = api.dict.words;
        Dictionary.Word w;
        do {
            w = words.get(api.random.nextInt(words.size()));
        } while (!d.asked.add(w.id));
        List<String> wrong = new ArrayList<>();
        while (wrong.size() < 3) {
            String ru = words.get(api.random.nextInt(words.size())).ru;
            if (!ru.equals(w.ru) && !wrong.contains(ru)) wrong.add(ru);
        }
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("type", "translate");
        q.put("language", "en");
        q.put("question", "Choose the translation");
        q.put("word", w.main("en"));
        q.put("wordId", w.id);
        q.put("direction", "en2ru");
        q.put("variants", wrong);
        q.put("answer", w.ru);
        q.put("image", w.image ? ApiServer.MEDIA + "img/" + w.id + ".png" : "");
        return q;
    }

    private void answer(Duel d, int i, String text) {
        boolean right = text.equals(d.question.get("answer"));
        boolean first = right && !(d.answered[1 - i] && d.answers[1 - i].equals(text));
        d.answered[i] = true;
        d.answers[i] = text;
        d.results[i] += right ? "1" : "0";
        d.score[i] += right ? (first ? 3 : 2) : 0;
        sendAll(d, game(d));
        if (d.answered[1 - i]) close(d);
    }

    private void close(Duel d) {
        d.open = false;
        later(pauseMs, d, "game", () -> round(d));
    }

    private void finish(Duel d) {
        d.state = "finish";
        ApiServer.User a = api.users.get(d.users[0]), b = api.users.get(d.users[1]);
        double expected = 1 / (1 + Math.pow(10, (b.rating - a.rating) / 400.0));
        double result = d.score[0] > d.score[1] ? 1 : d.score[0] < d.score[1] ? 0 : 0.5;
        int change = (int) Math.round(32 * (result - expected));
        a.rating += change;
        b.rating -= change;
        Map<String, Object> m = status(d, "finish");
        m.put("score", both(d.score[0], d.score[1], d));
        m.put("results", both(d.results[0], d.results[1], d));
        sendAll(d, m);
    }

    /** The socket leaves its unfinished duels; the other player gets "stop". */
    private void leave(WebSocket conn) {
        for (Duel d : duels.values()) {
            int i = d.sockets[0] == conn ? 0 : d.sockets[1] == conn ? 1 : -1;
            if (i >= 0 && !d.state.equals("finish") && !d.state.equals("stop")) halt(d, d.sockets[1 - i]);
        }
    }
}
