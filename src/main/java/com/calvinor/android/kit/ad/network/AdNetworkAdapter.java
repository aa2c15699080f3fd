/*
 * Base for the adapters that AdWhirlLayout starts one at a time; each holds its spec and only a
 * weak reference to the layout, so an adapter does not keep the layout alive.
 */
package com.calvinor.android.kit.ad.network;

import com.calvinor.android.kit.ad.AdWhirlLayout;
import com.calvinor.android.kit.ad.model.AdSpec;

import java.lang.ref.WeakReference;

/**
 * Base of the adapters that show one ad network's banner in an AdWhirlLayout.
 */
public abstract class AdNetworkAdapter {

    public final WeakReference<AdWhirlLayout> layoutReference;

    public AdSpec adSpec;

    public boolean adReceived;

    public AdNetworkAdapter(AdWhirlLayout adWhirlLayout, AdSpec adSpec) {
        this.layoutReference = new WeakReference<AdWhirlLayout>(adWhirlLayout);
        this.adSpec = adSpec;
    }

    public abstract void start();

    public void stopLoading() {
    }

    /**
     * Stops loading before clearing the reference, so a subclass's stopLoading can still reach the
     * layout; after this, layoutReference.get() returns null.
     */
    public void destroy() {
        stopLoading();
        layoutReference.clear();
    }

    public void pause() {
    }

    public void resume() {
    }
}
