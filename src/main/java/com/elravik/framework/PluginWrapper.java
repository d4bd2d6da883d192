/*
 * Runs work on the main thread and hands host activity lifecycle events to registered callbacks,
 * in registration order.
 */
package com.elravik.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    /**
     * Never emptied, so a callback added twice gets every event twice; adding one from inside a
     * dispatch changes the list mid-iteration and throws ConcurrentModificationException.
     */
    private static final List<IActivityCallback> sActivityCallbacks = new ArrayList<IActivityCallback>();

    public static void runOnMainThread(Runnable runnable) {
        // Queues the task on the main looper and returns at once, even when called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        sActivityCallbacks.add(callback);
    }

    /*
     * The host activity calls these from its own lifecycle methods; each event is handed on to
     * every registered callback.
     */
    public static void onPause() {
        for (IActivityCallback callback : sActivityCallbacks) callback.onPause();
    }

    public static void onResume() {
        for (IActivityCallback callback : sActivityCallbacks) callback.onResume();
    }

    public static void onDestroy() {
        for (IActivityCallback callback : sActivityCallbacks) callback.onDestroy();
    }

    public static void onStop() {
        for (IActivityCallback callback : sActivityCallbacks) callback.onStop();
    }

    public static void onRestart() {
        for (IActivityCallback callback : sActivityCallbacks) callback.onRestart();
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback callback : sActivityCallbacks) callback.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : sActivityCallbacks) callback.onActivityResult(requestCode, resultCode, data);
    }
}
