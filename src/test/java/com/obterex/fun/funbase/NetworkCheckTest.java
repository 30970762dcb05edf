/*
 * Tests how NetworkCheckInterceptor and ServerState gate BaseHttpClient, how DtApiClient and
 * ApiClient fail over between HereLinkManager's two bus hosts, and how cached answers are used
 * when the server is marked unhealthy. post() turns okhttp's asynchronous callback into a value,
 * either the status code or the IOException, waiting at most 10 s. Health state and the health
 * thread are static, so tearDown interrupts the thread and forces the state back to healthy, and
 * every test starts healthy.
 */
package com.obterex.fun.funbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obterex.stub.StubServer;
import com.zhuge.ApiClient;
import com.zhuge.BaseHttpClient;
import com.zhuge.DtApiClient;
import com.zhuge.HttpCallback;
import com.zhuge.NetworkCheckInterceptor;
import com.zhuge.ServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockRig;
import link.here.btprotocol.http.HttpApiResult;
import link.here.btprotocol.utils.store.SDKDataUtilStore;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** A failed lock-platform call while the internet answers marks the server unhealthy, and later calls fail fast. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTest {

    @After
    public void tearDown() {
        if (NetworkCheckInterceptor.healthThread != null) NetworkCheckInterceptor.healthThread.interrupt();
        ServerState.setHealthy(true);
    }

    private static Object post(BaseHttpClient client, String url, String json) throws InterruptedException {
        // The one-slot queue takes exactly one outcome; poll returns null if nothing arrives
        // within 10 s.
        BlockingQueue<Object> outcome = new ArrayBlockingQueue<>(1);
        client.post(url, json, new Callback() {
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
        // server.calls is shared with other tests, so only calls recorded after this count are
        // inspected.
        synchronized (server.calls) { before = server.calls.size(); }

        // A 404 from a herelink path while the internet answers marks the server unhealthy and
        // starts the health thread.
        assertEquals(404, post(client, server.url() + "herelink/api/none", "{}"));
        assertFalse(ServerState.isHealthy());
        assertTrue(NetworkCheckInterceptor.healthThread.isAlive());

        // While unhealthy, the next call fails with an IOException before it reaches the server.
        assertTrue(post(client, server.url() + "herelink/api/none", "{}") instanceof IOException);
        int failed = 0, probes = 0;
        synchronized (server.calls) {
            for (StubServer.Call c : server.calls.subList(before, server.calls.size())) {
                if (c.path.equals("/herelink/api/none")) failed++;
                // Health probes are counted as GET requests to the root path.
                if (c.path.equals("/") && c.method.equals("GET")) probes++;
            }
        }
        assertEquals(1, failed); // the second call never left
        assertEquals(1, probes);
    }

    @Test
    public void lockCallsFailingOnTheFirstHostAreAnsweredByTheSecond() throws Exception {
        String host = StubServer.start().url();
        HereLinkManager.getInstance().context = RuntimeEnvironment.getApplication();
        // Host 1 points at a path under which these calls fail, so an answer of 200 can only have
        // come from host 2.
        HereLinkManager.getInstance().setBusHost1(host + "down/");
        HereLinkManager.getInstance().setBusHost2(host);
        assertEquals(200, post(new DtApiClient(), "api/v2/sdk/business/get/authbst", "{}"));
        SDKDataUtilStore.saveLastHost2DataTime("1970-01-01 00:00:00");
        assertEquals(200, post(new ApiClient(), "api/herelinkv2/sdk/task/get", "{\"pids\":[]}"));
    }

    @Test
    public void failedCacheableLockCallsAnswerFromTheCacheOnTheMainThread() {
        HereLinkManager.getInstance().context = RuntimeEnvironment.getApplication();
        String api = "api/v2/sdk/execute/doorlock/open";
        // Cache keys are the full URL with the request body appended, so the two pids have
        // separate cached answers.
        SDKDataUtilStore.saveLastHttpResponesDataCmd("https://www.lockapi.example/" + api + "{\"pid\":\"1\"}", "{\"errorCode\":0}");
        SDKDataUtilStore.saveLastHttpResponesDataCmd("https://www.lockapi.example/" + api + "{\"pid\":\"2\"}", "{\"errorCode\":5}");
        // Marking the server unhealthy pushes both calls onto the failure path, where the cached
        // answers are used.
        ServerState.setHealthy(false);
        List<Object> got = new CopyOnWriteArrayList<>();
        for (String pid : new String[]{"1", "2"}) {
            new DtApiClient().post(api, "{\"pid\":\"" + pid + "\"}", new HttpCallback<HttpApiResult<Object>>() {
                // Records whether onSuccess ran on the main looper.
                @Override public void onSuccess(HttpApiResult<Object> result) { got.add(Looper.myLooper() == Looper.getMainLooper()); }
                @Override public void onError(int code, String message) { got.add(code); }
            });
        }
        // Polls for up to 5000 ms until both callbacks have fired.
        assertTrue(LockRig.until(() -> got.size() == 2, 5000));
        // The cached errorCode 0 for pid 1 must arrive as a success on the main thread; the cached
        // errorCode 5 for pid 2 must arrive as onError with code 5.
        assertTrue(got.containsAll(List.of(true, 5)));
    }
}
