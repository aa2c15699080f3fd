/*
 * Holds the banner keywords in one static field shared by the whole process, set through
 * setKeywords.
 */
package com.calvinor.android.kit.ad;

/**
 * Targeting settings for the ad banners.
 */
public final class AdWhirlTargeting {

    public static String keywords;

    public static void setKeywords(String keywords) {
        AdWhirlTargeting.keywords = keywords;
    }
}
