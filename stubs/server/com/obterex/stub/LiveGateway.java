/*
 * Stand-in for the live service's endpoints: the OSS upload policy (/mp-oss/security/get-oss-policy), the
 * OSS bucket's form upload (POST to the policy's host, which the `fun.host` setting sends here) and the
 * WeChat openId bind (/mp-living/room/updateMobileAndMemberIdAndSendMessage). The policy is signed with a
 * key of this stand-in; an upload is stored only when its signature, access id, expiry and key prefix hold.
 */
package com.obterex.stub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LiveGateway {
    public static final String OSS_HOST = "https://fun-live.oss.example";
    static final String ACCESS_ID = "live-stub-access-id";
    private static final byte[] SECRET = "live-stub-secret".getBytes(StandardCharsets.UTF_8);
    /** Stored objects by key. */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** WeChat openIds bound, with the X-FUN-TOKEN they came with. */
    public static final Map<String, String> boundOpenIds = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("/mp-oss/security/get-oss-policy", LiveGateway::policy);
        s.route("/", LiveGateway::upload);
        s.route("/mp-living/room/updateMobileAndMemberIdAndSendMessage", LiveGateway::bindOpenId);
    }

    private static StubServer.Reply policy(StubServer.Call call) {
        JsonObject body = call.json();
        if (!body.has("type")) return StubServer.Reply.json(StubServer.result(-1, "type missing", null));
        String dir = "live/type-" + body.get("type").getAsString();
        Instant expire = Instant.now().plusSeconds(1800);
        String conditions = "{\"expiration\":\"" + expire + "\",\"conditions\":[[\"starts-with\",\"$key\",\"" + dir + "\"]]}";
        String policy = Base64.getEncoder().encodeToString(conditions.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dir", dir);
        data.put("policy", policy);
        data.put("accessid", ACCESS_ID);
        data.put("signature", sign(policy));
        data.put("host", OSS_HOST);
        data.put("expireTime", expire.getEpochSecond());
        return StubServer.Reply.json(StubServer.result(200, "success", data));
    }

    private static StubServer.Reply upload(StubServer.Call call) {
        // A plain GET of the root is the app's internet reachability probe (NetworkCheckInterceptor).
        if ("GET".equals(call.method)) return new StubServer.Reply(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        String type = call.header("Content-Type");
        if (!"POST".equals(call.method) || type == null || !type.contains("boundary=")) return error(400, "not a form upload");
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        for (String part : new String(call.body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if ("file".equals(field)) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        String policy = fields.getOrDefault("policy", "");
        if (!ACCESS_ID.equals(fields.get("OSSAccessKeyId")) || !sign(policy).equals(fields.get("signature"))) {
            return error(403, "SignatureDoesNotMatch");
        }
        String conditions = new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8);
        String expiration = conditions.replaceAll(".*\"expiration\":\"([^\"]+)\".*", "$1");
        String dir = conditions.replaceAll(".*\"\\$key\",\"([^\"]*)\".*", "$1");
        String key = fields.getOrDefault("key", "");
        if (Instant.parse(expiration).isBefore(Instant.now())) return error(403, "PolicyExpired");
        if (key.isEmpty() || !key.startsWith(dir)) return error(403, "AccessDenied: key outside " + dir);
        if (file == null) return error(400, "file missing");
        objects.put(key, file);
        int status = Integer.parseInt(fields.getOrDefault("success_action_status", "204"));
        return new StubServer.Reply(status, "text/plain", new byte[0]);
    }

    private static StubServer.Reply bindOpenId(StubServer.Call call) {
        JsonObject body = call.json();
        if (!body.has("openId") || body.get("openId").getAsString().isEmpty()) {
            return StubServer.Reply.json(StubServer.result(-1, "openId missing", null));
        }
        String token = call.header("X-FUN-TOKEN");
        boundOpenIds.put(body.get("openId").getAsString(), token == null ? "" : token);
        return StubServer.Reply.json(StubServer.result(200, "success", new JsonObject()));
    }

    private static StubServer.Reply error(int status, String code) {
        return new StubServer.Reply(status, "application/xml", ("<Error><Code>" + code + "</Code></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
