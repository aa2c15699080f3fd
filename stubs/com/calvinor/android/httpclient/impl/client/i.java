// Stand-in for the repackaged Apache HTTP client the app was built with (com.calvinor.android.httpclient),
// which is not available: the client is Apache httpclient 4.5's DefaultHttpClient.
package com.calvinor.android.httpclient.impl.client;

import com.calvinor.android.httpclient.client.HttpClient;
import com.calvinor.android.httpclient.params.BasicHttpParams;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The repackaged default client.
 */
public class i extends DefaultHttpClient implements HttpClient {

    public i(BasicHttpParams params) {
        super(params);
    }
}
