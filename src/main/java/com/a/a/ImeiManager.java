package com.a.a;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.Stack;

public final class ImeiManager {
    private static String imei = "";

    public static final void initImei(Context context) {
        imei = Stack.getDeviceId((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        // Falls back to a fixed label when the device id is null or empty, so getImei is never
        // empty after initImei.
        if (imei == null || imei.length() == 0) {
            imei = "Imei-GPApplication";
        }
        com.a.c.a.b_2.b("ImeiManager", "imei is " + imei);
    }

    public static String getImei() {
        return imei;
    }

}
