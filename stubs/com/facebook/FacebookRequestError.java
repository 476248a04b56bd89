// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed (HTTP status, Graph error code and message).
package com.facebook;

public final class FacebookRequestError {
    private final int requestStatusCode;
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int requestStatusCode, int errorCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
