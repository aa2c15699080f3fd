// Stand-in for the repackaged Apache HTTP client the app was built with (com.calvinor.android.httpclient),
// which is not available: this class hands on to org.apache.http.HttpHost (httpclient 4.5).
package com.calvinor.android.httpclient;

/**
 * A proxy host. Apache's HttpHost is final, so this one converts to it where a client needs it.
 */
public final class HttpHost {

    private final String host;
    private final int port;

    public HttpHost(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public org.apache.http.HttpHost toApacheHost() {
        return new org.apache.http.HttpHost(host, port);
    }

    public String d() {
        return toApacheHost().toURI();
    }
}
