/*
 * OkHttp interceptor that rewrites a request only when BbNetModuleProxy.encryption approves the
 * URL and the body's content type exactly equals the JSON MIME string. It then gzips the body
 * text, AES-encrypts it with the constructor's key and sends it as an octet-stream POST. Every
 * other request proceeds unchanged, including those with empty or unreadable bodies.
 */
package com.game.component.third.net.okhttp;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.game.component.third.net.model.NetConstant;
import com.game.component.third.net.rsautils.AESUtils;
import com.game.component.third.net.utils.GZipUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import video.game.commom.lab.io.IoUtil;
import video.game.commom.lab.logger.DebugLog;

/**
 * encrypt request content
 */
public class OkHttpAESRequestInterceptor implements Interceptor {

    String secretKey;

    public OkHttpAESRequestInterceptor(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {

        Request request = chain.request();
        String requestUrl = request.url().toString();
        if (BbNetModuleProxy.getInstance().encryption(requestUrl)) {
            RequestBody body = request.body();
            // A missing body or content type gives "", which fails the JSON match and lets the
            // request through untouched.
            String contentType = body != null && body.contentType() != null ? body.contentType().toString() : "";
            DebugLog.e("OkHttpAESRequestInterceptor", "intercept : " + contentType);
            if (TextUtils.equals(contentType, NetConstant.MIME_TYPE_JSON)) {
                // bodyToString returns "" on any write failure, so such a body is forwarded
                // unencrypted rather than failing the call.
                String requestContent = bodyToString(body);
                if (!TextUtils.isEmpty(requestContent)) {
                    try {
                        DebugLog.e("OkHttpAESRequestInterceptor", "requestContent : " + requestContent);
                        byte[] compressContent = GZipUtil.compress(requestContent);
                        byte[] encryptedRequest = AESUtils.encrypt(compressContent, secretKey);
                        RequestBody aesBody = RequestBody.create(MediaType.parse(NetConstant.MIME_TYPE_STREAM), encryptedRequest);
                        // post() also sets the method to POST, whatever the original method was.
                        Request newRequest = request.newBuilder().post(aesBody).build();
                        return chain.proceed(newRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // chain.proceed is inside this try, so downstream IOExceptions pass
                        // through as they are and other exceptions are wrapped, matching
                        // intercept's IOException signature.
                        throw e instanceof IOException ? (IOException) e : new IOException(e);
                    }
                }
            }
        }
        return chain.proceed(request);
    }

    private static String bodyToString(final RequestBody request) {
        final Buffer buffer = new Buffer();
        try {
            if (request == null) {
                return "";
            }
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closes the okio buffer on every path, including the early return for a null body.
            IoUtil.closeQuietly(buffer);
        }
    }
}
