/*
 * Holds the app's single pay-result listener and builds and sends pay orders. A caller first turns
 * product info and a user id into an order with getOrderInfo, then hands it to getPayOrderId. That
 * listener hears back on a worker thread, while pay results go out through onPayResult.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class IAPWrapper {
    /**
     * All four must be present and non-empty; any other product key except EXT is left out of the
     * order.
     */
    private static final String[] ORDER_KEYS = {"Product_Id", "Product_Name", "Product_Price", "Product_Count"};

    /** What the app sets to receive every pay result. */
    public interface PayResultListener {
        void onPayResult(InterfaceIAP plugin, int ret, String msg);
    }

    /**
     * Static and shared, so the last setResultListener call wins; while it is null, results are
     * silently discarded.
     */
    private static PayResultListener sResultListener = null;

    public static void setResultListener(PayResultListener listener) {
        sResultListener = listener;
    }

    /**
     * The order the order server needs: the product's id, name, price and count with the user id,
     * and EXT when the product has it; null when any of the rest is missing or empty.
     */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String uid) {
        // Example: id gem_60, a name, price 6, count 1 and uid u1 give five entries; a price of ""
        // stops the loop at that key and returns null.
        Hashtable<String, String> orderInfo = new Hashtable<String, String>();
        for (String key : ORDER_KEYS) {
            String value = productInfo.get(key);
            if (value == null || value.length() == 0) {
                return null;
            }
            orderInfo.put(key, value);
        }
        if (uid == null || uid.length() == 0) {
            return null;
        }
        orderInfo.put("uid", uid);
        if (productInfo.get("EXT") != null) {
            orderInfo.put("EXT", productInfo.get("EXT"));
        }
        return orderInfo;
    }

    /**
     * Sends the order to the order server that the settings name.
     */
    public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        PluginHelper.post(PluginHelper.getParamsInfo().get("OrderUrl"), orderInfo, listener);
    }

    /**
     * The listener runs on the caller's own thread; nothing here switches to the main thread.
     */
    public static void onPayResult(InterfaceIAP plugin, int ret, String msg) {
        if (sResultListener != null) {
            sResultListener.onPayResult(plugin, ret, msg);
        }
    }
}
