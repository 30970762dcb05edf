/*
 * Stand-in for the servers the app talks to (the app gateway, the OSS upload host, the door-lock platform):
 * one small HTTP server on 127.0.0.1 with in-memory state. Each area registers its endpoints from its own
 * file in this folder (see start()). Tests and the start command set the `fun.host` setting to its address.
 */
package com.obterex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    /** One request as the handlers see it. */
    public static class Call {
        public final String method, path, query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Call(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getRawQuery();
            headers = ex.getRequestHeaders();
            this.body = body;
        }

        public String text() { return new String(body, StandardCharsets.UTF_8); }

        public JsonObject json() {
            JsonElement e = body.length == 0 ? null : JsonParser.parseString(text());
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                if (h.getKey().equalsIgnoreCase(name) && !h.getValue().isEmpty()) return h.getValue().get(0);
            }
            return null;
        }
    }

    /** An answer: status, content type, bytes and any further headers. */
    public static class Reply {
        public final int status; public final String type; public final byte[] body;
        public final Map<String, String> headers = new java.util.LinkedHashMap<>();
        public Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        public static Reply json(Object o) {
            return new Reply(200, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler { Reply handle(Call call) throws IOException; }

    public static final Gson GSON = new Gson();
    private static StubServer running;
    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final List<Call> calls = new ArrayList<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server once, registers every area's endpoints and points the `fun.host` setting at it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            BaseGateway.register(running);
            LiveGateway.register(running);
            PayGateway.register(running);
            LockPlatform.register(running);
            WebGateway.register(running);
            AppGateway.register(running);
            System.setProperty("fun.host", running.url());
        }
        return running;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    /** Routes a path (exact, or a prefix when it ends with "*") to a handler. */
    public void route(String path, Handler handler) { routes.put(path, handler); }

    /** The body the gateway wraps every answer in: {code, message, data}. */
    public static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h == null && path.startsWith("/")) h = routes.get(path.substring(1));
        if (h != null) return h;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("*") && ("/" + path.replaceFirst("^/", "")).startsWith("/" + k.substring(0, k.length() - 1).replaceFirst("^/", ""))) return e.getValue();
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            body = out.toByteArray();
        }
        Call call = new Call(ex, body);
        synchronized (calls) { calls.add(call); }
        Handler h = find(call.path);
        Reply reply;
        try {
            reply = h == null ? new Reply(404, "text/plain", ("no route " + call.path).getBytes(StandardCharsets.UTF_8)) : h.handle(call);
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(ex.getResponseHeaders()::set);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
    }
}
