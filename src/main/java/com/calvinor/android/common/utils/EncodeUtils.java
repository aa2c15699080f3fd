/*
 * Thin wrappers over android.util.Base64 with NO_WRAP, so encoded text has no newlines and decode
 * expects the same form.
 */
package com.calvinor.android.common.utils;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public final class EncodeUtils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
