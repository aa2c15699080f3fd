// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.AdListener, an ad service that is not rebuilt.
package com.qq.e.ads;

/**
 * Banner callbacks.
 */
public interface AdListener {

    void onAdReceiv();

    void onAdExposure();

    void onAdClicked();

    void onBannerClosed();

    void onNoAd();
}
