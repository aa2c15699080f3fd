// Stand-in for the repackaged Apache HTTP client the app was built with (com.calvinor.android.httpclient),
// which is not available: the interface is Apache httpclient 4.5's.
package com.calvinor.android.httpclient.client;

/**
 * The repackaged client interface.
 */
public interface HttpClient extends org.apache.http.client.HttpClient {
}
