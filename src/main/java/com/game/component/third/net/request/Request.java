/*
 * Builds an HTTP request through chained setters: this base gathers URL, headers, parameters,
 * timeouts, retry count, tag and a request type, while subclasses supply the method and perform
 * the actual synchronous or asynchronous transfer. Both execute() and enqueue() accept only an
 * http or https URL before calling the subclass hook. execute(Converter) turns the raw response
 * into T; enqueue() stores the callback, which doubles as the converter, before starting the async
 * work. Results reach the callback through the two dispatch methods, which either post to a
 * main-looper handler or call directly, depending on callBackInUiThread().
 */
package com.game.component.third.net.request;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.game.component.third.net.callback.AbsCallback;
import com.game.component.third.net.convert.Converter;
import com.game.component.third.net.model.HttpConstants;
import com.game.component.third.net.model.NetConstant;
import com.game.component.third.net.model.NetException;
import com.game.component.third.net.model.NetResponse;
import com.game.component.third.net.model.RawResponse;
import com.game.component.third.net.utils.HttpUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import video.game.commom.lab.logger.DebugLog;

/**
 * T is the converted result type and R the concrete subclass; every setter casts this to R so a
 * chain keeps the subclass type.
 */
public abstract class Request<T, R extends Request> implements HttpConstants {

    /**
     * Values may be strings, boxed numbers, booleans or JSON values; they become strings only in
     * convertVolleyRequestParams.
     */
    protected final Map<String, Object> mParams;
    protected final Map<String, String> mHeader;
    protected String mTag;
    protected String mUrl;
    /**
     * Set only by enqueue, so it is null for synchronous use.
     */
    private AbsCallback<T> absCallback;
    protected long readTimeOut;
    protected long writeTimeOut;
    protected long connectTimeout;
    protected int retryCount;
    protected String method;

    protected String requestImpressionId;
    /**
     * Compared in callBackInUiThread; any value outside the listed async types leads to
     * main-thread delivery unless overridden.
     */
    protected int mRequestType;
    /**
     * Written by both execute(Converter) and enqueue, so whichever ran last decides which
     * converter getConverter() returns.
     */
    private Converter<T> converter;
    private InnerUIDispatchHandler mInnerUIDispatchHandler;

    /**
     * 1 forces callbacks on the main thread, -1 forces them off it, 0 decides by request type
     */
    protected int mCallBackInMainThread = 0;
    /**
     * content_type of the submit type, json by default
     */
    protected String mSubmitType = NetConstant.MIME_TYPE_JSON;
    /**
     * whether {@link #submitType(String)} has been called
     */
    protected boolean mUserAlreadyForceSubmitType = false;

    public Request(String url) {
        mUrl = url;
        mParams = new HashMap<>();
        mHeader = new HashMap<>();
    }

    public R requestType(int type) {
        mRequestType = type;
        return (R) this;
    }

    /**
     * default is json, see field's definition
     *
     * @param submitType content_type of the submit type
     */
    public R submitType(String submitType) {
        mSubmitType = submitType;
        mUserAlreadyForceSubmitType = true;
        return (R) this;
    }

    /**
     * if force to callback in main thread
     * <p>
     * default is auto deal
     *
     * @param isCallBackInMainThread is or not
     */
    public R callBackInMainThread(boolean isCallBackInMainThread) {
        mCallBackInMainThread = isCallBackInMainThread ? 1 : -1;
        return (R) this;
    }

    /**
     * a null value is stored as an empty string
     */
    public R addHeader(@NonNull String name, @Nullable String value) {
        // An empty or null name is dropped without notice; a repeated name replaces the earlier
        // value.
        if (!TextUtils.isEmpty(name)) {
            mHeader.put(name, value == null ? "" : value);
        }
        return (R) this;
    }

    public R addHeader(Map<String, String> headerMaps) {
        if (headerMaps == null || headerMaps.isEmpty()) {
            return (R) this;
        }
        for (Map.Entry<String, String> entry : headerMaps.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key)) {
                mHeader.put(key, (value == null) ? "" : value);
            }
        }
        return (R) this;
    }

    public R addParams(@NonNull String key, @Nullable String value) {
        if (!TextUtils.isEmpty(key)) {
            // Unlike headers, a null value is stored as null, which convertVolleyRequestParams
            // later renders as the text "null".
            mParams.put(key, value);
        }
        return (R) this;
    }

    public R addParams(@NonNull String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, value);
        }
        return (R) this;
    }

    public R addParams(@NonNull String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, value);
        }
        return (R) this;
    }

    public R addParams(@NonNull String key, float value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, value);
        }
        return (R) this;
    }

    public R addParams(@NonNull String key, double value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, value);
        }
        return (R) this;
    }

    public R addParams(@NonNull String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, value);
        }
        return (R) this;
    }

    public R addParams(@NonNull String key, JSONArray arr) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, arr);
        }
        return (R) this;
    }

    public R addParams(@NonNull String key, JSONObject json) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, json);
        }
        return (R) this;
    }

    public R addParams(@NonNull Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            // Bulk insertion skips the empty-key check applied by the single-entry overloads, and
            // later keys overwrite existing ones.
            mParams.putAll(params);
        }
        return (R) this;
    }

    public R addObjectParams(@NonNull Map<String, Object> params) {
        if (params != null && !params.isEmpty()) {
            mParams.putAll(params);
        }
        return (R) this;
    }

    public R removeParam(String key) {
        // Removing a key that is absent leaves the map unchanged.
        mParams.remove(key);
        return (R) this;
    }

    public R removeAllParams() {
        mParams.clear();
        return (R) this;
    }

    public R tag(String tag) {
        mTag = tag;
        return (R) this;
    }

    public R readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return (R) this;
    }

    public R writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return (R) this;
    }

    public R connTimeOut(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return (R) this;
    }

    /**
     * 设置请求失败的重连次数
     */
    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    /***
     * http request Global Flags
     * @param requestUniqueId sign
     */
    public R requestUniqueId(String requestUniqueId) {
        this.requestImpressionId = requestUniqueId;
        return (R) this;
    }

    public abstract String getMethod();

    protected AbsCallback<T> getCallback() {
        return absCallback;
    }

    protected Converter<T> getConverter() {
        return converter;
    }

    //同步请求
    public T execute(Converter<T> convert) throws IOException {
        // Fails before any network work if no converter is given.
        HttpUtils.checkNotNull(convert, "converter can't be null");
        converter = convert;
        RawResponse rawResponse = execute();
        try {
            // Any conversion error is rethrown as IOException, so callers handle a single checked
            // exception type; a null raw response from an invalid URL also reaches the converter
            // here.
            return converter.convert(rawResponse);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public RawResponse execute() throws IOException {
        if (!URLUtil.isHttpsUrl(mUrl) && !URLUtil.isHttpUrl(mUrl)) {
            if (DebugLog.isDebug()) {
                throw new IllegalArgumentException("NetGo:params invalid");
            }
            return null;
        }
        return executeSyncImpl();
    }

    protected abstract RawResponse executeSyncImpl() throws IOException;

    //异步请求
    public void enqueue(@Nullable AbsCallback<T> callback) {
        absCallback = callback;
        // The callback is itself used as the converter, so a null callback leaves both fields
        // null.
        converter = callback;
        if (!URLUtil.isHttpsUrl(mUrl) && !URLUtil.isHttpUrl(mUrl)) {
            if (DebugLog.isDebug()) {
                throw new IllegalArgumentException("NetGo:params invalid");
            } else {
                if (callback != null) {
                    // This failure is delivered immediately on the calling thread rather than
                    // through the dispatch methods, and is skipped entirely when no callback was
                    // given.
                    callback.onFailure(new NetException.Builder(TYPE_CLIENT_ERROR).setMessage("NetGo:params invalid").build());
                }
            }
        } else {
            executeAsyncImpl();
        }
    }

    protected abstract void executeAsyncImpl();

    Map<String, String> convertVolleyRequestParams() {
        HashMap<String, String> map = new HashMap<>();
        if (mParams != null && !mParams.isEmpty()) {
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                // String concatenation converts every value: 3 becomes "3", true becomes "true", a
                // JSONObject its JSON text, and null becomes "null".
                map.put(entry.getKey(), entry.getValue() + "");
            }
        }
        return map;
    }

    /**
     * whether callbacks are delivered on the main thread
     */
    boolean callBackInUiThread() {
        // An explicit choice from callBackInMainThread always wins over the request type.
        if (mCallBackInMainThread == 1) {
            return true;
        } else if (mCallBackInMainThread == -1) {
            return false;
        }
        // These async request types deliver on whatever thread finished the request, avoiding a
        // hop to the main thread.
        if (mRequestType == NetConstant.RequestType_asyncSpecial || mRequestType == NetConstant.RequestType_async
                || mRequestType == NetConstant.RequestType_asyncStatistic || mRequestType == NetConstant.RequestType_adAsyncStatistic
                || mRequestType == NetConstant.RequestType_BbRedPacket_async) {
            return false;
        }

        return true;
    }

    /**
     * Call back, on the main thread when required
     *
     * @param mCallback
     * @param response
     */
    void dispatchOkHttpOnSuccess(@NonNull final AbsCallback<T> mCallback, @NonNull final NetResponse<T> response) {

        // When main-thread delivery applies, the callback runs later from the main looper's queue,
        // so it never executes before this method returns.
        if (callBackInUiThread()) {
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(response);
                }
            });
        } else {
            mCallback.onSuccess(response);
        }
    }

    /**
     * Call back, on the main thread when required
     *
     * @param mCallback
     * @param netError
     */
    void dispatchOkHttpOnFailure(@NonNull final AbsCallback<T> mCallback, @NonNull final NetException netError) {
        // Uses the same thread rule as the success path, so success and failure for one request
        // arrive on the same kind of thread.
        if (callBackInUiThread()) {
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onFailure(netError);
                }
            });
        } else {
            mCallback.onFailure(netError);
        }
    }

    /**
     * Created lazily on first main-thread dispatch and then reused for the rest of this request;
     * creation is not synchronized.
     */
    private Handler getUiHandler() {
        if (null == mInnerUIDispatchHandler)
            mInnerUIDispatchHandler = new InnerUIDispatchHandler(this);
        return mInnerUIDispatchHandler;
    }

    private static class InnerUIDispatchHandler extends Handler {

        WeakReference<Request> ref;

        InnerUIDispatchHandler(Request request) {
            // Binding to the main looper makes posted runnables run on the UI thread no matter
            // which thread created the handler.
            super(Looper.getMainLooper());
            ref = new WeakReference<>(request);
        }
    }
}
