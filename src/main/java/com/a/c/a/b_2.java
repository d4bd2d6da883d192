package com.a.c.a;

import android.util.Log;

public final class b_2 {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
