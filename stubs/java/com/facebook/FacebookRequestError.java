package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service): why a Graph request failed.
 */
public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
