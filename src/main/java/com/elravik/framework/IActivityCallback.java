/*
 * Lifecycle events of the host activity, which PluginWrapper forwards to each registered callback.
 */
package com.elravik.framework;

import android.content.Intent;

public interface IActivityCallback {
    void onPause();

    void onResume();

    void onDestroy();

    void onStop();

    void onRestart();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
