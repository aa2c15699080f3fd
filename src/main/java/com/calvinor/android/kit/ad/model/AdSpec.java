/*
 * Holds one ad network entry as AdWhirlLayout.fetchSpecs parses it; the layout picks the adapter
 * by type.
 */
package com.calvinor.android.kit.ad.model;

/**
 * One ad network entry of the ad server's list.
 */
public class AdSpec {

    public String id;

    public String key;

    public String key2;

    public String trackingKey;

    /**
     * The network type, see AdUtils.getNetworkName.
     */
    public int type;

    public boolean rotationDisabled;
}
