// Stand-in for the kiosk's backend API (a server that can't be had here): a small real HTTP server
// (JDK HttpServer + Gson) on 127.0.0.1 that answers the app's /api/v1/ endpoints - login, token
// refresh, profile, work sites, clock-in/out, status, history and photo upload - from a JSON data
// file and the state it records in memory (see BackendState). Uploaded photos go to a directory.
package backend;

import backend.BackendState.ApiError;
import backend.BackendState.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendState.obj;

public final class BackendServer {

    private static final String PREFIX = "/api/v1/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create();
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] CRLF_CRLF = {'\r', '\n', '\r', '\n'};

    private interface Handler {
        Object handle(HttpExchange exchange, User user, byte[] body) throws IOException;
    }

    private record Route(String method, boolean authenticated, int status, Handler handler) {}

    private record Part(String name, String fileName, byte[] data) {}

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state;
    private final Path uploadsDir;
    private final Map<String, Route> routes = new HashMap<>();

    private BackendServer(HttpServer server, ExecutorService executor, BackendState state, Path uploadsDir) {
        this.server = server;
        this.executor = executor;
        this.state = state;
        this.uploadsDir = uploadsDir;
        routes.put("auth/login", new Route("POST", false, 200, (ex, u, body) -> {
            JsonObject json = jsonBody(body);
            return state.login(requireString(json, "email"), requireString(json, "password"));
        }));
        routes.put("auth/refresh", new Route("POST", false, 200,
                (ex, u, body) -> state.refresh(requireString(jsonBody(body), "refresh_token"))));
        routes.put("auth/me", new Route("GET", true, 200, (ex, u, body) -> state.me(u)));
        routes.put("attendance/sites", new Route("GET", true, 200,
                (ex, u, body) -> state.sites(u, ex.getRequestHeaders().getFirst("X-Organization-ID"))));
        routes.put("attendance/clock-in", new Route("POST", true, 200, (ex, u, body) -> clock(u, body, true)));
        routes.put("attendance/clock-out", new Route("POST", true, 200, (ex, u, body) -> clock(u, body, false)));
        routes.put("attendance/status", new Route("GET", true, 200, (ex, u, body) -> state.status(u)));
        routes.put("attendance/history", new Route("GET", true, 200, this::history));
        routes.put("photos/upload", new Route("POST", true, 201, this::upload));
    }

    /** Starts a server on 127.0.0.1:{@code port} (0 = any free port) serving {@code dataFile}. */
    public static BackendServer start(int port, Path dataFile, Path uploadsDir) throws IOException {
        BackendState state = BackendState.load(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        AtomicInteger threads = new AtomicInteger();
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        BackendServer backend = new BackendServer(http, executor, state, uploadsDir);
        http.createContext("/", backend::dispatch);
        http.setExecutor(executor);
        http.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: {@code BackendServer PORT DATAFILE [UPLOADSDIR]}; prints the base URL and keeps running. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java backend.BackendServer PORT DATAFILE [UPLOADSDIR]");
            System.exit(2);
        }
        Path uploads = args.length > 2 ? Path.of(args[2])
                : Path.of(System.getProperty("java.io.tmpdir"), "kiosk-backend-uploads");
        BackendServer backend = start(Integer.parseInt(args[0]), Path.of(args[1]), uploads);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
        System.out.flush();
        new CountDownLatch(1).await(); // until the process is killed
    }

    // ---- request dispatch ------------------------------------------------------------------------

    private void dispatch(HttpExchange ex) throws IOException {
        int status;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath();
            String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()).replaceAll("/+$", "") : null;
            Route r = route == null ? null : routes.get(route);
            if (r == null) throw new ApiError(404, "Not Found");
            if (!r.method().equalsIgnoreCase(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", r.method());
                throw new ApiError(405, "Method Not Allowed");
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            User user = r.authenticated() ? state.authenticate(ex.getRequestHeaders().getFirst("Authorization")) : null;
            answer = r.handler().handle(ex, user, body);
            status = r.status();
        } catch (ApiError e) {
            status = e.status;
            answer = obj("detail", e.getMessage());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = obj("detail", "Internal Server Error: " + e.getMessage());
        }
        try {
            byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
        System.err.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    }

    private Object clock(User user, byte[] body, boolean in) {
        JsonObject json = jsonBody(body);
        String siteId = requireString(json, "site_id");
        JsonElement location = json.get("location");
        if (location == null || !location.isJsonObject()) throw new ApiError(422, "Field required: location");
        JsonObject loc = location.getAsJsonObject();
        return state.clock(user, in, siteId, number(loc, "latitude", true), number(loc, "longitude", true),
                number(loc, "accuracy", false));
    }

    private Object history(HttpExchange ex, User user, byte[] body) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return state.history(user, dateParam(query, "start_date"), dateParam(query, "end_date"));
    }

    private Object upload(HttpExchange ex, User user, byte[] body) throws IOException {
        Map<String, Part> parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        Part meta = parts.get("metadata"), file = parts.get("file");
        if (meta == null) throw new ApiError(400, "Missing 'metadata' part");
        if (file == null) throw new ApiError(400, "Missing 'file' part");
        JsonObject metadata;
        try {
            JsonElement parsed = JsonParser.parseString(new String(meta.data(), StandardCharsets.UTF_8));
            if (!parsed.isJsonObject()) throw new JsonParseException("not an object");
            metadata = parsed.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new ApiError(400, "Invalid metadata: expected a JSON object");
        }
        String id = "upl-" + UUID.randomUUID();
        String fileName = safeFileName(file.fileName());
        Files.createDirectories(uploadsDir);
        Files.write(uploadsDir.resolve(id + "_" + fileName), file.data());
        metadata.addProperty("file_name", fileName);
        metadata.addProperty("size", file.data().length);
        metadata.addProperty("user_id", user.id());
        metadata.addProperty("organization_id", ex.getRequestHeaders().getFirst("X-Organization-ID"));
        Files.writeString(uploadsDir.resolve(id + ".json"), PRETTY.toJson(metadata));
        return obj("id", id, "file_name", fileName, "size", file.data().length);
    }

    // ---- request parsing helpers -----------------------------------------------------------------

    private static JsonObject jsonBody(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw new ApiError(422, "Request body must be a JSON object");
    }

    private static String requireString(JsonObject json, String field) {
        JsonElement e = json.get(field);
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isBlank()) {
            throw new ApiError(422, "Field required: " + field);
        }
        return e.getAsString();
    }

    private static Double number(JsonObject json, String field, boolean required) {
        JsonElement e = json.get(field);
        if (e == null || e.isJsonNull()) {
            if (required) throw new ApiError(422, "Field required: location." + field);
            return null;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new ApiError(422, "Field must be a number: location." + field);
        }
        return e.getAsDouble();
    }

    private static LocalDateTime dateParam(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isBlank()) return null;
        try {
            return LocalDateTime.parse(value.trim(), BackendState.TIMESTAMP);
        } catch (DateTimeParseException e) {
            throw new ApiError(422, "Invalid " + name + ": expected yyyy-MM-dd'T'HH:mm:ss");
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Keeps the last path segment of a client file name and only harmless characters. */
    private static String safeFileName(String name) {
        String base = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        return base.isEmpty() ? "upload.bin" : base;
    }

    /**
     * Splits a multipart/form-data body into its named parts (RFC 7578): parts are separated by
     * CRLF "--boundary", each starts with header lines ended by an empty line; the final delimiter
     * is followed by "--". Works on bytes, so file content is passed through untouched.
     */
    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !m.find()) {
            throw new ApiError(400, "Expected multipart/form-data with a boundary");
        }
        String boundary = m.group(1) != null ? m.group(1) : m.group(2);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] separator = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) throw new ApiError(400, "Malformed multipart body");
        pos += delimiter.length;
        while (!(pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')) {
            int lineEnd = indexOf(body, CRLF, pos);                  // rest of the delimiter line
            int headersEnd = lineEnd < 0 ? -1 : indexOf(body, CRLF_CRLF, lineEnd);
            if (headersEnd < 0) throw new ApiError(400, "Malformed multipart body");
            String headers = headersEnd > lineEnd
                    ? new String(body, lineEnd + 2, headersEnd - lineEnd - 2, StandardCharsets.UTF_8) : "";
            int dataStart = headersEnd + 4;
            int dataEnd = indexOf(body, separator, dataStart);
            if (dataEnd < 0) throw new ApiError(400, "Malformed multipart body");
            String disposition = headerValue(headers, "Content-Disposition");
            String name = dispositionParam(disposition, "name");
            if (name != null) {
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                parts.putIfAbsent(name, new Part(name, dispositionParam(disposition, "filename"), data));
            }
            pos = dataEnd + separator.length;
        }
        return parts;
    }

    private static String headerValue(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
        }
        return "";
    }

    private static String dispositionParam(String disposition, String param) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + param + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(disposition);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
