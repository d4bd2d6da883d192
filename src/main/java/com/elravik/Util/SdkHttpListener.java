/*
 * Gets a form post's outcome: the response body, or an error.
 */
package com.elravik.Util;

public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}
