// Stand-in for the repackaged Apache HTTP client the app was built with (com.calvinor.android.httpclient),
// which is not available: the parameters are Apache httpcore's.
package com.calvinor.android.httpclient.params;

import com.calvinor.android.httpclient.HttpHost;

import org.apache.http.params.HttpParams;

/**
 * Client parameters. A repackaged HttpHost (the proxy) is stored as Apache's HttpHost, which the
 * Apache client reads.
 */
public class BasicHttpParams extends org.apache.http.params.BasicHttpParams {

    @Override
    public HttpParams setParameter(String name, Object value) {
        if (value instanceof HttpHost) {
            value = ((HttpHost) value).toApacheHost();
        }
        return super.setParameter(name, value);
    }
}
