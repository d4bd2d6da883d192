package com;

import android.telephony.TelephonyManager;

public final class Stack {
    public static String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }
}
