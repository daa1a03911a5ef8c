/*
 * Runs one HTTP request through OkHttp. client() takes the net module's client for mRequestType
 * and copies it only when a timeout is set. buildRequest() turns headers and params into an
 * okhttp3.Request, and executeSyncImpl() runs it with retries. executeAsyncImpl() runs that same
 * path on the client's dispatcher thread pool. It then sorts the outcome by status code into a
 * server, client or parse failure, or a converted success for the callback.
 */
package com.game.component.third.net.request;

import com.game.component.third.net.callback.AbsCallback;
import com.game.component.third.net.model.HttpMethod;
import com.game.component.third.net.model.HttpMethodDef;
import com.game.component.third.net.model.NetConstant;
import com.game.component.third.net.model.NetException;
import com.game.component.third.net.model.NetResponse;
import com.game.component.third.net.model.RawResponse;
import com.game.component.third.net.okhttp.BbNetModuleProxy;
import com.game.component.third.net.okhttp.ServerErrorException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import video.game.commom.lab.logger.DebugLog;

/**
 * Request sent through the OkHttpClient that the net module gives for the request type. GET and
 * HEAD carry the params in the query string; POST sends them as a body of mSubmitType.
 */
public class OkHttpRequest<T> extends Request<T, OkHttpRequest<T>> {
    private static final String TAG = "OkHttpRequest";

    public OkHttpRequest(String url, @HttpMethodDef String method) {
        super(url);
        this.method = method;
    }

    @Override
    public String getMethod() {
        return method;
    }

    /**
     * Tries once, then up to retryCount more times while the failure allows a retry.
     */
    @Override
    protected RawResponse executeSyncImpl() throws IOException {
        OkHttpClient client = client();
        // Built once and reused, while each attempt needs its own newCall because an OkHttp Call
        // can run only once. A malformed URL throws here, outside the retry loop.
        okhttp3.Request request = buildRequest();
        for (int attempt = 0; ; attempt++) {
            try {
                // execute() returns a response for any status, so only exceptions lead to a retry;
                // a 5xx never does.
                return new RawResponse.Builder().setOkResponse(client.newCall(request).execute()).build();
            } catch (IOException | SecurityException e) {
                NetException netException = new NetException.Builder(TYPE_NETWORK_ERROR).setCause(e).build();
                DebugLog.w(TAG, "attempt " + attempt + " failed: " + e);
                // attempt counts from 0, so retryCount 2 allows at most three calls. A failure
                // that canRetryMore rejects stops at once. A SecurityException is rethrown wrapped
                // in an IOException.
                if (attempt >= retryCount || !netException.canRetryMore()) {
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                }
            }
        }
    }

    @Override
    protected void executeAsyncImpl() {
        // Read once on the calling thread; with a null callback the request still runs but its
        // result is dropped.
        final AbsCallback<T> callback = getCallback();
        client().dispatcher().executorService().execute(() -> {
            RawResponse raw;
            try {
                raw = executeSyncImpl();
            } catch (Exception e) {
                fail(callback, new NetException.Builder(TYPE_NETWORK_ERROR).setCause(e).build());
                return;
            }
            int code = raw.code();
            // For example, 503 fails as a server error with status 503 and cause "HTTP 503", 404
            // fails as a client error, and 200 goes to the converter.
            if (code >= 500) {
                close(raw);
                fail(callback, new NetException.Builder(TYPE_SERVER_ERROR).setStatusCode(code)
                        .setCause(new ServerErrorException("HTTP " + code)).build());
            } else if (code >= 400) {
                close(raw);
                fail(callback, new NetException.Builder(TYPE_CLIENT_ERROR).setStatusCode(code).build());
            } else if (callback == null) {
                close(raw);
            } else {
                try {
                    T body = getConverter().convert(raw);
                    // On success the raw response is not closed here; it travels inside the
                    // NetResponse.
                    dispatchOkHttpOnSuccess(callback, new NetResponse.Builder<T>().setBody(body).setRawResponse(raw).build());
                } catch (Exception e) {
                    close(raw);
                    fail(callback, new NetException.Builder(TYPE_PARSE_ERROR).setStatusCode(code).setCause(e).build());
                }
            }
        });
    }

    private void fail(AbsCallback<T> callback, NetException e) {
        if (callback != null) {
            dispatchOkHttpOnFailure(callback, e);
        }
    }

    private static void close(RawResponse raw) {
        try {
            // A failing close is ignored so it cannot replace the failure being reported.
            raw.close();
        } catch (IOException ignored) {
        }
    }

    private OkHttpClient client() {
        OkHttpClient client = BbNetModuleProxy.getInstance().findSuitableOkHttpClient(mRequestType);
        // Zero or negative values mean unset. With only readTimeOut 5000, the copy gets a 5000 ms
        // read timeout and keeps the module client's other settings. newBuilder shares that
        // client's connection pool and dispatcher.
        if (readTimeOut <= 0 && writeTimeOut <= 0 && connectTimeout <= 0) {
            return client;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        if (readTimeOut > 0) {
            builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        if (writeTimeOut > 0) {
            builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        }
        if (connectTimeout > 0) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }

    private okhttp3.Request buildRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> header : mHeader.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (HttpMethod.POST.equals(method)) {
            builder.url(mUrl).post(body());
        } else {
            // Methods other than POST append each param as an encoded query parameter and send no
            // body.
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (Map.Entry<String, String> param : convertVolleyRequestParams().entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(url.build()).method(method, null);
        }
        return builder.tag(mTag).build();
    }

    private RequestBody body() {
        // The form submit type sends the params url-encoded, like a=1&b=2. Any other type sends
        // mParams as one JSON object, with mSubmitType as its content type.
        if (NetConstant.MIME_TYPE_FORM.equals(mSubmitType)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : convertVolleyRequestParams().entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return form.build();
        }
        return RequestBody.create(MediaType.parse(mSubmitType), new JSONObject(mParams).toString());
    }
}
