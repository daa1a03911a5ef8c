/*
 * Immutable pair of a decoded body of type T and the RawResponse it came from, assembled by the
 * nested Builder. code() forwards the raw response's HTTP status, and close() closes the raw
 * response.
 */
package com.game.component.third.net.model;

import java.io.Closeable;
import java.io.IOException;

public class NetResponse<T> implements Closeable {

    private final T body;

    private final RawResponse rawResponse;


    @Override
    public String toString() {
        return "NetResponse{" +
                "body=" + body +
                ", rawResponse=" + rawResponse +
                '}';
    }

    private NetResponse(Builder<T> builder) {
        this.body = builder.body;
        this.rawResponse = builder.rawResponse;
    }

    public T getBody() {
        return body;
    }

    public int code() {
        // -1 means no raw response was attached; it is not an HTTP status.
        return rawResponse == null ? -1 : rawResponse.code();
    }

    @Override
    public void close() throws IOException {
        // If only a body was set, closing does nothing here and cannot throw.
        if (rawResponse != null) {
            rawResponse.close();
        }
    }

    public static class Builder<T> {

        private T body;

        private RawResponse rawResponse;

        public Builder() {
        }

        public Builder<T> setBody(T body) {
            this.body = body;
            return this;
        }

        public Builder<T> setRawResponse(RawResponse rawResponse) {
            this.rawResponse = rawResponse;
            return this;
        }

        public NetResponse<T> build() {
            return new NetResponse<>(this);
        }
    }
}
