// Stands in for the TV streaming service's HTTP API (the URLs app/cast/session/ApiUrls builds), which can't be reached here.
// JDK only. Run: java stubs/server/ApiServer.java PORT [DATA_DIR]   (DATA_DIR defaults to stubs/data)
// In-process: ApiServer s = ApiServer.start(0, dataDir); s.baseUrl(); ... s.stop();
// Every answer is computed from the request and the data files (channels, programme patterns, users, service).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {
    /** One channel of channels.json with its category and its programme pattern. */
    static final class Channel {
        int id, pos, categoryId;
        String name, desc, color, aspect;
        Set<String> qualities = new LinkedHashSet<>();
        boolean free, paid, vod;
        List<Map<String, Object>> pattern = new ArrayList<>();
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataDir;
    private final Map<String, Object> service;
    private final List<Map<String, Object>> categories = new ArrayList<>();
    private final Map<Integer, Channel> channels = new LinkedHashMap<>();
    private final List<Map<String, Object>> users;
    private volatile LongSupplier clock = System::currentTimeMillis;
    private final SecureRandom random = new SecureRandom();

    // What the server saw, for the tests.
    private final Map<String, Map<String, String>> lastQueries = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> feedback = new CopyOnWriteArrayList<>();
    private final Map<String, String> devices = new ConcurrentHashMap<>();     // id_device -> user
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();           // messaging tokens
    private final Map<String, Long> pendingTickets = new ConcurrentHashMap<>(); // code -> id_epg (offered)
    private final Map<String, Long> soldTickets = new ConcurrentHashMap<>();    // code -> id_epg (bought)

    @SuppressWarnings("unchecked")
    private ApiServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Map<String, Object> doc = (Map<String, Object>) Json.parse(read("channels.json"));
        Map<String, Object> patterns = (Map<String, Object>) Json.parse(read("programmes.json"));
        for (Object o : (List<Object>) doc.get("categories")) {
            Map<String, Object> cat = (Map<String, Object>) o;
            categories.add(cat);
            for (Object co : (List<Object>) cat.get("channels")) {
                Map<String, Object> m = (Map<String, Object>) co;
                Channel c = new Channel();
                c.id = num(m, "id"); c.pos = num(m, "pos"); c.categoryId = num(cat, "id");
                c.name = (String) m.get("name"); c.desc = (String) m.getOrDefault("description", "");
                c.color = (String) m.getOrDefault("color", "#808080"); c.aspect = (String) m.getOrDefault("aspect", "16:9");
                for (Object q : (List<Object>) m.get("qualities")) c.qualities.add((String) q);
                c.free = Boolean.TRUE.equals(m.get("free")); c.paid = Boolean.TRUE.equals(m.get("paid")); c.vod = Boolean.TRUE.equals(m.get("vod"));
                for (Object p : (List<Object>) patterns.getOrDefault(String.valueOf(c.id), List.of())) c.pattern.add((Map<String, Object>) p);
                channels.put(c.id, c);
            }
        }
        users = (List<Map<String, Object>>) Json.parse(read("users.json"));
        service = (Map<String, Object>) Json.parse(read("service.json"));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "ApiServer"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port, Path dataDir) throws IOException { return new ApiServer(port, dataDir); }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    /** Replaces the server's clock (milliseconds since the epoch), e.g. to fix "now" in a test. */
    public void setClock(LongSupplier millis) { clock = millis; }

    /** The decoded query of the last request to a path such as "api/streams" (first value of a repeated key wins). */
    public Map<String, String> lastQuery(String path) { return lastQueries.get(path.replaceFirst("^/", "")); }
    /** Every request seen, as "METHOD /path?query". */
    public List<String> requests() { return requests; }
    /** The JSON texts posted to api/feedback, in order. */
    public List<String> feedback() { return feedback; }
    /** Ticket codes bought on the ticket page, with the id_epg each was bought for. */
    public Map<String, Long> soldTickets() { return soldTickets; }
    /** Devices logged in through api/user/login: id_device -> user. */
    public Map<String, String> devices() { return devices; }
    /** The messaging tokens registered through api/token. */
    public Set<String> tokens() { return tokens; }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) { System.err.println("usage: java stubs/server/ApiServer.java PORT [DATA_DIR]"); System.exit(2); }
        ApiServer s = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("ApiServer: the streaming service's API at " + s.baseUrl() + " (data: " + s.dataDir + ")");
        for (Map<String, Object> u : s.users) System.out.println("  user " + u.get("user") + " / " + u.get("password"));
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), raw = ex.getRequestURI().getRawQuery();
        String key = path.replaceFirst("^/", "");
        Map<String, String> q = parseQuery(raw);
        requests.add(ex.getRequestMethod() + " " + path + (raw == null ? "" : "?" + raw));
        lastQueries.put(key, q);
        String base = "http://" + Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port()) + "/";
        try {
            if (key.equals("api/feedback")) { feedback(ex); return; }
            if (key.startsWith("hls/")) { hls(ex, key.split("/")); return; }
            if (key.startsWith("img/")) { image(ex, key.split("/")); return; }
            if (key.equals("ticket/buy")) { ticketPage(ex, q, base); return; }
            if (key.equals("ticket/done")) { ticketDone(ex, q); return; }
            Object answer = switch (key) {
                case "api/playprograms/getAllCategoriesAndPrograms" -> categories(base);
                case "api/epg/getEPGAll" -> epgAll(q, base);
                case "api/homescreen/getHomescreen" -> homescreen(base);
                case "api/recommended_tv/getRecommended" -> recommended(base);
                case "api/user/login" -> login(q);
                case "api/token" -> token(q);
                case "api/streams" -> stream(q, base);
                case "api/dsstreams/getStream" -> ticketStream(q, base);
                default -> null;
            };
            if (answer != null) { send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8)); return; }
            Map<String, Object> page = sub(sub(service, "pages"), key);
            if (page != null) { html(ex, 200, (String) page.get("title"), paragraphs(page)); return; }
            error(ex, 404, "Ismeretlen cím: " + path);
        } catch (IllegalArgumentException e) {
            error(ex, 400, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(ex, 500, String.valueOf(e));
        }
    }

    // ---- api/playprograms/getAllCategoriesAndPrograms ----

    private Map<String, Object> categories(String base) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> cat : categories) {
            int id = num(cat, "id");
            List<Object> programs = new ArrayList<>();
            for (Channel c : channels.values()) if (c.categoryId == id) programs.add(channelJson(c, base));
            data.add(map("id_category", id, "category_name", cat.get("name"), "category_desc", cat.getOrDefault("description", ""),
                    "category_pos", num(cat, "pos"), "droid_category_image", id + ".png", "droid_category_image_url", base + "img/category",
                    "droid_category_image_size", "200x200", "programs", programs));
        }
        return map("data", data);
    }

    private Map<String, Object> channelJson(Channel c, String base) {
        Map<String, Object> m = map("id_stream", c.id, "stream_name", c.name, "stream_desc", c.desc, "stream_pos", c.pos,
                "abr", c.qualities.size() > 1 ? 1 : 0);
        for (String q : List.of("lq", "mq", "hq", "hd")) m.put(q, c.qualities.contains(q) ? "1" : "0");
        m.putAll(map("thumbnail_small", c.id + ".png", "thumbnail_small_size", "320x180",
                "thumbnail_large", c.id + "_large.png", "thumbnail_large_size", "640x360", "thumbnail_url", base + "img/thumb",
                "logo", c.id + ".png", "logo_size", "200x200", "access", c.paid ? 0 : 1, "free", c.free ? "1" : "0",
                "droid_logo", c.id + ".png", "droid_logo_wb", c.id + "_wb.png", "droid_logo_size", "200x200", "droid_logo_url", base + "img/logo",
                "logo_dark", base + "img/logo/" + c.id + "_dark.png",
                "droid_button", c.id + ".png", "droid_button_on", c.id + "_on.png", "droid_button_size", "200x200", "droid_button_url", base + "img/button",
                "paid", c.paid ? 1 : 0, "vod", c.vod ? 1 : 0));
        return m;
    }

    // ---- programme guide: each channel's pattern laid on the UTC day from 00:00, cut at 24:00 ----

    /** id_epg = (epochDay * 100 + id_stream) * 1000 + index within the day. */
    private List<Map<String, Object>> day(Channel c, LocalDate date, String base) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (c.pattern.isEmpty()) return out;
        long dayStart = date.toEpochDay() * 86400, dayEnd = dayStart + 86400, now = clock.getAsLong() / 1000;
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
        for (int i = 0, t = 0; dayStart + t < dayEnd && i < 1000; i++) {
            Map<String, Object> p = c.pattern.get(i % c.pattern.size());
            long start = dayStart + t, end = Math.min(dayEnd, start + 60L * Math.max(1, num(p, "minutes")));
            t = (int) (end - dayStart);
            long id = (date.toEpochDay() * 100 + c.id) * 1000 + i;
            Map<String, Object> e = map("id_epg", id, "start_time", f.format(Instant.ofEpochSecond(start)), "start_ts", start, "end_ts", end,
                    "current", start <= now && now < end ? 1 : 0, "program_name", p.get("title"),
                    "program_description", p.getOrDefault("description", ""), "program_description_l", p.getOrDefault("long", p.getOrDefault("description", "")));
            if (p.get("rating") != null) { e.put("rating_country", "hun"); e.put("rating_value", p.get("rating")); }
            if (c.paid && p.get("price") != null) { e.put("buy_ticket_url", base + "ticket/buy?id_epg=" + id); e.put("ticket_price", p.get("price")); }
            out.add(e);
        }
        return out;
    }

    /** The programme an id_epg names, or null. */
    private Map<String, Object> event(long id, String base) {
        Channel c = channels.get((int) (id / 1000 % 100));
        if (id <= 0 || c == null) return null;
        for (Map<String, Object> e : day(c, LocalDate.ofEpochDay(id / 100000), base)) if (((Number) e.get("id_epg")).longValue() == id) return e;
        return null;
    }

    private Map<String, Object> epgAll(Map<String, String> q, String base) {
        LocalDate date;
        try { date = LocalDate.parse(q.getOrDefault("date", "")); }
        catch (RuntimeException e) { throw new IllegalArgumentException("date=yyyy-MM-dd hiányzik vagy hibás"); }
        List<Object> data = new ArrayList<>();
        for (Channel c : channels.values()) data.add(map("id_stream", c.id, "epg", day(c, date, base)));
        return map("data", data);
    }

    // ---- home screen and recommended ----

    private Map<String, Object> homescreen(String base) {
        Map<String, Object> promo = sub(service, "promo");
        List<Object> cats = new ArrayList<>();
        if (promo != null) cats.add(map("category_pos", 1, "category_special", 1, "category_type", "promo",
                "promo", map("title", promo.get("title"), "description", promo.get("description"), "image_url", base + "img/promo/",
                        "image_mq", promo.get("image"), "image_action", "link", "image_destination", base + promo.get("link"))));
        cats.add(map("category_pos", 2, "category_special", 1, "category_type", "recommended"));
        return map("data", map("categories", cats));
    }

    /** The current and the next programme of each recommended channel. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> recommended(String base) {
        long now = clock.getAsLong() / 1000;
        LocalDate today = LocalDate.ofEpochDay(Math.floorDiv(now, 86400));
        List<Object> data = new ArrayList<>();
        for (Object o : (List<Object>) service.getOrDefault("recommended", List.of())) {
            Channel c = channels.get(((Number) o).intValue());
            if (c == null) continue;
            List<Map<String, Object>> evs = new ArrayList<>(day(c, today, base));
            evs.addAll(day(c, today.plusDays(1), base));
            List<Object> epg = new ArrayList<>();
            for (int i = 0; i < evs.size() && epg.size() < 2; i++)
                if (((Number) evs.get(i).get("end_ts")).longValue() > now) epg.add(evs.get(i));
            data.add(map("id_stream", c.id, "epg", epg));
        }
        return map("data", data);
    }

    // ---- login and messaging token ----

    private Map<String, Object> login(Map<String, String> q) {
        String user = q.getOrDefault("user", ""), pass = q.getOrDefault("pass", ""), dev = q.getOrDefault("i", "");
        Map<String, Object> u = users.stream().filter(x -> user.equalsIgnoreCase((String) x.get("user"))).findFirst().orElse(null);
        if (u == null || !md5((String) u.get("password")).equalsIgnoreCase(pass))
            return map("data", map("response", "error", "message", "Hibás felhasználónév vagy jelszó."));
        String c = md5(user + pass + dev + q.getOrDefault("dma", "") + q.getOrDefault("dmo", "") + q.getOrDefault("o", ""));
        if (dev.isEmpty() || !c.equalsIgnoreCase(q.getOrDefault("c", "")))
            return map("data", map("response", "error", "message", "Hibás ellenőrző összeg, próbálja újra."));
        String idDevice = md5(u.get("user") + "/" + dev).substring(0, 16);
        devices.put(idDevice, (String) u.get("user"));
        return map("data", map("response", "ok", "id_device", idDevice, "message", "Üdvözöljük, " + u.getOrDefault("name", user) + "!"));
    }

    private Map<String, Object> token(Map<String, String> q) {
        String action = q.getOrDefault("action", ""), token = q.getOrDefault("token", "");
        if (token.isEmpty() || !(action.equals("set") || action.equals("update")))
            return map("code", 1, "message", "action=set|update és token kell");
        if (action.equals("update")) tokens.remove(q.getOrDefault("old_token", ""));
        tokens.add(token);
        return map("code", 0);
    }

    // ---- streams ----

    private static Map<String, Object> streamError(int code, Object err) { return map("stream_errno", code, "stream_err", err); }

    private static Map<String, Object> qualityError(Channel c, String quality) {
        return streamError(3, "Ez a minőség (" + quality + ") ezen a csatornán nem érhető el; van: " + String.join(", ", c.qualities));
    }

    private Map<String, Object> streamOk(Channel c, String quality, String base) {
        return map("stream_url", base + "hls/" + c.id + "/" + quality + "/index.m3u8", "stream_errno", 0, "aspect", c.aspect);
    }

    /** Numeric stream_err values index the app's sa_stream_errors (1 unknown channel, 4 ticket needed, 5 bad ticket, 8 not started, 9 gone). */
    private Map<String, Object> stream(Map<String, String> q, String base) {
        Channel c = channels.get(parseInt(q.get("id_stream")));
        String quality = q.getOrDefault("quality", "");
        if (c == null) return streamError(1, 1);
        if (!c.qualities.contains(quality)) return qualityError(c, quality);
        if (c.paid) return streamError(4, 4);
        long idEpg = parseLong(q.get("id_epg"));
        if (idEpg > 0) { // catch-up of one programme
            Map<String, Object> e = event(idEpg, base);
            long now = clock.getAsLong() / 1000;
            if (e == null || idEpg / 1000 % 100 != c.id) return streamError(9, 9);
            if (((Number) e.get("start_ts")).longValue() > now) return streamError(8, 8);
            if (((Number) e.get("end_ts")).longValue() < now && !c.vod) return streamError(9, 9);
        }
        return streamOk(c, quality, base);
    }

    private Map<String, Object> ticketStream(Map<String, String> q, String base) {
        Channel c = channels.get(parseInt(q.get("program")));
        String quality = q.getOrDefault("quality", ""), ticket = q.getOrDefault("ticket", "");
        if (c == null) return streamError(1, 1);
        if (!validToken(q.getOrDefault("token", ""))) return streamError(5006, "Érvénytelen kérés (token).");
        Long idEpg = soldTickets.get(ticket);
        if (idEpg == null || idEpg / 1000 % 100 != c.id) return streamError(5, 5);
        if (!c.qualities.contains(quality)) return qualityError(c, quality);
        return streamOk(c, quality, base);
    }

    /** token = sha512(salt + "yyyy-MM-dd HH:mm") in the device's local time: any zone offset (15 min steps), +-1 minute. */
    private boolean validToken(String token) {
        String salt = (String) service.getOrDefault("token_salt", "");
        long minute = clock.getAsLong() / 60000;
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);
        for (int off = -12 * 60; off <= 14 * 60; off += 15)
            for (int d = -1; d <= 1; d++)
                if (sha512(salt + f.format(Instant.ofEpochSecond((minute + off + d) * 60))).equalsIgnoreCase(token)) return true;
        return false;
    }

    private void hls(HttpExchange ex, String[] parts) throws IOException {
        Channel c = parts.length == 4 ? channels.get(parseInt(parts[1])) : null;
        if (c == null || !c.qualities.contains(parts[2])) { error(ex, 404, "Nincs ilyen adás"); return; }
        if (parts[3].equals("index.m3u8")) {
            String m3u8 = read("hls/index.m3u8").replace("{{NAME}}", c.name).replace("{{QUALITY}}", parts[2]);
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
        } else if (parts[3].endsWith(".ts")) {
            send(ex, 200, "video/mp2t", Files.readAllBytes(dataDir.resolve("hls/segment.ts")));
        } else error(ex, 404, "Nincs ilyen fájl");
    }

    // ---- ticket purchase pages (the programmes' buy_ticket_url) ----

    private void ticketPage(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        long id = parseLong(q.get("id_epg"));
        Map<String, Object> e = event(id, base);
        if (e == null || e.get("buy_ticket_url") == null) { html(ex, 404, "Jegyvásárlás", "<p>Ehhez a műsorhoz nem lehet jegyet venni.</p>"); return; }
        String code = newTicketCode();
        pendingTickets.put(code, id);
        Channel c = channels.get((int) (id / 1000 % 100));
        html(ex, 200, "Jegyvásárlás", "<p>" + esc(c.name) + ": <b>" + esc((String) e.get("program_name")) + "</b><br>" + e.get("start_time") + " UTC</p>"
                + "<p>Ár: " + esc((String) e.get("ticket_price")) + "</p>"
                + "<p><a id=\"buy\" href=\"" + base + "ticket/done?id_epg=" + id + "&amp;success=1&amp;code=" + code + "\">Megveszem</a></p>");
    }

    private void ticketDone(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = q.getOrDefault("code", "");
        Long id = pendingTickets.containsKey(code) ? pendingTickets.remove(code) : soldTickets.get(code); // a reload shows it again
        if (!"1".equals(q.get("success")) || id == null || id != parseLong(q.get("id_epg"))) {
            html(ex, 404, "Jegyvásárlás", "<p>Ismeretlen vagy már felhasznált vásárlás.</p>"); return;
        }
        if (soldTickets.put(code, id) == null) System.out.println("ApiServer: ticket " + code + " sold for id_epg " + id);
        html(ex, 200, "Sikeres vásárlás", "<p>Jegykód: <b id=\"code\">" + code + "</b></p>");
    }

    private String newTicketCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    // ---- feedback (POST, body json=<JSON text>, not URL-encoded by the app) ----

    private void feedback(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) { error(ex, 405, "POST kell"); return; }
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String body; // the app's JSONSender sends ISO-8859-1 (StringEntity's default), so take UTF-8 only when it is valid
        try { body = StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString(); }
        catch (java.nio.charset.CharacterCodingException e) { body = new String(bytes, StandardCharsets.ISO_8859_1); }
        String json = body.startsWith("json=") ? body.substring(5) : body;
        if (!json.trim().startsWith("{")) json = URLDecoder.decode(json, StandardCharsets.UTF_8);
        feedback.add(json);
        System.out.println("ApiServer: feedback " + json);
        send(ex, 200, "application/json; charset=utf-8", Json.write(map("code", 0)).getBytes(StandardCharsets.UTF_8));
    }

    // ---- placeholder images: solid-colour PNGs, /img/<logo|thumb|button|category|promo>/<id>[_variant].png ----

    private void image(HttpExchange ex, String[] parts) throws IOException {
        String name = parts.length == 3 && parts[2].endsWith(".png") ? parts[2].substring(0, parts[2].length() - 4) : "";
        String id = name.split("_")[0], variant = name.contains("_") ? name.substring(name.indexOf('_') + 1) : "";
        String color = null;
        int w = 200, h = 200;
        switch (parts.length == 3 ? parts[1] : "") {
            case "logo", "button" -> { Channel c = channels.get(parseInt(id)); if (c != null) color = c.color; }
            case "thumb" -> { Channel c = channels.get(parseInt(id)); if (c != null) color = c.color; w = 320; h = 180; }
            case "category" -> color = categories.stream().filter(m -> String.valueOf(m.get("id")).equals(id))
                    .map(m -> (String) m.getOrDefault("color", "#808080")).findFirst().orElse(null);
            case "promo" -> { Map<String, Object> p = sub(service, "promo"); if (p != null && (name + ".png").equals(p.get("image"))) color = (String) p.get("color"); w = 640; h = 360; }
            default -> { }
        }
        if (color == null) { error(ex, 404, "Nincs ilyen kép"); return; }
        int rgb = Integer.parseInt(color.substring(1), 16);
        if (variant.equals("large")) { w *= 2; h *= 2; }
        if (variant.equals("dark")) rgb = (rgb >> 1) & 0x7f7f7f;
        if (variant.equals("on")) rgb = rgb | 0x404040;
        if (variant.equals("wb")) { int g = ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3; rgb = g << 16 | g << 8 | g; }
        send(ex, 200, "image/png", png(w, h, rgb));
    }

    /** A w x h PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int o = y * (w * 3 + 1) + 1 + x * 3;
            raw[o] = (byte) (rgb >> 16); raw[o + 1] = (byte) (rgb >> 8); raw[o + 2] = (byte) rgb;
        }
        Deflater d = new Deflater(9); d.setInput(raw); d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32(); crc.update(t); crc.update(data);
        int n = data.length; long c = crc.getValue();
        out.writeBytes(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t); out.writeBytes(data);
        out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---- helpers ----

    private String read(String name) throws IOException { return Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8); }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            q.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) { ex.sendResponseHeaders(status, -1); ex.close(); return; }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private void error(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(map("message", message)).getBytes(StandardCharsets.UTF_8));
    }

    private void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static String paragraphs(Map<String, Object> page) {
        StringBuilder b = new StringBuilder();
        for (Object p : (List<Object>) page.getOrDefault("text", List.of())) b.append("<p>").append(esc(String.valueOf(p))).append("</p>");
        return b.toString();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sub(Map<String, Object> m, String k) { return m == null ? null : (Map<String, Object>) m.get(k); }

    private static int num(Map<String, Object> m, String k) { return ((Number) m.get(k)).intValue(); }

    private static int parseInt(String s) { try { return Integer.parseInt(s); } catch (RuntimeException e) { return -1; } }

    private static long parseLong(String s) { try { return Long.parseLong(s); } catch (RuntimeException e) { return -1; } }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String md5(String s) { return hex("MD5", s); }
    static String sha512(String s) { return hex("SHA-512", s); }

    private static String hex(String alg, String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** A small JSON reader (objects become LinkedHashMap, arrays ArrayList, numbers Long or Double) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.fail();
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw fail();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (peek('}')) return m;
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw fail();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n'); case 't' -> b.append('\t'); case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b'); case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e);
                }
            }
            i++;
            return b.toString();
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean peek(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        private void expect(char c) { if (!peek(c)) throw fail(); }
        private IllegalStateException fail() { return new IllegalStateException("JSON error at " + i); }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(b, v); return b.toString(); }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map<?, ?> m) {
                b.append('{');
                int n = 0;
                for (Map.Entry<?, ?> e : m.entrySet()) { if (n++ > 0) b.append(','); write(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); }
                b.append('}');
            } else if (v instanceof Collection<?> l) {
                b.append('[');
                int n = 0;
                for (Object o : l) { if (n++ > 0) b.append(','); write(b, o); }
                b.append(']');
            } else if (v instanceof String str) {
                b.append('"');
                for (char c : str.toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else b.append(v); // numbers, booleans, null
        }
    }
}
