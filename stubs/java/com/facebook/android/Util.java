package com.facebook.android;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the Facebook SDK (a sign-in service): URL encoding of parameters.
 */
public final class Util {

    /** The bundle as URL-encoded key=value pairs joined by &. */
    public static String encodeUrl(Bundle parameters) {
        StringBuilder encoded = new StringBuilder();
        try {
            for (String key : parameters.keySet()) {
                if (encoded.length() > 0) encoded.append('&');
                encoded.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return encoded.toString();
    }
}
