// Small working replacement of the Facebook Graph server, for runs and tests, on 127.0.0.1 (JDK HttpServer and Gson).
// GET /me/posts answers a user's posts from a JSON file holding an array of posts: newest first, filtered by since and
// until (unix time or yyyy-MM-dd or Graph's yyyy-MM-dd'T'HH:mm:ssZ), `limit` at a time (25 by default) from `offset`,
// with only the `fields` asked for (and id), created_time in unix time for date_format=U, and paging.next /
// paging.previous as full URLs back to this server. A request without access_token is refused as Graph does.
// Start: java -cp <gson jar> stubs/com/app/stubservers/GraphServer.java [port] [posts.json]
package com.app.stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphServer {
    public static final int DEFAULT_PORT = 8091;
    private static final DateTimeFormatter GRAPH_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static HttpServer server;

    public static synchronized void start(int port, File postsJson) throws IOException {
        stop();
        JsonArray posts;
        try (Reader reader = Files.newBufferedReader(postsJson.toPath(), StandardCharsets.UTF_8)) {
            posts = JsonParser.parseReader(reader).getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, posts));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File posts = new File(args.length > 1 ? args[1] : "stubs/data/graph-posts.json");
        start(port, posts);
        System.out.println("Graph server on http://127.0.0.1:" + port + " serving " + posts);
    }

    private static void handle(HttpExchange exchange, JsonArray posts) throws IOException {
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            // Only the presence of a non-empty access_token is checked, so any value is accepted.
            // The real Graph API validates the token and rejects an invalid or expired one.
            if (query.getOrDefault("access_token", "").isEmpty()) {
                send(exchange, 400, error(2500, "An active access token must be used to query information about the current user."));
            } else if (!"GET".equals(exchange.getRequestMethod()) || !"/me/posts".equals(path)) {
                send(exchange, 400, error(2500, "Unknown path components: " + path));
            } else {
                send(exchange, 200, page(exchange, path, query, posts));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(100, "Invalid parameter: " + e.getMessage()));
        }
    }

    private static JsonObject page(HttpExchange exchange, String path, Map<String, String> query, JsonArray posts)
            throws UnsupportedEncodingException {
        long since = query.containsKey("since") ? toUnix(query.get("since")) : Long.MIN_VALUE;
        long until = query.containsKey("until") ? toUnix(query.get("until")) : Long.MAX_VALUE;
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        boolean unixDates = "U".equals(query.get("date_format"));
        Set<String> fields = new LinkedHashSet<>();
        for (String field : query.getOrDefault("fields", "created_time,message,story").split(",")) {
            fields.add(field.trim());
        }

        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement post : posts) {
            long created = createdTime(post.getAsJsonObject());
            if (created >= since && created <= until) {
                matching.add(post.getAsJsonObject());
            }
        }
        matching.sort(Comparator.comparingLong(GraphServer::createdTime).reversed());

        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(offset + limit, matching.size()); i++) {
            JsonObject post = matching.get(i);
            JsonObject answer = new JsonObject();
            answer.add("id", post.get("id"));
            for (String field : fields) {
                if (post.has(field)) {
                    answer.add(field, post.get(field));
                }
            }
            if (unixDates && answer.has("created_time")) {
                answer.addProperty("created_time", createdTime(post));
            }
            data.add(answer);
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        JsonObject paging = new JsonObject();
        if (offset > 0) {
            paging.addProperty("previous", link(exchange, path, query, Math.max(0, offset - limit)));
        }
        if (offset + limit < matching.size()) {
            paging.addProperty("next", link(exchange, path, query, offset + limit));
        }
        if (paging.size() > 0) {
            body.add("paging", paging);
        }
        return body;
    }

    private static long createdTime(JsonObject post) {
        return toUnix(post.get("created_time").getAsString());
    }

    private static long toUnix(String date) {
        if (date.matches("-?\\d+")) {
            return Long.parseLong(date);
        }
        if (date.length() == 10) {
            return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        }
        return OffsetDateTime.parse(date, GRAPH_DATE).toEpochSecond();
    }

    private static String link(HttpExchange exchange, String path, Map<String, String> query, int offset)
            throws UnsupportedEncodingException {
        Map<String, String> next = new LinkedHashMap<>(query);
        next.put("offset", String.valueOf(offset));
        StringBuilder url = new StringBuilder("http://").append(exchange.getRequestHeaders().getFirst("Host")).append(path);
        char separator = '?';
        for (Map.Entry<String, String> parameter : next.entrySet()) {
            url.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            separator = '&';
        }
        return url.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            List<String> keyValue = Arrays.asList(pair.split("=", 2));
            query.put(URLDecoder.decode(keyValue.get(0), "UTF-8"),
                    keyValue.size() > 1 ? URLDecoder.decode(keyValue.get(1), "UTF-8") : "");
        }
        return query;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
