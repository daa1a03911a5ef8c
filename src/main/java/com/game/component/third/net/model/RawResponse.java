/*
 * Wraps an OkHttp Response so callers can read its status, headers and a size-capped string body.
 * A missing response is treated as a -1 code, null headers and null content. Instances are built
 * through the nested Builder, and closing one closes the underlying response.
 */
package com.game.component.third.net.model;

import android.support.annotation.Nullable;

import com.game.component.third.net.okhttp.ServerErrorException;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

@SuppressWarnings("unused")
public class RawResponse implements Closeable {

    private final Response okResponse;

    public RawResponse(Builder builder) {
        this.okResponse = builder.okResponse;
    }

    public boolean isSuccessful() {
        // False both for a status outside 200–299 and when no response was set.
        return okResponse != null && okResponse.isSuccessful();
    }

    public int code() {
        return okResponse == null ? -1 : okResponse.code();
    }

    public Headers headers() {
        return okResponse == null ? null : okResponse.headers();
    }

    @Nullable
    public String getStringContent() throws Exception {
        if (okResponse == null || okResponse.body() == null) {
            return null;
        }
        // contentLength() is -1 when the length is unknown, which passes the cap below, so only
        // declared sizes are checked.
        final long length = okResponse.body().contentLength();
        // 2 * 1024 * 1024 = 2,097,152 bytes; a declared length of 3,000,000 throws
        // ServerErrorException before any body bytes are read.
        final long MAX = 2 * 1024 * 1024;
        if (length > MAX) {
            throw new ServerErrorException("<too big data : " + length + ">");
        }
        // Reads the whole body into one string; OkHttp allows this only once per response.
        return okResponse.body().string();
    }

    @Override
    public void close() throws IOException {
        if (okResponse != null) {
            okResponse.close();
        }
    }

    public static class Builder {

        private Response okResponse;

        public Builder() {
        }

        public Builder setOkResponse(Response okResponse) {
            this.okResponse = okResponse;
            return this;
        }

        public RawResponse build() {
            return new RawResponse(this);
        }
    }
}
