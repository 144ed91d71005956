/*
 * Answers HTTP requests on the loopback address with data computed from the webcam lines, which
 * are read from the data file when the server is built. handle sends each GET or HEAD by path to
 * the list API, the pictures, the weather, the stats, the details XML or the pages, and it turns
 * any exception into a 500. Pictures and icons are drawn, not photographed, and kept in one map
 * keyed by path. Unlike the Windy and WorldWeatherOnline services, neither the list API nor the
 * weather answer requires a key, and the details service only checks that devid is not empty.
 */
package worldscope.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside services Worldscope reads, on 127.0.0.1. Every answer is computed from
 * the webcams data file (stubs/data/webcams.txt). Plain JDK, one file; run it from the project root:
 *
 *   java stubs/server/worldscope/standin/StandInServer.java [port]
 *
 * Services and paths (the app's base-URL settings hold the part before the method path):
 *   webcams API    {base}/api/webcams/v2/list/{segments}   Windy v2 list API, JSON
 *   webcam images  {base}/images/{id%100}/{id}/{current|daylight}/{icon|thumbnail|toenail|normal|preview|full}/{id}.jpg
 *   weather        {base}/free/v1/weather.ashx?q=lat,lon   WorldWeatherOnline free v1, JSON on one line
 *   wallpaper stats {base}/stats/{top50|random50}?low=H&high=H   webcam ids, one a line
 *   webcam details {base}/rest?method=wct.webcams.{get_details_multiple|list_popular|list_random}&devid=K
 *                  [&webcamids=a,b,...][&page=P][&per_page=N]   XML with one &lt;webcam&gt; per webcam
 * plus the player and webcam pages and the weather icons its answers name.
 */
public final class StandInServer {

    public static final String WEBCAMS_API_PATH = "/api/webcams/v2";
    public static final String IMAGES_PATH = "/images";
    public static final String WEATHER_PATH = "/free/v1";
    public static final String STATS_PATH = "/stats";
    public static final String DETAILS_PATH = "/rest";

    static final int MAX_LIMIT = 50;
    static final String[] CONTINENTS = {"AF", "Africa", "AN", "Antarctica", "AS", "Asia", "EU", "Europe",
            "NA", "North America", "OC", "Oceania", "SA", "South America"};
    static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    /** One line of the data file. */
    static final class Cam {
        long id;
        boolean active, live;
        int views, width, height, userId;
        long created, updated;
        String timezone, continentCode, countryCode, country, city, title;
        double lat, lon;

        double utcOffsetHours() {
            return TimeZone.getTimeZone(timezone).getOffset(System.currentTimeMillis()) / 3600000.0;
        }

        String continent() {
            for (int i = 0; i < CONTINENTS.length; i += 2) {
                if (CONTINENTS[i].equals(continentCode)) return CONTINENTS[i + 1];
            }
            return continentCode;
        }
    }

    /** A request the stand-in refuses, with the message it sends back. */
    static final class Invalid extends Exception {
        Invalid(String message) {
            super(message);
        }
    }

    private final List<Cam> cams;
    private final Map<Long, Cam> byId = new HashMap<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StandInServer(int port, Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        cams = readData(dataFile);
        for (Cam c : cams) byId.put(c.id, c);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts on the given port (0: a free one) with the data file found by {@link #dataFile()}. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, dataFile());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the base that every path above is appended to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** System property standin.data, else stubs/data/webcams.txt in the working folder or a parent. */
    public static Path dataFile() {
        String p = System.getProperty("standin.data");
        if (p != null) return Paths.get(p);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path f = dir.resolve("stubs/data/webcams.txt");
            if (Files.isRegularFile(f)) return f;
        }
        return Paths.get("stubs/data/webcams.txt");
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String b = s.getBaseUrl();
        System.out.println("Stand-in server on " + b + " (" + s.cams.size() + " webcams)");
        System.out.println("  webcams API base:      " + b + WEBCAMS_API_PATH);
        System.out.println("  webcam images base:    " + b + IMAGES_PATH);
        System.out.println("  weather base:          " + b + WEATHER_PATH);
        System.out.println("  wallpaper stats base:  " + b + STATS_PATH);
        System.out.println("  webcam details base:   " + b + DETAILS_PATH);
    }

    static List<Cam> readData(Path file) throws IOException {
        List<Cam> list = new ArrayList<>();
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f.length != 15) throw new IOException("bad line in " + file + ": " + line);
            Cam c = new Cam();
            c.id = Long.parseLong(f[0].trim());
            c.active = "active".equals(f[1].trim());
            c.live = "yes".equals(f[2].trim());
            c.views = Integer.parseInt(f[3].trim());
            c.created = Instant.parse(f[4].trim()).getEpochSecond();
            c.updated = Instant.parse(f[5].trim()).getEpochSecond();
            String[] size = f[6].trim().split("x");
            c.width = Integer.parseInt(size[0]);
            c.height = Integer.parseInt(size[1]);
            c.timezone = f[7].trim();
            c.lat = Double.parseDouble(f[8].trim());
            c.lon = Double.parseDouble(f[9].trim());
            c.continentCode = f[10].trim();
            c.countryCode = f[11].trim();
            c.country = f[12].trim();
            c.city = f[13].trim();
            c.title = f[14].trim();
            c.userId = 1000 + n++;
            list.add(c);
        }
        return Collections.unmodifiableList(list);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String host = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort());
            String list = WEBCAMS_API_PATH + "/list";
            if (path.equals(list) || path.startsWith(list + "/")) {
                sendText(ex, 200, "application/json; charset=utf-8", windyList(path.substring(list.length()), host));
            } else if (path.startsWith(IMAGES_PATH + "/")) {
                picture(ex, path.substring(IMAGES_PATH.length() + 1));
            } else if (path.equals(WEATHER_PATH + "/weather.ashx")) {
                sendText(ex, 200, "application/json; charset=utf-8", weather(query, host));
            } else if (path.equals(STATS_PATH + "/top50") || path.equals(STATS_PATH + "/random50")) {
                stats(ex, path.endsWith("top50"), query);
            } else if (path.equals(DETAILS_PATH)) {
                sendText(ex, 200, "text/xml; charset=utf-8", details(query, host));
            } else if (path.startsWith("/player/") || path.startsWith("/webcam/")) {
                page(ex, path);
            } else if (path.startsWith("/weather-icons/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", icon(path), null);
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendText(ex, 500, "text/plain", "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, Long lastModified) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (lastModified != null) {
            ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochSecond(lastModified)));
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void sendText(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        sendText(ex, 404, "text/plain", "not found");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Percent-decodes one path segment ('+' stays '+'). */
    static String decodeSegment(String s) throws Invalid {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%') {
                if (i + 2 >= s.length()) throw new Invalid("Bad escape in path segment: " + s);
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                } catch (NumberFormatException e) {
                    throw new Invalid("Bad escape in path segment: " + s);
                }
                i += 2;
            } else {
                byte[] b = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- Windy v2 list API

    String windyList(String rest, String host) {
        try {
            int limit = 10, offset = 0;
            List<Long> ids = null;
            double[] near = null;
            List<String> countries = null, continents = null, properties = null;
            String sort = null;
            Boolean desc = null;
            Map<String, Boolean> seen = new HashMap<>();
            for (String raw : rest.split("/")) {
                if (raw.isEmpty()) continue;
                String seg = decodeSegment(raw);
                int eq = seg.indexOf('=');
                if (eq <= 0) throw new Invalid("Invalid modifier: " + seg);
                String key = seg.substring(0, eq), value = seg.substring(eq + 1);
                if (seen.put(key, true) != null) throw new Invalid("Modifier given twice: " + key);
                String[] parts = value.split(",", -1);
                // Only these six modifiers are accepted. Others of the real Windy v2 list API,
                // such as bbox and category, end in an INVALID_REQUEST answer here.
                switch (key) {
                    case "limit":
                        if (parts.length > 2) throw new Invalid("Invalid limit: " + value);
                        limit = parseInt(parts[0], "limit");
                        offset = parts.length == 2 ? parseInt(parts[1], "limit offset") : 0;
                        if (limit < 1 || limit > MAX_LIMIT || offset < 0) {
                            throw new Invalid("Limit must be 1.." + MAX_LIMIT + " with an offset of 0 or more: " + value);
                        }
                        break;
                    case "webcam":
                        ids = new ArrayList<>();
                        for (String p : parts) ids.add(parseLong(p.trim(), "webcam id"));
                        break;
                    case "nearby":
                        if (parts.length != 3) throw new Invalid("nearby needs lat,lon,radius: " + value);
                        near = new double[]{parseDouble(parts[0], "nearby latitude"),
                                parseDouble(parts[1], "nearby longitude"), parseDouble(parts[2], "nearby radius")};
                        if (Math.abs(near[0]) > 90 || Math.abs(near[1]) > 180 || !(near[2] > 0)) {
                            throw new Invalid("nearby out of range: " + value);
                        }
                        break;
                    case "country":
                        countries = codes(parts, "country");
                        break;
                    case "continent":
                        continents = codes(parts, "continent");
                        for (String c : continents) {
                            if (!java.util.Arrays.asList(CONTINENTS).contains(c)) throw new Invalid("Unknown continent: " + c);
                        }
                        break;
                    case "property":
                        properties = new ArrayList<>();
                        for (String p : parts) {
                            if (!p.equals("live") && !p.equals("hd")) throw new Invalid("Unknown property: " + p);
                            properties.add(p);
                        }
                        break;
                    case "orderby":
                        if (parts.length > 2) throw new Invalid("Invalid orderby: " + value);
                        sort = parts[0];
                        if (!java.util.Arrays.asList("popularity", "popular", "new", "recent", "random", "distance").contains(sort)) {
                            throw new Invalid("Unknown sort: " + sort);
                        }
                        if (parts.length == 2) {
                            if (!parts[1].equals("asc") && !parts[1].equals("desc")) throw new Invalid("Unknown direction: " + parts[1]);
                            desc = parts[1].equals("desc");
                        }
                        break;
                    default:
                        throw new Invalid("Unknown modifier: " + key);
                }
            }
            if ("distance".equals(sort) && near == null) throw new Invalid("orderby=distance needs nearby");

            List<Cam> found = new ArrayList<>();
            if (ids != null) {
                for (Long id : ids) {
                    if (byId.containsKey(id)) found.add(byId.get(id));
                }
            } else {
                for (Cam c : cams) {
                    if (c.active) found.add(c);
                }
            }
            final Map<Cam, Double> distance = new HashMap<>();
            List<Cam> kept = new ArrayList<>();
            for (Cam c : found) {
                if (countries != null && !countries.contains(c.countryCode)) continue;
                if (continents != null && !continents.contains(c.continentCode)) continue;
                if (properties != null && properties.contains("live") && !c.live) continue;
                if (properties != null && properties.contains("hd") && !(c.width >= 1280 && c.height >= 720)) continue;
                if (near != null) {
                    double d = distanceKm(near[0], near[1], c.lat, c.lon);
                    if (d > near[2]) continue;
                    distance.put(c, d);
                }
                kept.add(c);
            }
            if (sort == null && ids == null) sort = near != null ? "distance" : "popularity";
            if (sort != null) {
                Comparator<Cam> cmp;
                boolean descending = desc != null ? desc : !sort.equals("distance");
                switch (sort) {
                    case "new":
                        cmp = Comparator.comparingLong(c -> c.created);
                        break;
                    case "recent":
                        cmp = Comparator.comparingLong(c -> c.updated);
                        break;
                    case "distance":
                        cmp = Comparator.comparingDouble(distance::get);
                        break;
                    case "random":
                        cmp = null;
                        break;
                    default:
                        cmp = Comparator.comparingInt(c -> c.views);
                }
                if (cmp == null) {
                    Collections.shuffle(kept);
                } else {
                    kept.sort(descending ? cmp.reversed() : cmp);
                }
            }
            int total = kept.size();
            List<Cam> page = kept.subList(Math.min(offset, total), Math.min(offset + limit, total));

            // Each webcam carries every section: image, location, player, url, statistics, user
            // and property. The real v2 API adds most of them only when its show parameter asks
            // for them, and this server reads no show parameter.
            StringBuilder sb = new StringBuilder();
            sb.append("{\"status\":\"OK\",\"message\":null,\"result\":{\"offset\":").append(offset)
                    .append(",\"limit\":").append(limit).append(",\"total\":").append(total).append(",\"webcams\":[");
            for (int i = 0; i < page.size(); i++) {
                if (i > 0) sb.append(',');
                webcamJson(sb, page.get(i), host);
            }
            return sb.append("]}}").toString();
        } catch (Invalid e) {
            return "{\"status\":\"INVALID_REQUEST\",\"message\":" + q(e.getMessage()) + "}";
        }
    }

    static List<String> codes(String[] parts, String what) throws Invalid {
        List<String> l = new ArrayList<>();
        for (String p : parts) {
            if (!p.trim().matches("[A-Za-z]{2}")) throw new Invalid("Invalid " + what + " code: " + p);
            l.add(p.trim().toUpperCase(Locale.ROOT));
        }
        return l;
    }

    static int parseInt(String s, String what) throws Invalid {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Invalid("Invalid " + what + ": " + s);
        }
    }

    static long parseLong(String s, String what) throws Invalid {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Invalid("Invalid " + what + ": " + s);
        }
    }

    static double parseDouble(String s, String what) throws Invalid {
        try {
            double d = Double.parseDouble(s.trim());
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
            return d;
        } catch (NumberFormatException e) {
            throw new Invalid("Invalid " + what + ": " + s);
        }
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String imageBase(String host, Cam c) {
        return host + IMAGES_PATH + String.format(Locale.ROOT, "/%02d/%d/", c.id % 100, c.id);
    }

    void webcamJson(StringBuilder sb, Cam c, String host) {
        String img = imageBase(host, c);
        String page = host + "/webcam/" + c.id;
        sb.append("{\"id\":").append(c.id)
                .append(",\"status\":").append(q(c.active ? "active" : "inactive"))
                .append(",\"title\":").append(q(c.title))
                .append(",\"image\":{\"current\":");
        urlImage(sb, img, c.id, "current");
        sb.append(",\"daylight\":");
        urlImage(sb, img, c.id, "daylight");
        sb.append(",\"sizes\":{\"icon\":").append(size(48, 48))
                .append(",\"thumbnail\":").append(size(200, 112))
                .append(",\"toenail\":").append(size(200, 112))
                .append(",\"normal\":").append(size(400, 224))
                .append(",\"preview\":").append(size(c.width, c.height))
                .append(",\"full\":").append(size(c.width, c.height))
                .append("},\"update\":").append(c.updated).append('}');
        sb.append(",\"location\":{\"city\":").append(q(c.city))
                .append(",\"country\":").append(q(c.country))
                .append(",\"country_code\":").append(q(c.countryCode))
                .append(",\"continent\":").append(q(c.continent()))
                .append(",\"continent_code\":").append(q(c.continentCode))
                .append(",\"latitude\":").append(c.lat)
                .append(",\"longitude\":").append(c.lon)
                .append(",\"timezone\":").append(q(c.timezone)).append('}');
        sb.append(",\"player\":{\"live\":");
        player(sb, host, c, "live", c.live);
        for (String kind : new String[]{"day", "month", "year", "lifetime"}) {
            sb.append(",\"").append(kind).append("\":");
            player(sb, host, c, kind, true);
        }
        sb.append('}');
        sb.append(",\"url\":{\"current\":{\"desktop\":").append(q(page)).append(",\"mobile\":").append(q(page))
                .append("},\"daylight\":{\"desktop\":").append(q(page + "/daylight")).append(",\"mobile\":").append(q(page + "/daylight"))
                .append("},\"edit\":").append(q(page)).append('}');
        sb.append(",\"statistics\":{\"views\":").append(c.views).append('}');
        sb.append(",\"user\":{\"id\":").append(q(Integer.toString(c.userId))).append(",\"name\":").append(q("stand-in"))
                .append(",\"url\":").append(q(host + "/webcam/" + c.id)).append('}');
        sb.append(",\"property\":[");
        if (c.live) sb.append("{\"id\":\"live\",\"name\":\"Live\",\"count\":1}");
        // The hd property comes from the data file's picture size of at least 1280 by 720, the
        // same test that the hd filter uses.
        if (c.width >= 1280 && c.height >= 720) sb.append(c.live ? "," : "").append("{\"id\":\"hd\",\"name\":\"HD\",\"count\":1}");
        sb.append("]}");
    }

    static void urlImage(StringBuilder sb, String img, long id, String kind) {
        sb.append("{\"icon\":").append(q(img + kind + "/icon/" + id + ".jpg"))
                .append(",\"thumbnail\":").append(q(img + kind + "/thumbnail/" + id + ".jpg"))
                .append(",\"toenail\":").append(q(img + kind + "/toenail/" + id + ".jpg"))
                .append(",\"preview\":").append(q(img + kind + "/preview/" + id + ".jpg")).append('}');
    }

    static String size(int w, int h) {
        return "{\"width\":" + w + ",\"height\":" + h + "}";
    }

    static void player(StringBuilder sb, String host, Cam c, String kind, boolean available) {
        String embed = host + "/player/" + c.id + "/" + kind;
        sb.append("{\"available\":").append(available)
                .append(",\"embed\":").append(available ? q(embed) : "null")
                .append(",\"link\":").append(available ? q(host + "/webcam/" + c.id + "/" + kind) : "null").append('}');
    }

    /** JSON string literal, or null. */
    static String q(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    // ---------------------------------------------------------------- pictures and pages

    private void picture(HttpExchange ex, String rest) throws IOException {
        String[] p = rest.split("/");
        Cam c = null;
        if (p.length == 5) {
            try {
                c = byId.get(Long.parseLong(p[1]));
            } catch (NumberFormatException e) {
                c = null;
            }
        }
        int[] size = c == null ? null : pictureSize(c, p[3]);
        if (c == null || size == null || !p[0].equals(String.format(Locale.ROOT, "%02d", c.id % 100))
                || !(p[2].equals("current") || p[2].equals("daylight")) || !p[4].equals(c.id + ".jpg")) {
            notFound(ex);
            return;
        }
        final Cam cam = c;
        final boolean daylight = p[2].equals("daylight");
        // Drawn once per path and cached for the server's life, so a picture never changes while
        // the server runs. Last-Modified is always the update time from the data file.
        byte[] jpeg = pictures.computeIfAbsent(rest, k -> jpeg(cam, daylight, size[0], size[1]));
        send(ex, 200, "image/jpeg", jpeg, c.updated);
    }

    static int[] pictureSize(Cam c, String kind) {
        switch (kind) {
            case "icon":
                return new int[]{48, 48};
            case "thumbnail":
            case "toenail":
                return new int[]{200, 112};
            case "normal":
                return new int[]{400, 224};
            case "preview":
            case "full":
                return new int[]{c.width, c.height};
            default:
                return null;
        }
    }

    /** Sky over ground: hue from the longitude, dark sky when the current picture was taken at night. */
    static byte[] jpeg(Cam c, boolean daylight, int w, int h) {
        int hour = ZonedDateTime.ofInstant(Instant.ofEpochSecond(c.updated), ZoneId.of(c.timezone)).getHour();
        boolean day = daylight || (hour >= 7 && hour < 19);
        float hue = (float) ((c.lon + 180) / 360);
        Color sky = Color.getHSBColor(hue, 0.45f, day ? 0.95f : 0.25f);
        Color ground = Color.getHSBColor((hue + 0.3f) % 1f, 0.6f, day ? 0.55f : 0.15f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, sky.brighter(), 0, h * 0.6f, sky));
        g.fillRect(0, 0, w, h);
        g.setColor(ground);
        g.fillRect(0, (int) (h * 0.6), w, h - (int) (h * 0.6));
        g.setColor(day ? new Color(255, 230, 120) : new Color(230, 230, 240));
        int r = Math.max(4, h / 8);
        g.fillOval((int) ((c.lat + 90) / 180 * (w - 2 * r)), h / 8, 2 * r, 2 * r);
        g.dispose();
        return encode(img, "jpg");
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void page(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        Cam c = null;
        try {
            c = byId.get(Long.parseLong(p[2]));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            c = null;
        }
        if (c == null) {
            notFound(ex);
            return;
        }
        String what = p.length > 3 ? " (" + p[3] + ")" : "";
        // A bare page with the title and the current preview picture; no player is embedded,
        // whichever kind the path names.
        sendText(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + xml(c.title) + "</title></head><body><h1>"
                + xml(c.title) + what + "</h1><img src=\"" + imageBase("", c) + "current/preview/" + c.id + ".jpg\"></body></html>");
    }

    private byte[] icon(String path) {
        return pictures.computeIfAbsent(path, k -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // A plain coloured square rather than the symbol its name gives. The hue comes from
            // the path's hash, so one path always gets one colour.
            g.setColor(Color.getHSBColor((k.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            return encode(img, "png");
        });
    }

    // ---------------------------------------------------------------- weather (WorldWeatherOnline free v1)

    static final int[] CODES = {113, 116, 119, 122, 143, 176, 200, 266, 296, 302};
    static final int[] SNOW_CODES = {227, 326, 338};
    static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    static String desc(int code) {
        switch (code) {
            case 113: return "Sunny";
            case 116: return "Partly Cloudy";
            case 119: return "Cloudy";
            case 122: return "Overcast";
            case 143: return "Mist";
            case 176: return "Patchy rain nearby";
            case 200: return "Thundery outbreaks in nearby";
            case 227: return "Blowing snow";
            case 266: return "Light drizzle";
            case 296: return "Light rain";
            case 302: return "Moderate rain";
            case 326: return "Light snow";
            default: return "Moderate or heavy snow";
        }
    }

    static String iconName(int code) {
        switch (code) {
            case 113: return "wsymbol_0001_sunny";
            case 116: return "wsymbol_0002_sunny_intervals";
            case 119: return "wsymbol_0003_white_cloud";
            case 122: return "wsymbol_0004_black_low_cloud";
            case 143: return "wsymbol_0006_mist";
            case 176: return "wsymbol_0009_light_rain_showers";
            case 200: return "wsymbol_0016_thundery_showers";
            case 266:
            case 296: return "wsymbol_0017_cloudy_with_light_rain";
            case 302: return "wsymbol_0018_cloudy_with_heavy_rain";
            case 326: return "wsymbol_0019_cloudy_with_light_snow";
            default: return "wsymbol_0020_cloudy_with_heavy_snow";
        }
    }

    /** One day's weather at a point: the same point and date always give the same values. */
    static final class Day {
        int maxC, minC, code, windKmph, windDeg, humidity, pressure, cloud;
        double precip;

        Day(double lat, double lon, LocalDate date) {
            // Not observed weather. The seed mixes the point, rounded to hundredths of a degree,
            // with the day number, so latitudes 52.521 and 52.524 (5252 after rounding) share
            // values. At the equator the season term is zero and mean is 25 to 31, so maxC is 29
            // to 35.
            SplittableRandom r = new SplittableRandom(Math.round(lat * 100) * 73856093L
                    ^ Math.round(lon * 100) * 19349663L ^ date.toEpochDay() * 83492791L);
            double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.25) * (lat >= 0 ? 1 : -1);
            double mean = 28 - 0.45 * Math.abs(lat) + 0.22 * Math.abs(lat) * season + r.nextInt(7) - 3;
            maxC = (int) Math.round(mean + 4);
            minC = (int) Math.round(mean - 4 - r.nextInt(3));
            code = maxC < 1 ? SNOW_CODES[r.nextInt(SNOW_CODES.length)] : CODES[r.nextInt(CODES.length)];
            windKmph = 2 + r.nextInt(35);
            windDeg = r.nextInt(360);
            humidity = 35 + r.nextInt(60);
            pressure = 995 + r.nextInt(35);
            cloud = code == 113 ? r.nextInt(10) : code == 116 ? 25 + r.nextInt(30) : 60 + r.nextInt(41);
            precip = code <= 143 ? 0.0 : Math.round((0.2 + r.nextDouble() * 12) * 10) / 10.0;
        }
    }

    static int toF(int c) {
        return (int) Math.round(c * 9 / 5.0 + 32);
    }

    static String str(Object o) {
        return q(String.valueOf(o));
    }

    static String values(String s) {
        return "[{\"value\":" + q(s) + "}]";
    }

    String weather(Map<String, String> query, String host) {
        String[] qv = query.getOrDefault("q", "").split(",");
        double lat, lon;
        try {
            if (qv.length != 2) throw new NumberFormatException();
            lat = Double.parseDouble(qv[0].trim());
            lon = Double.parseDouble(qv[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            return "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}";
        }
        int days = 5;
        try {
            days = Math.max(1, Math.min(5, Integer.parseInt(query.getOrDefault("num_of_days", "5"))));
        } catch (NumberFormatException e) {
            days = 5;
        }
        Cam nearest = null;
        double best = Double.MAX_VALUE;
        for (Cam c : cams) {
            double d = distanceKm(lat, lon, c.lat, c.lon);
            if (d < best) {
                best = d;
                nearest = c;
            }
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        LocalDate today = now.toLocalDate();
        Day d0 = new Day(lat, lon, today);
        double localHour = ((now.getHour() + now.getMinute() / 60.0 + lon / 15) % 24 + 24) % 24;
        // warmth runs from 0 at 3 a.m. to 1 at 3 p.m. solar time, which is lon/15 hours off UTC.
        // For example, at 12:00 UTC and lon 45 the local hour is 15, so temp_C equals maxC.
        double warmth = (1 - Math.cos(2 * Math.PI * (localHour - 3) / 24)) / 2;
        int tempC = (int) Math.round(d0.minC + (d0.maxC - d0.minC) * warmth);
        int obsMinute = now.getMinute() - now.getMinute() % 15;
        String obs = DateTimeFormatter.ofPattern("hh:mm a", Locale.US).format(now.withMinute(obsMinute));
        String iconBase = host + "/weather-icons/";

        StringBuilder sb = new StringBuilder("{\"data\":{\"current_condition\":[{");
        sb.append("\"cloudcover\":").append(str(d0.cloud))
                .append(",\"humidity\":").append(str(d0.humidity))
                .append(",\"observation_time\":").append(q(obs))
                .append(",\"precipMM\":").append(str(d0.precip))
                .append(",\"pressure\":").append(str(d0.pressure))
                .append(",\"temp_C\":").append(str(tempC))
                .append(",\"temp_F\":").append(str(toF(tempC)))
                .append(",\"visibility\":").append(str(d0.code >= 143 ? 4 : 10))
                .append(",\"weatherCode\":").append(str(d0.code))
                .append(",\"weatherDesc\":").append(values(desc(d0.code)))
                .append(",\"weatherIconUrl\":").append(values(iconBase + iconName(d0.code) + ".png"))
                .append(",\"winddir16Point\":").append(q(POINTS[(int) Math.round(d0.windDeg / 22.5) % 16]))
                .append(",\"winddirDegree\":").append(str(d0.windDeg))
                .append(",\"windspeedKmph\":").append(str(d0.windKmph))
                .append(",\"windspeedMiles\":").append(str(Math.round(d0.windKmph * 0.621371)))
                .append("}]");
        // Names the city and country of the nearest webcam in the data file, with a population
        // that is always "0", instead of looking up a real area.
        sb.append(",\"nearest_area\":[{\"areaName\":").append(values(nearest.city))
                .append(",\"country\":").append(values(nearest.country))
                .append(",\"latitude\":").append(q(String.format(Locale.ROOT, "%.3f", nearest.lat)))
                .append(",\"longitude\":").append(q(String.format(Locale.ROOT, "%.3f", nearest.lon)))
                .append(",\"population\":\"0\"")
                .append(",\"region\":").append(values(nearest.country))
                .append(",\"weatherUrl\":").append(values(host + WEATHER_PATH + "/weather.ashx?q="
                        + String.format(Locale.ROOT, "%.3f,%.3f", nearest.lat, nearest.lon)))
                .append("}]");
        sb.append(",\"request\":[{\"query\":").append(q(String.format(Locale.ROOT, "Lat %.2f and Lon %.2f", lat, lon)))
                .append(",\"type\":\"LatLon\"}]");
        sb.append(",\"weather\":[");
        for (int i = 0; i < days; i++) {
            LocalDate date = today.plusDays(i);
            Day d = i == 0 ? d0 : new Day(lat, lon, date);
            String point = POINTS[(int) Math.round(d.windDeg / 22.5) % 16];
            if (i > 0) sb.append(',');
            sb.append("{\"date\":").append(q(date.toString()))
                    .append(",\"precipMM\":").append(str(d.precip))
                    .append(",\"tempMaxC\":").append(str(d.maxC))
                    .append(",\"tempMaxF\":").append(str(toF(d.maxC)))
                    .append(",\"tempMinC\":").append(str(d.minC))
                    .append(",\"tempMinF\":").append(str(toF(d.minC)))
                    .append(",\"weatherCode\":").append(str(d.code))
                    .append(",\"weatherDesc\":").append(values(desc(d.code)))
                    .append(",\"weatherIconUrl\":").append(values(iconBase + iconName(d.code) + ".png"))
                    .append(",\"winddir16Point\":").append(q(point))
                    .append(",\"winddirDegree\":").append(str(d.windDeg))
                    .append(",\"winddirection\":").append(q(point))
                    .append(",\"windspeedKmph\":").append(str(d.windKmph))
                    .append(",\"windspeedMiles\":").append(str(Math.round(d.windKmph * 0.621371)))
                    .append('}');
        }
        return sb.append("]}}").toString();
    }

    // ---------------------------------------------------------------- wallpaper stats

    /**
     * Active webcams whose UTC offset now (hours, +13 and +14 folded to -11 and -10) lies in
     * [low, high]; when low > high the window wraps past +-12 (offsets >= low or <= high). Top 50
     * by views, or 50 at random; one id a line.
     */
    private void stats(HttpExchange ex, boolean top, Map<String, String> query) throws IOException {
        int low, high;
        try {
            low = Integer.parseInt(query.getOrDefault("low", "").trim());
            high = Integer.parseInt(query.getOrDefault("high", "").trim());
        } catch (NumberFormatException e) {
            sendText(ex, 400, "text/plain", "low and high must be whole hours");
            return;
        }
        List<Cam> in = new ArrayList<>();
        for (Cam c : cams) {
            double off = c.utcOffsetHours();
            if (off > 12) off -= 24;
            boolean inside = low <= high ? off >= low && off <= high : off >= low || off <= high;
            if (c.active && inside) in.add(c);
        }
        if (top) {
            in.sort(Comparator.comparingInt((Cam c) -> c.views).reversed());
        } else {
            Collections.shuffle(in);
        }
        StringBuilder sb = new StringBuilder();
        for (Cam c : in.subList(0, Math.min(50, in.size()))) sb.append(c.id).append('\n');
        sendText(ex, 200, "text/plain; charset=utf-8", sb.toString());
    }

    // ---------------------------------------------------------------- webcam details XML

    String details(Map<String, String> query, String host) {
        String method = query.getOrDefault("method", "");
        // Any non-empty devid passes; its value is checked against nothing.
        if (query.getOrDefault("devid", "").isEmpty()) return fail(method, 2, "Missing devid");
        if (!query.getOrDefault("format", "xml").equals("xml")) return fail(method, 3, "Only format=xml is served");
        int page, perPage;
        try {
            page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
            perPage = Math.max(1, Math.min(50, Integer.parseInt(query.getOrDefault("per_page", "50"))));
        } catch (NumberFormatException e) {
            return fail(method, 4, "page and per_page must be numbers");
        }
        List<Cam> list = new ArrayList<>();
        switch (method) {
            case "wct.webcams.get_details_multiple":
                for (String id : query.getOrDefault("webcamids", "").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    try {
                        Cam c = byId.get(Long.parseLong(id.trim()));
                        if (c != null) list.add(c);
                    } catch (NumberFormatException e) {
                        return fail(method, 5, "Invalid webcam id: " + id);
                    }
                }
                break;
            case "wct.webcams.list_popular":
            case "wct.webcams.list_random":
                for (Cam c : cams) {
                    if (c.active) list.add(c);
                }
                if (method.endsWith("popular")) {
                    list.sort(Comparator.comparingInt((Cam c) -> c.views).reversed());
                } else {
                    Collections.shuffle(list);
                }
                break;
            default:
                return fail(method, 1, "Unknown method: " + method);
        }
        int from = Math.min((page - 1) * perPage, list.size());
        List<Cam> shown = list.subList(from, Math.min(from + perPage, list.size()));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<wct_response status=\"ok\"><method>").append(xml(method)).append("</method><webcams><count>")
                .append(list.size()).append("</count><page>").append(page).append("</page><per_page>")
                .append(perPage).append("</per_page>\n");
        for (Cam c : shown) {
            String img = imageBase(host, c);
            sb.append("<webcam>");
            tag(sb, "user", "stand-in");
            tag(sb, "userid", c.userId);
            tag(sb, "user_url", host + "/webcam/" + c.id);
            tag(sb, "webcamid", c.id);
            tag(sb, "title", c.title);
            tag(sb, "view_count", c.views);
            tag(sb, "comment_count", 0);
            tag(sb, "url", host + "/webcam/" + c.id);
            tag(sb, "image_url", img + "current/normal/" + c.id + ".jpg");
            tag(sb, "thumbnail_url", img + "current/thumbnail/" + c.id + ".jpg");
            tag(sb, "icon_url", img + "current/icon/" + c.id + ".jpg");
            tag(sb, "original_url", img + "current/preview/" + c.id + ".jpg");
            tag(sb, "width_original", c.width);
            tag(sb, "height_original", c.height);
            tag(sb, "daylight_thumbnail_url", img + "daylight/thumbnail/" + c.id + ".jpg");
            tag(sb, "daylight_icon_url", img + "daylight/icon/" + c.id + ".jpg");
            tag(sb, "daylight_original_url", img + "daylight/preview/" + c.id + ".jpg");
            tag(sb, "latitude", c.lat);
            tag(sb, "longitude", c.lon);
            tag(sb, "continent", c.continent());
            tag(sb, "country", c.countryCode);
            tag(sb, "city", c.city);
            tag(sb, "last_update", c.updated);
            tag(sb, "rating_avg", "0.0");
            tag(sb, "rating_count", 0);
            tag(sb, "timezone", c.timezone);
            tag(sb, "timezone_offset", c.utcOffsetHours());
            sb.append("<timelapse>");
            tag(sb, "available", 1);
            // format_mp4 and mjpeg_url both name the HTML player page, not a video file or an
            // MJPEG stream.
            tag(sb, "format_mp4", host + "/player/" + c.id + "/day");
            sb.append("</timelapse>");
            if (c.live) tag(sb, "mjpeg_url", host + "/player/" + c.id + "/live?autoplay=1");
            tag(sb, "active", c.active ? 1 : 0);
            sb.append("</webcam>\n");
        }
        return sb.append("</webcams></wct_response>\n").toString();
    }

    static String fail(String method, int code, String description) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wct_response status=\"fail\"><method>" + xml(method)
                + "</method><error><code>" + code + "</code><description>" + xml(description)
                + "</description></error></wct_response>\n";
    }

    static void tag(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>').append(xml(String.valueOf(value))).append("</").append(name).append('>');
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
