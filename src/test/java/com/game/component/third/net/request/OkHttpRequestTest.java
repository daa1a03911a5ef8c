/*
 * Runs OkHttpRequest against a local MockWebServer under Robolectric. It covers synchronous
 * execute with params, headers, body encoding and retries; asynchronous enqueue with its callback
 * thread and error kinds; a non-HTTP URL; and the rule that picks the callback thread. Each test
 * queues canned responses, and requests take them, and are read back with takeRequest, in that
 * same order. setUp installs a TestModule before every test. The Recorder callback lets a test
 * wait for enqueue's answer while it drives the paused main looper.
 */
package com.game.component.third.net.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.component.third.net.callback.AbsCallback;
import com.game.component.third.net.model.HttpConstants;
import com.game.component.third.net.model.HttpMethod;
import com.game.component.third.net.model.NetConstant;
import com.game.component.third.net.model.NetException;
import com.game.component.third.net.model.NetResponse;
import com.game.component.third.net.model.RawResponse;
import com.game.component.third.net.okhttp.ServerErrorException;
import com.game.component.third.net.okhttp.TestModule;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import video.game.commom.lab.logger.DebugLog;

@RunWith(RobolectricTestRunner.class)
public class OkHttpRequestTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        // With debug off, a bad URL fails quietly: execute returns null and enqueue reports an
        // error code, where debug on makes both throw.
        DebugLog.setDebug(false);
        // OkHttp's own retry on connection failure is off, so any retry seen in
        // executeRetriesUpToRetryCount comes from retryCount; "/none" matches no path used here,
        // so no request counts as encrypted.
        TestModule.install(RuntimeEnvironment.getApplication(), new OkHttpClient.Builder().retryOnConnectionFailure(false).build(), "/none");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private OkHttpRequest<String> request(String path, String method) {
        return new OkHttpRequest<String>(server.url(path).toString(), method);
    }

    @Test
    public void executeSendsParamsHeadersAndMethod() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        // These two empty responses answer the two POSTs below, whose response bodies are only
        // closed.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        assertEquals("got", request("/get", HttpMethod.GET).addParams("q", "1").addHeader("X-A", "b")
                .execute(RawResponse::getStringContent));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("/get?q=1", get.getPath());
        assertEquals("b", get.getHeader("X-A"));

        // With no submitType, a POST is sent as JSON and the Integer param stays a number, giving
        // {"n":2}; close releases the unread response.
        request("/post", HttpMethod.POST).addParams("n", 2).execute().close();
        RecordedRequest json = server.takeRequest();
        assertEquals("POST", json.getMethod());
        assertEquals(NetConstant.MIME_TYPE_JSON, json.getHeader("Content-Type"));
        assertEquals("{\"n\":2}", json.getBody().readUtf8());

        request("/form", HttpMethod.POST).submitType(NetConstant.MIME_TYPE_FORM).addParams("n", "a b").execute().close();
        assertEquals("n=a%20b", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void executeRetriesUpToRetryCount() throws Exception {
        // The first attempt is dropped before any reply, so the retry allowed by retryCount(1)
        // takes "ok"; a count of 2 means the dropped attempt plus exactly one retry.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody("ok"));
        assertEquals("ok", request("/", HttpMethod.GET).retryCount(1).execute(RawResponse::getStringContent));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void enqueueCallsBackOnMainThreadUnlessTypeOrChoiceSaysOtherwise() throws Exception {
        server.enqueue(new MockResponse().setBody("main"));
        server.enqueue(new MockResponse().setBody("worker"));
        Recorder main = new Recorder();
        request("/", HttpMethod.GET).enqueue(main);
        // Robolectric's main looper is paused, so the posted callback runs only while await idles
        // it.
        assertEquals("main", main.await().response.getBody());
        assertTrue(main.onMainThread);

        Recorder worker = new Recorder();
        request("/", HttpMethod.GET).requestType(NetConstant.RequestType_async).enqueue(worker);
        assertEquals("worker", worker.await().response.getBody());
        assertFalse(worker.onMainThread);
    }

    @Test
    public void enqueueReportsServerClientAndParseErrors() throws Exception {
        // The next three requests take these in order: 503 for the server-error case, 404 for the
        // client-error case, and a 200 body for the parse-error case.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("x"));
        NetException server5xx = failure(request("/", HttpMethod.GET));
        assertEquals(HttpConstants.TYPE_SERVER_ERROR, server5xx.getErrorCode());
        assertEquals(503, server5xx.getStatusCode());
        assertTrue(server5xx.getCause() instanceof ServerErrorException);
        assertEquals(HttpConstants.TYPE_CLIENT_ERROR, failure(request("/", HttpMethod.GET)).getErrorCode());
        // convert throws, so even a 200 response is reported as TYPE_PARSE_ERROR.
        Recorder parse = new Recorder() {
            @Override
            public String convert(RawResponse response) {
                throw new IllegalStateException("bad");
            }
        };
        request("/", HttpMethod.GET).enqueue(parse);
        assertEquals(HttpConstants.TYPE_PARSE_ERROR, parse.await().error.getErrorCode());
        // Once the server is shut down the connection fails, and enqueue reports
        // TYPE_NETWORK_ERROR.
        server.shutdown();
        assertEquals(HttpConstants.TYPE_NETWORK_ERROR, failure(request("/", HttpMethod.HEAD)).getErrorCode());
    }

    private static NetException failure(OkHttpRequest<String> request) throws Exception {
        Recorder recorder = new Recorder();
        request.enqueue(recorder);
        return recorder.await().error;
    }

    @Test
    public void nonHttpUrlFailsAsDocumented() throws Exception {
        OkHttpRequest<String> request = new OkHttpRequest<>("ftp://a/b", HttpMethod.GET);
        assertNull(request.execute());
        Recorder recorder = new Recorder();
        request.enqueue(recorder);
        // The error is read without await, so for this URL enqueue calls onFailure before it
        // returns.
        assertEquals(-1004, recorder.error.getErrorCode());
        // With debug on, the same URL throws IllegalArgumentException from execute and from
        // enqueue, even when the callback is null.
        DebugLog.setDebug(true);
        try {
            request.execute();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            request.enqueue(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void callBackInUiThreadFollowsChoiceThenRequestType() {
        // Types 2, 3, 4, 7 and 201 call back off the main thread by default, and 0, 1, 5, 6 and
        // 200 on it; an explicit callBackInMainThread choice overrides either default.
        for (int type : new int[]{2, 3, 4, 7, 201}) {
            assertFalse(request("/", HttpMethod.GET).requestType(type).callBackInUiThread());
            assertTrue(request("/", HttpMethod.GET).requestType(type).callBackInMainThread(true).callBackInUiThread());
        }
        for (int type : new int[]{0, 1, 5, 6, 200}) {
            assertTrue(request("/", HttpMethod.GET).requestType(type).callBackInUiThread());
            assertFalse(request("/", HttpMethod.GET).requestType(type).callBackInMainThread(false).callBackInUiThread());
        }
    }

    /**
     * Keeps the single result or error, notes whether it arrived on the main looper, and opens the
     * latch once; tests read the fields after await.
     */
    static class Recorder extends AbsCallback<String> {
        final CountDownLatch done = new CountDownLatch(1);
        NetResponse<String> response;
        NetException error;
        boolean onMainThread;

        @Override
        public String convert(RawResponse response) throws Exception {
            return response.getStringContent();
        }

        @Override
        public void onSuccess(NetResponse<String> response) {
            this.response = response;
            finish();
        }

        @Override
        public void onFailure(NetException e) {
            error = e;
            finish();
        }

        private void finish() {
            // myLooper is null on a plain worker thread, so a callback there records false.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done.countDown();
        }

        /** Runs the paused main looper until the callback arrives. */
        Recorder await() throws InterruptedException {
            // After ten seconds await returns anyway, so a callback that never comes shows as a
            // null field in the test's assertion instead of a hang.
            long end = System.currentTimeMillis() + 10000;
            while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }
}
