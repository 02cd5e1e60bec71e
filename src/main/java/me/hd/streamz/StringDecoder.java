/*
 * Callers always Base64-decode what decode returns, so a null value comes straight back to them
 * instead of being caught here.
 */
package me.hd.streamz;

/**
 * The layer that hides the app's strings. No decoder is kept here: decode and decodeBaseUrl hand
 * their argument back, so the values in use are plain Base64 that callers decode themselves.
 */
public class StringDecoder {
    // Base64 of the request header that carries the app signature.
    static final String keyName = "WC1BcHAtU2lnbmF0dXJl";

    static String decode(String value) {
        return value;
    }

    static String decodeBaseUrl(String value) {
        return value;
    }
}
