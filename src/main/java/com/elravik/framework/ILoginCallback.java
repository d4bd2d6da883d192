/*
 * Reports a login's outcome as a result code and a message.
 */
package com.elravik.framework;

public interface ILoginCallback {
    void onSuccessed(int ret, String msg);

    void onFailed(int ret, String msg);
}
