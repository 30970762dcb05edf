/*
 * Stand-in for the app gateway's start-up endpoints: the splash ads (by location and type) and the
 * lease birthday of the logged-in user, from in-memory state that tests and the start command fill.
 */
package com.obterex.stub;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppGateway {
    /** Ads by "location/type": each a map of the ad's fields (name, link, fileType, pictures, video, videoVersion). */
    public static final Map<String, List<Map<String, Object>>> ADS = new ConcurrentHashMap<>();
    /** Leases by user token: name, check-in date, birthday page background. */
    public static final Map<String, Lease> LEASES = new ConcurrentHashMap<>();
    /** Files the server hands out (the splash video), by path. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static final class Lease {
        final String name, birthUrl;
        final LocalDate checkIn;

        public Lease(String name, LocalDate checkIn, String birthUrl) {
            this.name = name;
            this.checkIn = checkIn;
            this.birthUrl = birthUrl;
        }
    }

    private AppGateway() {
    }

    /** An image ad (fileType 0) or, with a video path, a video ad (fileType 1) whose file the server serves. */
    public static Map<String, Object> ad(String name, String link, String picture, String videoPath, int videoVersion) {
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("name", name);
        ad.put("link", link);
        ad.put("fileType", videoPath == null ? 0 : 1);
        if (picture != null) {
            Map<String, Object> pictures = new LinkedHashMap<>();
            pictures.put("large", picture);
            ad.put("pictures", pictures);
        }
        if (videoPath != null) {
            ad.put("video", System.getProperty("fun.host") + videoPath.replaceFirst("^/", ""));
            ad.put("videoVersion", videoVersion);
        }
        return ad;
    }

    static void register(StubServer s) {
        s.route("fun/homepage/advertising", call -> {
            String key = call.json().get("location").getAsString() + "/" + call.json().get("type").getAsString();
            return StubServer.Reply.json(StubServer.result(200, "success", ADS.getOrDefault(key, new ArrayList<>())));
        });
        s.route("mp-living/room/query/lease-order/birth", call -> {
            String token = call.header("X-FUN-TOKEN");
            Lease lease = token == null ? null : LEASES.get(token);
            if (lease == null) {
                return StubServer.Reply.json(StubServer.result(400, "请先登录", null));
            }
            LocalDate today = LocalDate.now();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", lease.name);
            data.put("days", ChronoUnit.DAYS.between(lease.checkIn, today));
            data.put("birthUrl", lease.birthUrl);
            // the lease's "birthday": the day of the year the user moved in
            boolean birthday = !lease.checkIn.equals(today) && lease.checkIn.getMonth() == today.getMonth()
                    && lease.checkIn.getDayOfMonth() == today.getDayOfMonth();
            data.put("leaseFlag", birthday ? 1 : 0);
            return StubServer.Reply.json(StubServer.result(200, "success", data));
        });
        s.route("files/*", call -> {
            byte[] file = FILES.get(call.path.replaceFirst("^/", ""));
            return file == null ? new StubServer.Reply(404, "text/plain", new byte[0])
                    : new StubServer.Reply(200, "application/octet-stream", file);
        });
    }
}
