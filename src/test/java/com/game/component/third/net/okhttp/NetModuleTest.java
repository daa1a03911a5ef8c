/*
 * Checks the network module against a local server instead of a backend. It covers how
 * NetModuleConfig binds a module and extra business into their singletons, how the AES interceptor
 * rewrites request bodies, the socket factory's TLS settings, id generation, retry rules and the
 * response size limit. Requests go to MockWebServer and are read back with takeRequest, so each
 * recorded body shows exactly what left the client.
 */
package com.game.component.third.net.okhttp;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.game.component.third.net.model.NetException;
import com.game.component.third.net.model.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetModuleTest {
    /**
     * Sixteen bytes make an AES-128 key; the decrypting cipher below builds its key from the same
     * string.
     */
    private static final String KEY = "0123456789abcdef";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void executeInitInstallsModuleAndExtraBusinessAfterFallbacks() {
        // Init runs with a null module, and the asserts that follow are the proxy's defaults
        // before any module is bound.
        new NetModuleConfig.Builder(context, null).build().executeInit();
        BbNetModuleProxy proxy = BbNetModuleProxy.getInstance();
        assertFalse(proxy.hasInit());
        assertTrue(proxy.encryption("http://a"));
        assertEquals(INetModule.Identity_Bb, proxy.provideIdentity());
        assertFalse(proxy.contentTypeNotJson("text/plain"));
        assertNull(proxy.findSuitableOkHttpClient(0));
        assertNull(proxy.API_DOMAIN());
        assertFalse(BbNetExtraBusiness.getInstance().isDevModel());

        OkHttpClient client = new OkHttpClient();
        // A dynamic proxy that answers true for isDevModel and null for every other method, which
        // is enough to tell which extra business is bound.
        IBbNetExtraBusiness extra = (IBbNetExtraBusiness) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{IBbNetExtraBusiness.class}, (p, m, a) -> m.getName().equals("isDevModel") ? true : null);
        // The second init replaces the defaults, so the same proxy singleton now answers from
        // TestModule.
        new NetModuleConfig.Builder(context, new TestModule(client, "/enc")).bindBbNetExtraBusiness(extra).build().executeInit();
        assertTrue(proxy.hasInit());
        assertSame(client, proxy.findSuitableOkHttpClient(2));
        assertFalse(proxy.encryption("http://a/plain"));
        assertEquals(INetModule.Identity_Game, proxy.provideIdentity());
        assertEquals("api.test", proxy.API_DOMAIN());
        assertTrue(BbNetExtraBusiness.getInstance().isDevModel());
    }

    @Test
    public void aesInterceptorGzipsThenEncryptsJsonForMarkedUrls() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new OkHttpAESRequestInterceptor(KEY)).build();
        // Installs the module the interceptor consults; in this test only the JSON request to /enc
        // ends up encrypted.
        TestModule.install(context, client, "/enc");
        String json = "{\"a\":1}";
        try (MockWebServer server = new MockWebServer()) {
            // Four responses are queued, but the failing call at the end must not reach the
            // server, which the count of 3 checks.
            for (int i = 0; i < 4; i++) server.enqueue(new MockResponse());
            post(client, server, "/enc", json, "application/json; charset=utf-8");
            post(client, server, "/enc", "a=1", "application/x-www-form-urlencoded");
            post(client, server, "/plain", json, "application/json; charset=utf-8");

            RecordedRequest encrypted = server.takeRequest();
            assertEquals("application/octet-stream", encrypted.getHeader("Content-Type"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
            // The interceptor gzips the body and then encrypts it with AES/ECB/PKCS5Padding, so
            // reading it back means decrypting first and then gunzipping.
            byte[] plain = cipher.doFinal(encrypted.getBody().readByteArray());
            assertEquals(json, new Buffer().readFrom(new GZIPInputStream(new ByteArrayInputStream(plain))).readUtf8());
            // A form body on /enc and JSON on another path pass through unchanged.
            assertEquals("a=1", server.takeRequest().getBody().readUtf8());
            assertEquals(json, server.takeRequest().getBody().readUtf8());

            // "short" is not a valid AES key length, so encryption throws and the call must fail
            // with IOException before any request is sent.
            OkHttpClient badKey = new OkHttpClient.Builder().addInterceptor(new OkHttpAESRequestInterceptor("short")).build();
            try {
                post(badKey, server, "/enc", json, "application/json; charset=utf-8");
                fail("encryption failure must fail the call");
            } catch (IOException expected) {
                assertEquals(3, server.getRequestCount());
            }
        }
    }

    private static void post(OkHttpClient client, MockWebServer server, String path, String body, String type) throws IOException {
        client.newCall(new Request.Builder().url(server.url(path))
                .post(RequestBody.create(MediaType.parse(type), body)).build()).execute().close();
    }

    @Test
    public void sslSocketFactoryEnablesTls11And12() throws Exception {
        // Wraps the JDK default factory. Layering it over a plain connected socket is enough to
        // read the enabled protocols, since no handshake starts until data flows.
        BbSSLSocketFactory factory = new BbSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        try (ServerSocket server = new ServerSocket(0);
             Socket plain = new Socket("127.0.0.1", server.getLocalPort());
             Socket socket = factory.createSocket(plain, "localhost", server.getLocalPort(), true)) {
            // This JDK disables TLSv1.1, so only TLSv1.2 of the pair stays; the default TLSv1.3 is gone.
            List<String> enabled = Arrays.asList(((SSLSocket) socket).getEnabledProtocols());
            assertTrue(enabled.contains("TLSv1.2"));
            // Every enabled protocol must be one of these two, which rules out TLSv1.3 and
            // anything older than TLSv1.1.
            assertTrue(Arrays.asList("TLSv1.1", "TLSv1.2").containsAll(enabled));
        }
    }

    @Test
    public void idsAreDistinctMd5Hex() {
        String impression = NetModuleUtils.createImpressionId("game");
        String search = NetModuleUtils.createSearchId("game");
        assertTrue(impression.matches("[0-9a-f]{32}"));
        assertTrue(search.matches("[0-9a-f]{32}"));
        assertNotEquals(impression, search);
        // Two calls with the same input still give different ids, so the id is not a hash of the
        // input alone.
        assertNotEquals(impression, NetModuleUtils.createImpressionId("game"));
    }

    @Test
    public void canRetryMoreRefusesServerErrorsCancelsAndPermissions() {
        // Each cause is wrapped as a network error; of these four, only the plain timeout leaves
        // retry allowed.
        assertFalse(error(new ServerErrorException("HTTP 500")).canRetryMore());
        assertFalse(error(new IOException("Canceled")).canRetryMore());
        assertFalse(error(new SecurityException("Permission denied (missing INTERNET permission?)")).canRetryMore());
        assertTrue(error(new IOException("timeout")).canRetryMore());
    }

    private static NetException error(Throwable cause) {
        return new NetException.Builder(NetException.TYPE_NETWORK_ERROR).setCause(cause).build();
    }

    @Test
    public void rawResponseRefusesBodiesOverTwoMegabytes() throws Exception {
        // The limit applies to the declared length: exactly 2 MiB (2097152 bytes) is accepted even
        // though the body is only "ok", and one byte more throws.
        assertEquals("ok", raw(2 * 1024 * 1024).getStringContent());
        try {
            raw(2 * 1024 * 1024 + 1).getStringContent();
            fail();
        } catch (ServerErrorException expected) {
        }
    }

    private static RawResponse raw(long declaredLength) {
        // The declared length is set apart from the two-byte buffer, so only that number can
        // trigger the size check.
        Response response = new Response.Builder().request(new Request.Builder().url("http://a/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/plain"), declaredLength, new Buffer().writeUtf8("ok"))).build();
        return new RawResponse.Builder().setOkResponse(response).build();
    }
}
