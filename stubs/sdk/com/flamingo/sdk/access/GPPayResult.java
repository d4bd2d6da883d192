/* Stand-in for the Guopan SDK (com.flamingo.sdk.access), a sign-in and billing service that can't be had here. */
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;
}
