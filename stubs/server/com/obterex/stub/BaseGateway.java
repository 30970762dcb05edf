/*
 * Stand-in for the user gateway's update check (a revoked login token is answered 400), the APK download host, the error-report
 * server (Sentry's store endpoint). StubServer.start() registers it and points
 * Sentry's own setting (the sentry.dsn property) at it.
 */
package com.obterex.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class BaseGateway {
    /** The version on offer (by default the app's own, so nothing is offered), whether it is forced, and its notes. */
    public static volatile String latestVersion = "1.0.0", description = "修复已知问题";
    public static volatile boolean force = false;
    /** Login tokens the gateway no longer takes: a call carrying one is answered 400. */
    public static final Set<String> revokedTokens = ConcurrentHashMap.newKeySet();
    /** Error reports received, as the JSON events Sentry sent. */
    public static final List<JsonObject> events = new ArrayList<>();

    static void register(StubServer s) {
        System.setProperty("sentry.dsn", s.url().replace("http://", "http://public:secret@")
                + "1?async=false&uncaught.handler.enabled=false");
        s.route("/fun/app/version/check", call -> {
            if (revokedTokens.contains(call.header("X-FUN-TOKEN"))) {
                return new StubServer.Reply(400, "text/plain", "token revoked".getBytes(StandardCharsets.UTF_8));
            }
            String installed = call.json().has("version") && !call.json().get("version").isJsonNull()
                    ? call.json().get("version").getAsString() : "";
            Map<String, Object> model = new HashMap<>();
            model.put("version", latestVersion);
            model.put("platform", call.json().has("platform") ? call.json().get("platform").getAsString() : "android");
            model.put("updateType", latestVersion.equals(installed) ? "N" : force ? "F" : "S");
            model.put("downloadLink", s.url() + "download/fun-" + latestVersion + ".apk");
            model.put("updateDescription", description);
            model.put("releaseTime", "2026-12-01");
            return StubServer.Reply.json(StubServer.result(200, "success", model));
        });
        s.route("/download/*", call -> new StubServer.Reply(200, "application/vnd.android.package-archive",
                apk(call.path.substring(call.path.lastIndexOf('/') + 1))));
        s.route("/api/1/store/", call -> {
            byte[] body = call.body;
            if ("gzip".equalsIgnoreCase(call.header("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            JsonObject event = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (events) {
                events.add(event);
            }
            Map<String, Object> id = new HashMap<>();
            id.put("id", event.has("event_id") ? event.get("event_id").getAsString() : UUID.randomUUID().toString());
            return StubServer.Reply.json(id);
        });
    }

    /** The file served for a download: its name, then filler, 64 KB in all. */
    public static byte[] apk(String name) throws IOException {
        byte[] bytes = new byte[64 * 1024];
        byte[] head = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, bytes, 0, head.length);
        for (int i = head.length; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        return bytes;
    }
}
