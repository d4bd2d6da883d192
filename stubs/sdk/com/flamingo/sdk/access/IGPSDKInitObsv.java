/* Stand-in for the Guopan SDK (com.flamingo.sdk.access), a sign-in and billing service that can't be had here. */
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {
    void onInitFinish(GPSDKInitResult r);
}
