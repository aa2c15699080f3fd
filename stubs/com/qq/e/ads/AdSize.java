// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.AdSize, an ad service that is not rebuilt.
package com.qq.e.ads;

/**
 * A banner size in dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
