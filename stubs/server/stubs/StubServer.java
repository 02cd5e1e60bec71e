package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which can't be had: answers api/data, api/stream, api/message,
 * api/link, page/ID, logos/NAME and media/NAME on 127.0.0.1 from dataDir (channels.json, logos/,
 * media/). Run: java stubs/server/stubs/StubServer.java 8080 stubs/server/data and set the remote
 * config value dpat to the printed base URL.
 */
public class StubServer {
    private static final Pattern PLAYABLE = Pattern.compile(
            "https?://[^\\s\"'<>]+?(\\.m3u8|\\.mpd|\\.mp4|\\.mp3|\\.aac|\\.ism|manifest)(\\?[^\\s\"'<>]*)?(?=[\\s\"'<>]|$)",
            Pattern.CASE_INSENSITIVE);
    private final HttpServer server;
    private final File dataDir;

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", x -> {
            try {
                handle(x);
            } catch (Exception e) {
                send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("http://127.0.0.1:" + s.port() + "/");
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange x) throws Exception {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = form(x.getRequestURI().getRawQuery(), true);
        Map<String, Object> data = (Map<String, Object>) new Json(
                Files.readString(new File(dataDir, "channels.json").toPath())).value();
        List<Map<String, Object>> channels = (List<Map<String, Object>>) data.get("channels");
        String base = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
        String ip = x.getRemoteAddress().getAddress().getHostAddress();
        Map<String, Object> out = new LinkedHashMap<>();
        Matcher file = Pattern.compile("/(logos|media|page)/([\\w-]+(\\.\\w+)?)").matcher(path);
        if (path.equals("/api/data")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : channels) {
                Map<String, Object> item = new LinkedHashMap<>();
                for (String k : new String[]{"id", "title", "logo", "player", "radio"}) item.put(k, c.get(k));
                list.add(item);
            }
            out.put("settings", data.get("settings"));
            out.put("channels", list);
        } else if (path.equals("/api/stream")) {
            Map<String, Object> c = find(channels, q.get("id"));
            out.put("status", c == null ? "error" : "ok");
            if (c != null) {
                Object method = c.get("method");
                String h = b64(json(c.get("headers")));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("mhp", false);
                d.put("method", method);
                d.put("token", b64(method.equals("self") ? json(List.of("page", h, "0", b64("{}")))
                        : method.equals("hd") || method.equals("wms") ? json(List.of(c.get("key"), c.get("minutes"))) : "[]"));
                d.put("link", method.equals("self") ? b64(base + "page/" + c.get("id")) : base + "media/" + c.get("media"));
                d.put("ua", c.get("ua"));
                d.put("ref", c.get("ref"));
                d.put("ip", ip);
                d.put("drm", false);
                d.put("lUrl", "");
                d.put("h", h);
                out.put("data", d);
            }
        } else if (path.equals("/api/message")) {
            String text = q.getOrDefault("text", "").trim();
            out.put("message", text.isEmpty() ? "Nothing was sent." : "Thanks, we received: " + text);
        } else if (path.equals("/api/link") && x.getRequestMethod().equals("POST")) {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = PLAYABLE.matcher(form(body, true).getOrDefault("data", ""));
            out.put("status", m.find() ? "ok" : "error");
            if (out.get("status").equals("ok")) out.put("link", m.group());
        } else if (file.matches() && file.group(1).equals("page")) {
            Map<String, Object> c = find(channels, file.group(2));
            if (c == null || !c.get("method").equals("self")) {
                send(x, 404, "text/plain", new byte[0]);
                return;
            }
            send(x, 200, "text/html", ("<html><body><h1>" + c.get("title") + "</h1><video src=\"" + base + "media/"
                    + c.get("media") + "\"></video></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        } else if (file.matches()) {
            File f = new File(new File(dataDir, file.group(1)), file.group(2));
            if (!f.isFile() || file.group(1).equals("media")
                    && !allowed(channels, file.group(2), x.getRequestURI().getRawQuery(), ip)) {
                send(x, f.isFile() ? 403 : 404, "text/plain", new byte[0]);
                return;
            }
            String ext = file.group(2).substring(file.group(2).lastIndexOf('.') + 1);
            send(x, 200, Map.of("png", "image/png", "m3u8", "application/vnd.apple.mpegurl", "ts", "video/mp2t",
                    "mp4", "video/mp4", "mp3", "audio/mpeg").getOrDefault(ext, "application/octet-stream"),
                    Files.readAllBytes(f.toPath()));
            return;
        } else {
            send(x, 404, "text/plain", new byte[0]);
            return;
        }
        send(x, 200, "application/json", json(out).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A media file of an hd or wms channel needs a signed link. A signed link passes when some
     * channel with that file and the param's method gives the same hash from its key, the
     * caller's ip and the link's server_time and validminutes, and that time is within
     * validminutes of now.
     */
    private static boolean allowed(List<Map<String, Object>> channels, String name, String rawQuery, String ip) {
        String sign = null, param = null;
        for (String p : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (p.startsWith("wmsAuthSign=") || p.startsWith("stmAuthSign=")) {
                param = p.substring(0, 11);
                sign = p.substring(12);
            }
        }
        boolean needed = false;
        for (Map<String, Object> c : channels) {
            if (!name.equals(c.get("media"))) continue;
            boolean hd = c.get("method").equals("hd");
            needed |= hd || c.get("method").equals("wms");
            if (sign != null && c.get("method").equals(param.equals("stmAuthSign") ? "hd" : "wms")) {
                try {
                    Map<String, String> s = form(new String(Base64.getDecoder().decode(sign), StandardCharsets.UTF_8), false);
                    String time = s.get("server_time"), min = s.get("validminutes"), key = String.valueOf(c.get("key"));
                    SimpleDateFormat f = new SimpleDateFormat("M/d/y h:m:s a", Locale.US);
                    f.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String hash = b64(MessageDigest.getInstance("MD5")
                            .digest(((hd ? key + ip : ip + key) + time + min).getBytes(StandardCharsets.UTF_8)));
                    if (hash.equals(s.get("hash_value"))
                            && Math.abs(System.currentTimeMillis() - f.parse(time).getTime()) <= Long.parseLong(min) * 60000) {
                        return true;
                    }
                } catch (Exception e) {
                    // a sign that does not parse is refused
                }
            }
        }
        return sign == null && !needed;
    }

    private static Map<String, Object> find(List<Map<String, Object>> channels, String id) {
        for (Map<String, Object> c : channels) {
            if (String.valueOf(c.get("id")).equals(id)) return c;
        }
        return null;
    }

    /** Splits a=b&c=d, URL-decoding the values if asked (a hash_value keeps its '+'). */
    private static Map<String, String> form(String s, boolean decode) {
        Map<String, String> m = new HashMap<>();
        for (String p : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = p.indexOf('=');
            String v = i < 0 ? "" : p.substring(i + 1);
            m.put(i < 0 ? p : p.substring(0, i), decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
        }
        return m;
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    private static String b64(String s) {
        return b64(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static String json(Object o) {
        StringJoiner j;
        if (o instanceof Map) {
            j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
        } else if (o instanceof List) {
            j = new StringJoiner(",", "[", "]");
            for (Object v : (List<?>) o) j.add(json(v));
        } else if (o instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        } else {
            return String.valueOf(o);
        }
        return j.toString();
    }

    /**
     * Reads JSON into maps, lists, strings, longs, doubles, booleans and null. An escape keeps the
     * escaped char as it is (enough for \" and \\).
     */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                while (!ws(c == '{' ? '}' : ']')) {
                    if (c == '{') {
                        String k = (String) value();
                        ws(':');
                        i++;
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                    if (ws(',')) i++;
                }
                i++;
                return c == '{' ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                while ((c = s.charAt(++i)) != '"') {
                    b.append(c == '\\' ? s.charAt(++i) : c);
                }
                i++;
                return b.toString();
            }
            int j = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(j, i);
            return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t)
                    : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
        }

        /** Skips whitespace and tells whether the next char is c. */
        private boolean ws(char c) {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i) == c;
        }
    }
}
