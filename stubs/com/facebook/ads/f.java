// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads;

/**
 * An ad size in dp; a width of 0 or less fills the parent. b is the interstitial's.
 */
public class f {

    public static final f b = new f(0, 0);

    private final int width;
    private final int height;

    public f(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
