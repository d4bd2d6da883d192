/* Stand-in for the Guopan SDK (com.flamingo.sdk.access), a sign-in and billing service that can't be had here. */
package com.flamingo.sdk.access;

import android.content.Context;

import java.util.UUID;

/** The SDK's API object; billing always answers unpaid here. */
public class GPApi {
    public static final int PAY_UNPAID = 1;

    private boolean mInited = false;
    private boolean mLogOpen = false;
    private int mLastUin = 10000;
    private String mToken;
    private String mUin;

    /** Answers 0, or 2 (params error) when the app id or key is empty. */
    public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv observer) {
        GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) ? 2 : 0;
        mInited |= result.mInitErrCode == 0;
        observer.onInitFinish(result);
    }

    public void setLogOpen(boolean open) {
        mLogOpen = open;
    }

    /** Answers 1 before a successful init, else 0 with a fresh token and user id. */
    public void login(Context context, IGPUserObsv observer) {
        GPUserResult result = new GPUserResult();
        result.mErrCode = mInited ? 0 : 1;
        if (mInited) {
            mToken = UUID.randomUUID().toString();
            mUin = String.valueOf(++mLastUin);
        }
        observer.onFinish(result);
    }

    public String getLoginToken() {
        return mToken;
    }

    public String getLoginUin() {
        return mUin;
    }

    public void buy(GPSDKGamePayment payment, IGPPayObsv observer) {
        GPPayResult result = new GPPayResult();
        result.mErrCode = PAY_UNPAID;
        observer.onPayFinish(result);
    }
}
