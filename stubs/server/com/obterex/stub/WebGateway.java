/*
 * Stand-in for the user gateway's one-time-password login (/ac/user/verify-otp), which the web pages'
 * loginOtp command reaches. issueOtp(mobile) plays the SMS gateway: it makes a random 6-digit code for that
 * mobile; a verify succeeds once, for an 11-digit mobile and its current code, and issues a new token for that
 * mobile in the X-FUN-ISSUE header.
 */
package com.obterex.stub;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebGateway {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("/ac/user/verify-otp", WebGateway::verifyOtp);
    }

    /** Sends (here: returns) a new code for the mobile; an older one no longer holds. */
    public static String issueOtp(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(mobile, code);
        return code;
    }

    private static StubServer.Reply verifyOtp(StubServer.Call call) {
        JsonObject body = call.json();
        String mobile = body.has("mobile") ? body.get("mobile").getAsString() : "";
        String otp = body.has("otp") ? body.get("otp").getAsString() : "";
        if (!mobile.matches("1\\d{10}")) {
            return StubServer.Reply.json(StubServer.result(400, "手机号格式错误", null));
        }
        if (otp.isEmpty() || !codes.remove(mobile, otp)) {
            return StubServer.Reply.json(StubServer.result(401, "验证码错误", null));
        }
        StubServer.Reply reply = StubServer.Reply.json(StubServer.result(200, "success", new JsonObject()));
        reply.headers.put("X-FUN-ISSUE", "otp-" + mobile + "-" + Long.toHexString(RANDOM.nextLong()));
        return reply;
    }
}
