// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads;

/**
 * An ad error.
 */
public class c {

    public static final c e = new c(1, "No ad loaded");

    private final int code;
    private final String message;

    public c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
