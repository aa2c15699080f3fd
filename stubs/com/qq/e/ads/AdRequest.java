// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.AdRequest, an ad service that is not rebuilt.
package com.qq.e.ads;

/**
 * A banner request.
 */
public class AdRequest {

    int refresh;

    public void setRefresh(int seconds) {
        this.refresh = seconds;
    }
}
