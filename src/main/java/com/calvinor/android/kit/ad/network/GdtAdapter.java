/*
 * Wraps the external SDK's banner AdView for the layout. start() creates the view from key and
 * key2, attaches a listener and fetches an ad. The awaitingFirstResult flag lets only the first
 * callback matter: a first success shows the view, schedules rotation and reports an impression,
 * and a first failure rolls over. stopLoading() and destroy() detach the listener so later
 * callbacks reach nothing.
 */
package com.calvinor.android.kit.ad.network;

import android.app.Activity;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.calvinor.android.kit.ad.AdWhirlLayout;
import com.calvinor.android.kit.ad.model.AdSpec;

public final class GdtAdapter extends AdNetworkAdapter {

    AdView adView;
    
    /**
     * True until the first success or failure callback arrives while the layout is alive.
     */
    boolean awaitingFirstResult = true;

    public GdtAdapter(AdWhirlLayout adWhirlLayout, AdSpec adSpec) {
        super(adWhirlLayout, adSpec);
    }

    @Override
    public final void start() {
        AdWhirlLayout adWhirlLayout = this.layoutReference.get();
        if (adWhirlLayout == null) {
            return;
        }
        Activity activity = adWhirlLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        AdView adView = new AdView(activity, AdSize.BANNER,
                this.adSpec.key, this.adSpec.key2);
        this.adView = adView;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdReceiv() {
                adReceived = true;
                AdWhirlLayout adWhirlLayout = layoutReference.get();
                if (adWhirlLayout != null) {
                    // The layout is told whether this is the first result; the view is only shown
                    // when it accepts and the flag is still set.
                    if (adWhirlLayout.acceptAd(GdtAdapter.this,awaitingFirstResult)) {
                        if (awaitingFirstResult && GdtAdapter.this.adView != null) {
                            adWhirlLayout.handler
                                    .post(new AdWhirlLayout.ShowViewRunnable(adWhirlLayout, GdtAdapter.this.adView));
                            adWhirlLayout.scheduleRotation();
                            adWhirlLayout.reportImpression(adSpec.trackingKey);
                        }
                    }
                    // Cleared whenever the layout exists, even if the ad was rejected, so later
                    // refreshes never show or report again.
                    awaitingFirstResult = false;
                }
            }

            @Override
            public void onAdExposure() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onBannerClosed() {
            }

            @Override
            public void onNoAd() {
                if (GdtAdapter.this.adView != null) {
                    // Detaching the listener stops further callbacks after a no-ad answer.
                    GdtAdapter.this.adView.setAdListener(null);
                }
                
                AdWhirlLayout adWhirlLayout = layoutReference.get();
                if (adWhirlLayout != null) {
                    if (awaitingFirstResult) {
                        // Only the first failure moves the layout on; failures after a success are
                        // ignored.
                        adWhirlLayout.rolloverThreaded();
                    }
                    awaitingFirstResult = false;
                }
            }
        });
        AdRequest request = new AdRequest();
        request.setRefresh(0);
        adView.fetchAd(request);
    }
    
    @Override
    public final void destroy() {
        super.destroy();
        if (this.adView != null) {
            // Exceptions during SDK teardown are discarded so destroy() always completes.
            try {
                this.adView.setAdListener(null);
                this.adView.destroy();
            } catch (Exception e) {
            }
        }
    }
    
    @Override
    public final void stopLoading() {
        if (this.adView != null) {
            this.adView.setAdListener(null);
        }
    }
}
