/*
 * Holds one custom ad as CustomAdManager parses it from the server's JSON.
 */
package com.calvinor.android.kit.ad.model;

/**
 * A custom ad: type 1 is an image ad, type 2 a text ad.
 */
public class AdConfig {

    public int type;

    public String imageUrl;

    public String clickUrl;

    public String text;
}
