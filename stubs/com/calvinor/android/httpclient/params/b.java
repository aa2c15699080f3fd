// Stand-in for the repackaged Apache HTTP client the app was built with (com.calvinor.android.httpclient),
// which is not available: these helpers set Apache httpcore's parameters.
package com.calvinor.android.httpclient.params;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Parameter helpers.
 */
public final class b {

    /** Sets the connection and read timeouts. */
    public static void a(HttpParams params, int timeoutMs) {
        HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
        HttpConnectionParams.setSoTimeout(params, timeoutMs);
    }

    /** Sets UTF-8 as the content charset. */
    public static void b(HttpParams params) {
        HttpProtocolParams.setContentCharset(params, "UTF-8");
    }
}
