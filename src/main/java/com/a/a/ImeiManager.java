/*
 * Holds one device identifier, read from the telephony service by initImei and returned by
 * getImei; it is an empty string until initImei runs.
 */
package com.a.a;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class ImeiManager {
    private static String imei = "";

    public static final void initImei(Context context) {
        imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (imei == null || imei.length() == 0) {
            // A null or empty device id is replaced by this fixed text, so getImei never returns
            // null after init.
            imei = "Imei-GPApplication";
        }
        Log.d("ImeiManager", "imei is " + imei);
    }

    public static String getImei() {
        return imei;
    }

}
