// Small working replacement of the Parse server, for runs and tests, on 127.0.0.1 under /parse/ (JDK HttpServer and
// Gson), answering what parse-android 1.17.3 asks of it: GET /parse/config gives {"params": ...} with the params of a
// JSON file, and POST /parse/users with anonymous authData signs a new user up (201) or logs that anonymous id in
// again (200), with a session token. A request without X-Parse-Application-Id is refused.
// Start: java -cp <gson jar> stubs/com/app/stubservers/ParseServer.java [port] [config.json]
package com.app.stubservers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ParseServer {
    public static final int DEFAULT_PORT = 1337;
    private static final DateTimeFormatter PARSE_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static HttpServer server;

    public static synchronized void start(int port, File configJson) throws IOException {
        stop();
        JsonObject params;
        try (Reader reader = Files.newBufferedReader(configJson.toPath(), StandardCharsets.UTF_8)) {
            params = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Anonymous users live only in this map for the life of one start() and are lost on stop
        // or restart. A real Parse Server keeps them in its database.
        Map<String, JsonObject> anonymousUsers = new HashMap<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/parse/", exchange -> handle(exchange, params, anonymousUsers));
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
        File config = new File(args.length > 1 ? args[1] : "stubs/data/parse-config.json");
        start(port, config);
        System.out.println("Parse server on http://127.0.0.1:" + port + "/parse/ serving " + config);
    }

    private static void handle(HttpExchange exchange, JsonObject params, Map<String, JsonObject> anonymousUsers)
            throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        // Only the presence of the header is checked, so any application id is accepted. A real
        // Parse Server compares it with its configured id and answers 403 unauthorized on a
        // mismatch.
        if (exchange.getRequestHeaders().getFirst("X-Parse-Application-Id") == null) {
            JsonObject body = new JsonObject();
            body.addProperty("error", "unauthorized");
            send(exchange, 403, body);
        } else if ("GET".equals(method) && "/parse/config".equals(path)) {
            JsonObject body = new JsonObject();
            body.add("params", params);
            send(exchange, 200, body);
        } else if ("POST".equals(method) && "/parse/users".equals(path)) {
            JsonObject request;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                request = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject authData = request.getAsJsonObject("authData");
            JsonObject anonymous = authData != null ? authData.getAsJsonObject("anonymous") : null;
            // Username-and-password sign-ups, which a real Parse Server accepts, are refused here
            // with 400 and code 200.
            if (anonymous == null || !anonymous.has("id")) {
                send(exchange, 400, parseError(200, "only anonymous sign-up is served here"));
                return;
            }
            synchronized (anonymousUsers) {
                String anonymousId = anonymous.get("id").getAsString();
                JsonObject user = anonymousUsers.get(anonymousId);
                boolean created = user == null;
                if (created) {
                    user = new JsonObject();
                    user.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
                    user.addProperty("createdAt", PARSE_DATE.format(Instant.now()));
                    user.addProperty("username", UUID.randomUUID().toString().replace("-", ""));
                    user.add("authData", authData);
                    anonymousUsers.put(anonymousId, user);
                }
                user.addProperty("sessionToken", "r:" + UUID.randomUUID().toString().replace("-", ""));
                send(exchange, created ? 201 : 200, user);
            }
        } else {
            send(exchange, 404, parseError(119, "unknown path: " + method + " " + path));
        }
    }

    private static JsonObject parseError(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("error", message);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
