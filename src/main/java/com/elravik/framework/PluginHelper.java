/*
 * Shared helpers for the plug-ins: a lazily loaded settings table, a network check, a form post
 * and log wrappers. getParamsInfo reads the properties resource once and caches the table, so a
 * change one caller makes is seen by all. post runs each request on a new thread and reports back
 * on that thread, so listeners must not assume the main thread.
 */
package com.elravik.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class PluginHelper {
    private static final String LOG_TAG = "PluginHelper";
    private static final String PARAMS_FILE = "developer_info.properties";

    /**
     * Null until the first getParamsInfo call; after that the same table is kept, even when
     * loading failed.
     */
    private static Hashtable<String, String> sParamsInfo = null;

    /**
     * The developer info and server addresses of the settings file shipped with the plug-in,
     * read once; every caller gets the same table.
     */
    public static synchronized Hashtable<String, String> getParamsInfo() {
        if (sParamsInfo == null) {
            Properties props = new Properties();
            // A missing resource gives a null stream, so load throws; that is caught, and an empty
            // table is cached and never reread.
            try (InputStream in = PluginHelper.class.getClassLoader().getResourceAsStream(PARAMS_FILE)) {
                props.load(in);
            } catch (Exception e) {
                LogE(LOG_TAG, "read " + PARAMS_FILE + " error", e);
            }
            sParamsInfo = new Hashtable<String, String>();
            for (String key : props.stringPropertyNames()) {
                sParamsInfo.put(key, props.getProperty(key));
            }
        }
        return sParamsInfo;
    }

    public static boolean networkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as unreachable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Posts params as a form to url off the main thread; the listener gets the answer's body, or
     * onError when the request fails, on that thread.
     */
    static void post(final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
        // A fresh thread for each call, with no pool or limit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    StringBuilder body = new StringBuilder();
                    // Pairs follow the Hashtable's iteration order; example: uid u1 and
                    // Product_Name "60 gems" give uid=u1&Product_Name=60+gems, or the same pairs
                    // reversed.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    // A null url, such as one from an absent settings key, makes this throw, which
                    // ends in onError.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Having output makes HttpURLConnection send a POST.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    // Any status other than 200, including other 2xx codes, counts as a failure.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            data.write(buf, 0, n);
                        }
                    }
                    response = data.toString("UTF-8");
                } catch (Exception e) {
                    LogE(LOG_TAG, "post " + url + " error", e);
                    // Every failure, from encoding through reading, reaches the listener as
                    // onError with no cause; the details go only to the log.
                    listener.onError();
                    return;
                }
                // This call is outside the try, so an exception thrown by onResponse is not turned
                // into onError.
                listener.onResponse(response);
            }
        }).start();
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
