/*
 * Checks a login through PluginHelper.post, so the listener hears back on that post's worker
 * thread, and an absent LoginCheckUrl ends in onError.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class UserWrapper {
    /**
     * Sends the login info to the login-check server that the settings name.
     */
    public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        PluginHelper.post(PluginHelper.getParamsInfo().get("LoginCheckUrl"), info, listener);
    }
}
