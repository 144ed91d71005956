// Stand-in for AdMob's AdSize (Google Mobile Ads is not served here).
package com.google.android.gms.ads;

public class AdSize {
    /** Full width, height chosen by the device (-1 and -2 as in the real SDK). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
