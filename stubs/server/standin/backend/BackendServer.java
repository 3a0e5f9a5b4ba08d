/*
 * Stand-in for the app's backend (the *.php endpoints of connects/mwapiv1), which can't be had here.
 * A small HTTP server on 127.0.0.1, started in-process by the tests and by the start (AppStart), on the
 * port the caller picks. It reads form and multipart bodies and answers one JSON object with
 * error_type (0 = OK) and the data keys at the top level, as the app's parsers read them. It keeps what
 * it is sent in memory, uploaded files too, which it serves back under /files/. An endpoint that no
 * area registers gets a 404, not a made-up answer.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class BackendServer implements AutoCloseable {
    public static final String API_PATH = "/api/v1/";
    public static final String MALL_PATH = "/mall/";
    public static final String FILES_PATH = "/files/";

    /** One call of an endpoint: its form fields (query string, url-encoded or multipart body) and files. */
    public static class Request {
        public final String endpoint;
        public final Map<String, List<String>> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(String endpoint) {
            this.endpoint = endpoint;
        }

        public String get(String name) {
            List<String> v = fields.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        void add(String name, String value) {
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /** An endpoint's work; it returns the answer's data keys (error_type is added when absent). */
    public interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    /** Thrown by an endpoint to answer with an error code and message. */
    public static class Refusal extends RuntimeException {
        public final int errorType;

        public Refusal(int errorType, String message) {
            super(message);
            this.errorType = errorType;
        }
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger nextFile = new AtomicInteger(1);
    private final Map<String, String> catalogueImages = new ConcurrentHashMap<>();
    /** What the backend holds as its own catalogue and the app only reads (catalogue.json, one key per area). */
    public final JSONObject catalogue;
    public final Accounts accounts;
    public final Records records;
    public final Training training;
    public final Feed feed;
    public final People people;
    public final Races races;
    public final Clubs clubs;
    public final Mall mall;
    public final Profile profile;
    public final Summaries summaries;
    public final Watch watch;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        try (InputStream in = BackendServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        accounts = new Accounts(this);
        records = new Records(this);
        training = new Training(this);
        feed = new Feed(this);
        people = new People(this);
        races = new Races(this);
        clubs = new Clubs(this);
        mall = new Mall(this);
        profile = new Profile(this);
        summaries = new Summaries(this);
        watch = new Watch(this);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String apiBaseUrl() {
        return "http://127.0.0.1:" + port() + API_PATH;
    }

    public String mallBaseUrl() {
        return "http://127.0.0.1:" + port() + MALL_PATH;
    }

    public void register(String endpoint, Endpoint work) {
        endpoints.put(endpoint, work);
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    public String storeFile(String fileName, byte[] data) {
        String name = nextFile.getAndIncrement() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, data);
        return "http://127.0.0.1:" + port() + FILES_PATH + name;
    }

    /** The URL a catalogue image is served at: a plain PNG of one colour, made from the name. */
    public String catalogueImage(String name) {
        return catalogueImages.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.getHSBColor((n.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
            g.fillRect(0, 0, 48, 48);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return storeFile(n, out.toByteArray());
        });
    }

    /** Copies of the catalogue's items, each with the image named under key replaced by its URL. */
    public JSONArray withCatalogueImages(JSONArray items, String key) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = new JSONObject(items.getJSONObject(i).toString());
            if (o.has(key)) o.put(key, catalogueImage(o.getString(key)));
            out.put(o);
        }
        return out;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith(FILES_PATH) && files.containsKey(name)) {
            reply(ex, 200, "application/octet-stream", files.get(name));
            return;
        }
        Endpoint work = endpoints.get(name);
        if (work == null || !(path.startsWith(API_PATH) || path.startsWith(MALL_PATH))) {
            reply(ex, 404, "{\"error\":\"no such endpoint\"}");
            return;
        }
        Request req = new Request(name);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(req, query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(req, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
        } else if (body.length > 0) {
            parseForm(req, new String(body, StandardCharsets.UTF_8));
        }
        JSONObject answer;
        try {
            answer = work.handle(req);
            if (!answer.has("error_type")) answer.put("error_type", 0);
        } catch (Refusal r) {
            answer = new JSONObject();
            try {
                answer.put("error_type", r.errorType).put("error_string", r.getMessage());
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            reply(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            return;
        }
        reply(ex, 200, answer.toString());
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        reply(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(Request req, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Request req, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String file = attribute(head, "filename");
            if (name != null) {
                if (file != null) {
                    req.files.put(name, content);
                    req.add(name, file);
                } else {
                    req.add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
