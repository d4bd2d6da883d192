/*
 * Tests that ImeiManager takes the device id reported by Robolectric's TelephonyManager shadow,
 * and a fixed label when that id is empty.
 */
package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeiManagerTest {
    @Test
    public void imeiIsTheDeviceIdOrTheFallbackLabel() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(tm).setDeviceId("860123456789012");
        ImeiManager.initImei(context);
        assertEquals("860123456789012", ImeiManager.getImei());

        // Calling initImei again must pick up the new id, so the value cannot be kept from the
        // first call.
        shadowOf(tm).setDeviceId("");
        ImeiManager.initImei(context);
        assertEquals("Imei-GPApplication", ImeiManager.getImei());
    }
}
