/*
 * Replacement server for the app's HTTP API (stubs/server), not the real one. It is written from
 * what the app sends and reads, keeps its state in memory and answers billing and sign-in unpaid.
 * It listens on 127.0.0.2:80 (www.api-host.example in stubs/server/hosts) and starts the duel
 * socket stand-in (DuelServer) on 127.0.0.3:80 (ws.devel.example).
 *
 * Alone:      mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.ApiServer
 * In a test:  ApiServer server = ApiServer.start(); ... server.stop();
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    public static final String HTTP_IP = "127.0.0.2";
    public static final String WS_IP = "127.0.0.3";
    static final String MEDIA = "http://www.api-host.example/media/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern API = Pattern.compile("/activities/engster/[^/]+/api/(.+?)/?");
    private static final Pattern PHONE = Pattern.compile("7[0-9]{10}");
    private static final String UNLOCKED = "0000-00-00 00:00:00";

    /** One request the server received: HTTP verb (or "WS" for a socket message), method, parameters. */
    public static final class Call {
        public final String verb, method;
        public final Map<String, String> params;

        Call(String verb, String method, Map<String, String> params) {
            this.verb = verb;
            this.method = method;
            this.params = params;
        }

        @Override
        public String toString() {
            return verb + " " + method + " " + params;
        }
    }

    public static final class User {
        public int id;
        public String anonymousId, phone, created, token, email, smsPhone, smsCode;
        public String username, userpic = "";
        public int rating = 1000;
        public boolean subscribed;
        public int questions, right, wrong;
        public final Set<Integer> rightWords = new HashSet<>(), learned = new HashSet<>();
        public final Map<String, Boolean> langs = new LinkedHashMap<>();
        public final Map<String, Integer> levels = new HashMap<>();
        public final List<Card> cards = new ArrayList<>();
        public final List<Hist> history = new ArrayList<>();
    }

    /** Field names are the JSON keys of a card in the "cards" answer. */
    public static final class Card {
        public int word_id;
        public String word, language, image, sound, lock_until_time = UNLOCKED;
        public final List<Tr> translations = new ArrayList<>();
        public final List<Attr> attr = new ArrayList<>();
    }

    public static final class Tr {
        public int id;
        public String src;
    }

    public static final class Attr {
        public int pk;
        public String name = "", value = "";
    }

    public static final class Hist {
        public int pka, wordId, transId, result, direction;
        public String lang;
        public long date;
    }

    final File dir;
    final Dictionary dict;
    final JsonObject video;
    final Random random = new Random();
    /** Everything received, oldest first (also the duel socket's messages, verb "WS"). */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    /** All users by id, guarded by this server's lock. */
    public final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, byte[]> userpics = new HashMap<>();
    final User bot;
    private int seq = 100;
    private boolean paid;
    private HttpServer http;
    private ExecutorService pool;
    public DuelServer duel;

    private ApiServer() throws IOException {
        dir = new File(System.getProperty("server.dir", "stubs/server"));
        dict = new Dictionary(new File(dir, "dictionary.txt"));
        video = GSON.fromJson(new String(Files.readAllBytes(new File(dir, "video.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        bot = newUser(null);
        bot.username = "Sparring";
    }

    /** Starts both servers (HTTP on 127.0.0.2:80, duel socket on 127.0.0.3:80) with empty state. */
    public static ApiServer start() throws Exception {
        ApiServer s = new ApiServer();
        s.http = HttpServer.create(new InetSocketAddress(HTTP_IP, 80), 50);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.pool = Executors.newCachedThreadPool());
        s.http.start();
        try {
            s.duel = new DuelServer(s, new InetSocketAddress(WS_IP, 80));
            s.duel.begin();
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() throws Exception {
        http.stop(0);
        pool.shutdownNow();
        if (duel != null) duel.end();
    }

    /**
     * Test hook, reachable from no request and not from main: with paid set, sign-in and billing
     * answer as a paying operator would (auth/init finds a phone, user/code accepts the code sent
     * by user/recovery, lang and subs work for users with a phone).
     */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The user with this anonymousId or phone, or null; creates nobody. */
    public synchronized User find(String msisdn) {
        for (User u : users.values()) {
            if (msisdn != null && (msisdn.equals(u.anonymousId) || msisdn.equals(u.phone))) return u;
        }
        return null;
    }

    /** The requests received for one method, e.g. "cards/add". */
    public List<Call> calls(String method) {
        List<Call> out = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.method.equals(method)) out.add(c);
            }
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        final ApiServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                s.stop();
            } catch (Exception ignored) {
            }
        }));
        System.out.println("API on http://" + HTTP_IP + ":80 (www.api-host.example), duel socket on ws://"
                + WS_IP + ":80 (ws.devel.example); Ctrl-C stops");
        Thread.currentThread().join();
    }

    // ---- users

    User newUser(String anonymousId) {
        User u = new User();
        u.id = users.size() + 1;
        u.anonymousId = anonymousId != null ? anonymousId : UUID.randomUUID().toString().replace("-", "");
        u.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        u.username = "user" + u.id;
        for (String l : Dictionary.LANGS) u.langs.put(l, false);
        users.put(u.id, u);
        return u;
    }

    /** The caller named by msisdn; an unknown anonymousId gets a new user, an unknown phone none. */
    User caller(String msisdn) {
        User u = find(msisdn);
        if (u == null && msisdn != null && !msisdn.isEmpty() && !PHONE.matcher(msisdn).matches()) {
            u = newUser(msisdn);
        }
        return u;
    }

    static String ratingStr(int rating) {
        return rating < 1100 ? "Novice" : rating < 1250 ? "Amateur" : rating < 1400 ? "Expert" : "Master";
    }

    Map<String, Object> profile(User u, boolean withId) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (withId) m.put("userId", String.valueOf(u.id));
        m.put("username", u.username);
        m.put("userpic", u.userpic);
        m.put("rating_int", u.rating);
        m.put("rating_str", ratingStr(u.rating));
        m.put("is_available", u == bot || !duel.busy(u.id));
        return m;
    }

    Map<String, Object> profiles(User... list) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (User u : list) m.put(String.valueOf(u.id), profile(u, false));
        return m;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
                return;
            }
            Matcher m = API.matcher(path);
            if (!m.matches()) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = null;
            if (type.startsWith("multipart/") && type.contains("boundary=")) {
                file = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
            } else if (type.startsWith("image/") || type.startsWith("application/octet-stream")) {
                file = body;
            } else {
                form(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            calls.add(new Call(ex.getRequestMethod(), m.group(1), p));
            Object reply;
            synchronized (this) {
                reply = api(ex.getRequestMethod(), m.group(1), p, file);
            }
            if (reply == null) {
                send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Adds the pairs of a url-encoded string (given as ISO-8859-1 text of its bytes) to p. */
    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Puts the text fields into p and returns the first file part. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] file = null;
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + Pattern.quote(boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, i);
            byte[] data = part.substring(i + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                if (file == null) file = data;
            } else if (name.find()) {
                p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private void media(HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        String type = "image/png";
        if (path.startsWith("userpic/")) {
            synchronized (this) {
                data = userpics.get(path.substring(8));
            }
            type = data != null && data.length > 0 && data[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        } else if (path.matches("snd/[a-z]{2}/\\d+\\.mp3")) {
            data = load("sound.mp3");
            type = "audio/mpeg";
        } else if (path.matches("img/\\d+\\.png")) {
            data = load("image.png");
        } else if (path.matches("video/\\d+\\.png")) {
            data = load("preview.png");
        } else if (path.matches("video/\\d+\\.mp4")) {
            data = load("video.mp4");
            type = "video/mp4";
        }
        if (data == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (r.matches() && Integer.parseInt(r.group(1)) < data.length) {
            int from = Integer.parseInt(r.group(1));
            int to = r.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(r.group(2)), data.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, data);
        }
    }

    private byte[] load(String name) throws IOException {
        return Files.readAllBytes(new File(dir, "media/" + name).toPath());
    }

    // ---- API

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "ok");
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> fail(int code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "fail");
        m.put("errorCode", code);
        m.put("errorDesc", desc);
        m.put("errorName", desc);
        return m;
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private String sound(String lang, Dictionary.Word w) {
        return w == null ? "" : MEDIA + "snd/" + lang + "/" + w.id + ".mp3";
    }

    private String image(Dictionary.Word w) {
        return w == null || !w.image ? "" : MEDIA + "img/" + w.id + ".png";
    }

    private Map<String, Boolean> langs(User u) {
        Map<String, Boolean> m = new LinkedHashMap<>();
        for (String l : Dictionary.LANGS) m.put(l, paid && u.phone != null && u.langs.get(l));
        return m;
    }

    private void attachPhone(User u, String phone) {
        u.phone = phone;
        u.subscribed = true;
        for (String l : Dictionary.LANGS) u.langs.put(l, true);
    }

    private Object api(String verb, String method, Map<String, String> p, byte[] file) {
        if (method.equals("user") && verb.equals("POST")) {
            User u = newUser(null);
            return ok("userId", u.id, "anonymousId", u.anonymousId);
        }
        User u = caller(p.get("msisdn"));
        if (method.equals("auth/init")) {
            if (!paid || u == null) {
                if (p.containsKey("token")) return null;
                Map<String, Object> f = fail(121, "Phone number not detected");
                if (u != null) f.put("anonymousId", u.anonymousId);
                return f;
            }
            if (u.phone == null) attachPhone(u, String.format("79%09d", u.id));
            return ok("msisdn", u.phone, "userId", u.id, "anonymousId", u.anonymousId);
        }
        if (u == null) return fail(101, "Unknown user");
        switch (method) {
            case "user":
                return ok("userId", u.id, "registered", u.phone != null, "subscribed", paid && u.subscribed ? 1 : 0,
                        "created", u.created, "diff", level(u, "en"), "countQuestions", u.questions,
                        "countRightAnswers", u.right, "countWrongAnswers", u.wrong,
                        "countLearnedWords", u.learned.size(), "vocabulary", u.learned.size());
            case "user/recovery": {
                String phone = p.getOrDefault("phone", "").replaceAll("\\D", "");
                if (!paid) return fail(130, "Phone confirmation is unavailable");
                if (!PHONE.matcher(phone).matches()) return fail(132, "Bad phone number");
                u.smsPhone = phone;
                u.smsCode = String.format("%04d", random.nextInt(10000));
                return ok("phone", phone);
            }
            case "user/code": {
                String phone = p.getOrDefault("phone", "").replaceAll("\\D", "");
                if (!paid || !phone.equals(u.smsPhone) || !p.getOrDefault("code", "").equals(u.smsCode)) {
                    return fail(131, "Invalid code");
                }
                User owner = find(phone);
                if (owner == null) attachPhone(owner = u, phone);
                u.smsCode = null;
                return ok("userId", owner.anonymousId);
            }
            case "subs":
                if (!paid || u.phone == null) return fail(140, "Subscription is unavailable");
                u.subscribed = "subscribe".equals(p.get("action"));
                return ok();
            case "lang":
                if (verb.equals("POST") && paid && u.phone != null) {
                    for (String key : new String[]{"off", "on"}) {
                        for (String l : p.getOrDefault(key, "").toLowerCase().split(",")) {
                            if (u.langs.containsKey(l)) u.langs.put(l, key.equals("on"));
                        }
                    }
                }
                return ok("lang", langs(u));
            case "token":
                u.token = p.get("token");
                return ok();
            case "email":
                if (!p.getOrDefault("email", "").contains("@")) return fail(170, "Bad e-mail address");
                u.email = p.get("email");
                return ok();
            case "translate":
                return translate(p);
            case "diff":
                return diff(u, p);
            case "question": {
                int word = num(p.getOrDefault("word_id", p.getOrDefault("wordId", "")), -1);
                boolean right = "1".equals(p.get("result"));
                boolean learned = right && !u.rightWords.add(word);
                if (learned) u.learned.add(word);
                u.questions++;
                if (right) u.right++;
                else u.wrong++;
                return ok("learned", learned);
            }
            case "answered": {
                Hist h = new Hist();
                h.pka = ++seq;
                h.wordId = num(p.getOrDefault("wordId", ""), -1);
                h.transId = num(p.getOrDefault("transId", ""), -1);
                h.result = num(p.getOrDefault("result", ""), 0);
                h.direction = num(p.getOrDefault("direction", ""), 0);
                h.lang = Dictionary.norm(p.get("lang"));
                try {
                    h.date = Long.parseLong(p.getOrDefault("date", "").trim());
                } catch (NumberFormatException e) {
                    h.date = System.currentTimeMillis();
                }
                u.history.add(h);
                return ok("pk", h.pka);
            }
            case "history":
                return ok("history", u.history);
            case "duel/rating":
                return rating(u, p);
            case "duel/username": {
                String name = p.getOrDefault("username", "").trim();
                int n = name.codePointCount(0, name.length());
                if (n < 4 || n > 10) return fail(160, "The name must have 4 to 10 characters");
                u.username = name;
                return ok("users", profiles(u));
            }
            case "duel/userpic": {
                if (file == null || file.length == 0) return fail(161, "No picture received");
                String name = u.id + "-" + (++seq) + ".jpg";
                userpics.put(name, file);
                u.userpic = MEDIA + "userpic/" + name;
                return ok("users", profiles(u));
            }
            case "video/cats":
                return ok("categories", video.get("categories"));
            case "video": {
                List<Object> list = new ArrayList<>();
                for (Object o : video.getAsJsonArray("videos")) {
                    JsonObject v = ((JsonObject) o).deepCopy();
                    v.addProperty("previewImage", MEDIA + "video/" + v.get("id").getAsInt() + ".png");
                    v.addProperty("videoUrl", MEDIA + "video/" + v.get("id").getAsInt() + ".mp4");
                    list.add(v);
                }
                return ok("videos", list);
            }
            default:
                return cards(u, method, p);
        }
    }

    private Object translate(Map<String, String> p) {
        String text = Dictionary.norm(p.get("text"));
        String lang = Dictionary.norm(p.getOrDefault("lang", p.getOrDefault("direction", "en").split("2")[0]));
        if (!Dictionary.LANGS.contains(lang)) return fail(150, "Unknown language");
        boolean ru = Dictionary.isRussian(text);
        List<Dictionary.Word> found = ru ? dict.findRu(text) : dict.find(lang, text);
        Dictionary.Word w = found.isEmpty() ? null : found.get(0);
        return ok("word_id", w == null ? "" : String.valueOf(w.id), "direction", ru ? "ru2" + lang : lang + "2ru",
                "translations", new ArrayList<>(dict.translate(lang, text, ru)),
                "image", ru ? "" : image(w), "sound", ru ? "" : sound(lang, w));
    }

    private int level(User u, String lang) {
        return u.levels.getOrDefault(lang, 0);
    }

    private Object diff(User u, Map<String, String> p) {
        String lang = Dictionary.norm(p.get("lang"));
        if (!Dictionary.LANGS.contains(lang)) return fail(150, "Unknown language");
        int max = (dict.words.size() - 1) / Dictionary.BAND;
        int level = level(u, lang);
        if ("increase".equals(p.get("action"))) level = Math.min(level + 1, max);
        if ("decrease".equals(p.get("action"))) level = Math.max(level - 1, 0);
        u.levels.put(lang, level);
        Set<String> known = new HashSet<>();
        for (Card c : u.cards) {
            if (c.language.equals(lang)) known.add(Dictionary.norm(c.word));
        }
        Map<String, Object> out = ok();
        int n = 0;
        for (int band = 0; band <= max && n < 9; band++) {
            int b = (level + band) % (max + 1);
            List<Dictionary.Word> list = new ArrayList<>(dict.words.subList(b * Dictionary.BAND,
                    Math.min((b + 1) * Dictionary.BAND, dict.words.size())));
            Collections.shuffle(list, random);
            for (Dictionary.Word w : list) {
                // a foreign word goes into a set once (cat: кот and кошка would make one card)
                if (n < 9 && known.add(Dictionary.norm(w.main(lang)))) {
                    Map<String, String> pair = new LinkedHashMap<>();
                    pair.put("word", w.main(lang));
                    pair.put("translation", w.ru);
                    out.put(String.valueOf(n++), pair);
                }
            }
        }
        return out;
    }

    private Object rating(User u, Map<String, String> p) {
        List<User> ranked = new ArrayList<>(users.values());
        ranked.sort((a, b) -> a.rating != b.rating ? b.rating - a.rating : a.id - b.id);
        User me = users.get(num(p.getOrDefault("userId", ""), -1));
        int limit = num(p.getOrDefault("limit", ""), 10), offset = num(p.getOrDefault("offset", ""), 0);
        Map<String, Object> list = new LinkedHashMap<>();
        for (int i = Math.max(offset, 0); i < Math.min(Math.max(offset, 0) + limit, ranked.size()); i++) {
            list.put(String.valueOf(i + 1), profile(ranked.get(i), true));
        }
        return ok("limit", limit, "offset", offset, "position", ranked.indexOf(me != null ? me : u) + 1,
                "count", ranked.size(), "users", list);
    }

    // ---- cards

    private Card card(User u, String id) {
        for (Card c : u.cards) {
            if (c.word_id == num(id == null ? "" : id, -1)) return c;
        }
        return null;
    }

    private Object cards(User u, String method, Map<String, String> p) {
        if (method.equals("cards")) {
            List<Card> list = new ArrayList<>();
            for (Card c : u.cards) {
                if (!c.translations.isEmpty()) list.add(c);
            }
            return ok("cards", list);
        }
        if (method.equals("cards/add")) {
            String word = p.getOrDefault("word", "").trim(), tr = p.getOrDefault("translation", "").trim();
            String lang = Dictionary.norm(p.get("lang"));
            if (word.isEmpty() || tr.isEmpty() || !Dictionary.LANGS.contains(lang)) return fail(150, "Bad parameters");
            Card c = null;
            for (Card x : u.cards) {
                if (x.language.equals(lang) && Dictionary.norm(x.word).equals(Dictionary.norm(word))) c = x;
            }
            if (c == null) {
                List<Dictionary.Word> found = dict.find(lang, word);
                Dictionary.Word w = found.isEmpty() ? null : found.get(0);
                c = new Card();
                c.word_id = ++seq;
                c.word = word;
                c.language = lang;
                c.image = image(w);
                c.sound = sound(lang, w);
                u.cards.add(c);
            }
            Tr t = null;
            for (Tr x : c.translations) {
                if (Dictionary.norm(x.src).equals(Dictionary.norm(tr))) t = x;
            }
            if (t == null) {
                t = new Tr();
                t.id = ++seq;
                t.src = tr;
                c.translations.add(t);
            }
            return ok("word_id", c.word_id, "translation_id", t.id);
        }
        if (method.startsWith("wordTr/") || method.startsWith("wordAttr/")) {
            return parts(u, method, p);
        }
        Card c = card(u, p.get("card_id"));
        if (c == null && (method.equals("cards/edit") || method.equals("cards/delete"))) {
            return fail(151, "Card not found");
        }
        switch (method) {
            case "cards/edit":
                if (p.getOrDefault("title", "").trim().isEmpty()) return fail(150, "Bad parameters");
                c.word = p.get("title").trim();
                return ok();
            case "cards/delete":
                u.cards.remove(c);
                return ok();
            default:
                return fail(100, "Unknown method");
        }
    }

    /** wordTr/edit|delete and wordAttr/edit|delete: create without pk, update or delete by pk. */
    private Object parts(User u, String method, Map<String, String> p) {
        boolean isTr = method.startsWith("wordTr/");
        int pk = num(p.getOrDefault("pk", ""), -1);
        Card card = null;
        Object item = null;
        for (Card c : u.cards) {
            for (Object o : isTr ? c.translations : c.attr) {
                if ((isTr ? ((Tr) o).id : ((Attr) o).pk) == pk) {
                    card = c;
                    item = o;
                }
            }
        }
        if (method.endsWith("/delete")) {
            if (item == null) return fail(152, "Not found");
            (isTr ? card.translations : card.attr).remove(item);
            if (card.translations.isEmpty()) u.cards.remove(card);
            return ok();
        }
        String name = p.getOrDefault("name", ""), value = p.getOrDefault("value", "").trim();
        if (value.isEmpty()) return fail(150, "Bad parameters");
        if (item == null) {
            card = card(u, p.get("word_id"));
            if (card == null) return fail(151, "Card not found");
            if (pk != -1) return fail(152, "Not found");
            if (isTr) {
                Tr t = new Tr();
                t.id = ++seq;
                card.translations.add(t);
                item = t;
            } else {
                Attr a = new Attr();
                a.pk = ++seq;
                card.attr.add(a);
                item = a;
            }
        }
        if (isTr) {
            ((Tr) item).src = value;
            return ok("pk", ((Tr) item).id);
        }
        Attr a = (Attr) item;
        if (name.equals("attrValue")) a.value = value;
        else a.name = value;
        return ok("pk", a.pk);
    }
}
