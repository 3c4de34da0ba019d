package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service): a failed login or dialog.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
