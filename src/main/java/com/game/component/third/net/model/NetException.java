/*
 * Unchecked network failure that carries a numeric error code and an optional HTTP status. Every
 * constructor is private, so instances come only from the nested Builder. Builder picks a
 * constructor based on which of message and cause were set, then copies the status code onto the
 * new exception. canRetryMore lets callers decide whether another attempt is allowed. It refuses a
 * ServerErrorException cause and any case HttpUtils flags as a user-cancel or permission
 * exception.
 */
package com.game.component.third.net.model;

import com.game.component.third.net.okhttp.ServerErrorException;
import com.game.component.third.net.utils.HttpUtils;

public class NetException extends RuntimeException implements HttpConstants {


    private static final long serialVersionUID = -8963317737530560456L;
    /**
     * Stays 0 unless the builder set it, because build() assigns it after construction.
     */
    private int statusCode;
    private int errorCode;

    private NetException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    private NetException(String detailMessage, Throwable throwable, int errorCode) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }

    private NetException(Throwable throwable, int errorCode) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean canRetryMore() {
        // A ServerErrorException cause blocks retry, for example the oversized-body error from
        // RawResponse.getStringContent.
        if (getCause() instanceof ServerErrorException) {
            return false;
        }
        if (HttpUtils.isUserCancelException(this)) {
            return false;
        }

        if (HttpUtils.isPermissionException(this)) {
            return false;
        }
        return true;
    }

    public static class Builder {

        final int errorCode;

        int statusCode;

        String message;

        Throwable cause;

        public Builder(int errorCode) {
            this.errorCode = errorCode;
        }

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public NetException build() {
            NetException exception;
            // Example: setCause(e) without a message uses the cause-only constructor, so
            // getMessage() returns e.toString(). If neither is set with TYPE_NETWORK_ERROR, the
            // message is "Http request failed with error code: -1001".
            if (cause != null && message != null) {
                exception = new NetException(message, cause, errorCode);
            } else if (cause != null) {
                exception = new NetException(cause, errorCode);
            } else if (message != null) {
                exception = new NetException(message, errorCode);
            } else {
                exception = new NetException("Http request failed with error code: " + errorCode, errorCode);
            }
            // The private field is reachable here because Builder is nested inside NetException.
            exception.statusCode = statusCode;
            return exception;
        }

    }
}
