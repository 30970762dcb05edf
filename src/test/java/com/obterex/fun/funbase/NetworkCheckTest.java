package com.obterex.fun.funbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.stub.StubServer;
import com.zhuge.BaseHttpClient;
import com.zhuge.NetworkCheckInterceptor;
import com.zhuge.ServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** O7 rule: a failed lock-platform call while the internet answers marks the server unhealthy, and later calls fail fast. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTest {

    @After
    public void tearDown() {
        if (NetworkCheckInterceptor.healthThread != null) NetworkCheckInterceptor.healthThread.interrupt();
        ServerState.setHealthy(true);
    }

    private static Object post(BaseHttpClient client, String url) throws InterruptedException {
        BlockingQueue<Object> outcome = new ArrayBlockingQueue<>(1);
        client.post(url, "{}", new Callback() {
            @Override public void onFailure(Call call, IOException e) { outcome.add(e); }
            @Override public void onResponse(Call call, Response response) { outcome.add(response.code()); }
        });
        return outcome.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void serverFailureWhileOnlineStopsFurtherCalls() throws Exception {
        StubServer server = StubServer.start();
        BaseHttpClient client = new BaseHttpClient();
        int before;
        synchronized (server.calls) { before = server.calls.size(); }

        assertEquals(404, post(client, server.url() + "herelink/api/none"));
        assertFalse(ServerState.isHealthy());
        assertTrue(NetworkCheckInterceptor.healthThread.isAlive());

        assertTrue(post(client, server.url() + "herelink/api/none") instanceof IOException);
        int failed = 0, probes = 0;
        synchronized (server.calls) {
            for (StubServer.Call c : server.calls.subList(before, server.calls.size())) {
                if (c.path.equals("/herelink/api/none")) failed++;
                if (c.path.equals("/") && c.method.equals("GET")) probes++;
            }
        }
        assertEquals(1, failed); // the second call never left
        assertEquals(1, probes);
    }
}
