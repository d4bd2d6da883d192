/*
 * Wraps the Flamingo game SDK for init and login as a lazily created singleton that the payment
 * plugin shares. initSDK stores the context and posts SDK init to the main thread once. userLogin
 * runs the SDK login and, on success, getAccessToken sends the SDK token and uin to the server
 * through UserWrapper to obtain a uid. The isInited and isLogined flags and mUid are the state
 * other classes read through the getters. initSDK must run before login, because login uses the
 * stored context.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;

import com.elravik.Util.SdkHttpListener;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUserObsv;

import java.util.Hashtable;

import org.json.JSONObject;

public class GuopanWrapper {
    private static final String     CHANNEL = "Guopan";
    private static final String     SDK_VERSION = "1.0.8";
    /**
     * Built from SDK_VERSION, so it reads 2.0.2_1.0.8.
     */
    private static final String     PLUGIN_VERSION = "2.0.2_" + SDK_VERSION;
    private static final String     PLUGIN_ID = "137";


    private static final String LOG_TAG = "GuopanWrapper";


    private static GuopanWrapper mInstance       = null;
    private Context             mContext        = null;

    private boolean             isLogined       = false; //登录状态

    /**
     * Set on the first initSDK call before the SDK answers, so it means init was started, not that
     * init succeeded.
     */
    private boolean             isInited        = false;
    /**
     * Filled only by a successful getAccessToken response and stays empty otherwise.
     */
    private String        mUid            = "";

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static GuopanWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new GuopanWrapper();
        }
        return mInstance;
    }

    /****
     * 只在第一次调用时启动初始化，结果在成功和失败的回调里面处理
     * @return  是否已启动初始化
     */
	public boolean initSDK(Context context,Hashtable<String, String> cpInfo, final ILoginCallback listener) {
        // A repeat call returns at once without calling the SDK or the listener.
        if (isInited){
            return isInited;
        }else {
            isInited = true;
        }

        // Kept for the later login and token calls, which run with this context.
        mContext = context;
        setActivityCallback();

		// initSdk and setLogOpen run on the main thread; the listener hears the result only
		// through the SDK callback.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
                GPApiFactory.getGPApi().initSdk(mContext, 
                		cpInfo.get("AppID"),
                		cpInfo.get("ClientKey"),//config里面的数据配置
                                new IGPSDKInitObsv() {
                                    @Override
                                    public void onInitFinish(GPSDKInitResult r) {
                                        // Code 0 maps to onSuccessed(0, ...) and codes 1 to 3 map
                                        // to onFailed(1, ...) with differing text; any other code
                                        // calls neither method.
                                        switch (r.mInitErrCode) {
                                            case 0://init成功
                                                listener.onSuccessed(0, "init success!");
                                                break;
                                            case 1://失败
                                                listener.onFailed(1, "network error");
                                                break;
                                            case 2://参数错误
                                                listener.onFailed(1, "params error");
                                                break;
                                            case 3://需要升级
                                                listener.onFailed(1, "has update");
                                                break;
                                        }

                                    }
                                });
                                // Logging turns on only when isShowLog is exactly YES; cpInfo must
                                // hold that key, because equals is called on its value.
                                GPApiFactory.getGPApi().setLogOpen(cpInfo.get("isShowLog").equals("YES"));
			}
		});
        // Always true at this point, since the flag was set above.
        return isInited;
	}
	
	//用户登录,设置好回调
	public void userLogin(final ILoginCallback listener) {

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                GPApiFactory.getGPApi().login(mContext, new IGPUserObsv() {
                    @Override
                    public void onFinish(GPUserResult r) {
                        // Success does not notify the listener yet; it goes on to the server token
                        // check, which reports the final result. Codes other than 0 and 1 call no
                        // listener method.
                        switch (r.mErrCode) {
                            case 0://成功
                                getAccessToken(listener);
                                break;
                            case 1://失败
                                isLogined = false;
                                listener.onFailed(5, "login fail!");
                                break;
                        }
                    }
                });
            }
        });
	}

    /**
     * Sends the plugin id, channel, SDK login token and uin to the server, then reports to the
     * listener with code 2 on success or code 5 on any failure.
     */
    public void getAccessToken(final ILoginCallback listener) {

        Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("plugin_id", getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("token", GPApiFactory.getGPApi().getLoginToken());
        codeInfo.put("uid", GPApiFactory.getGPApi().getLoginUin());

        LogD("getAccessTokenParams:" + codeInfo.toString());

        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                final String TAG_CODES = "common";
                final String TAG_UID = "uid";
                final String JSON_STATUS = "status";
                final String JSON_ERROR_NO = "error_no";
                final String JSON_ERROR = "error";
                final String JSON_EXT = "ext";

                LogD("getAccessToken response:" + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString(JSON_STATUS);
                    // optString returns an empty string for a missing status, so only a literal ok
                    // counts as success.
                    if (status != null && status.equals("ok")) {

                        // Set before common is read; if that object is missing, the catch below
                        // resets it to false. Example:
                        // {"status":"ok","common":{"uid":"42"},"ext":"x"} sets mUid to 42 and
                        // calls onSuccessed(2, "x").
                        isLogined = true;
                        JSONObject dataObj = jsonObj.getJSONObject(TAG_CODES);
                        mUid = dataObj.optString(TAG_UID);

                        String ext = jsonObj.optString(JSON_EXT);
                        if (ext == null) {
                            ext = "";
                        }

                        listener.onSuccessed(2, ext);

                    }else {
                        isLogined = false;
                        String errorCode = jsonObj.optString(JSON_ERROR_NO);
                        String error = jsonObj.optString(JSON_ERROR);
                        // The fields are joined with no separator, so error_no 7 with error bad
                        // gives error_no=7error=bad.
                        listener.onFailed(5, "error_no=" + errorCode + "error=" + error);
                    }
                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }

            }

            @Override
            public void onError() {
                // A failure of the request itself is handled like a rejected response: logged out,
                // with code 5.
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }
        });
    }
	
	public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginId() {
        return PLUGIN_ID;
    }
    
    public String getUserID() {
        return mUid;
    }

    public boolean isLogined() {
        return isLogined;
    }
    
    public void setLogined(boolean logined){
    	this.isLogined = logined;
    }

    public boolean isInited(){
        return isInited;
    }

    /**
     * Registers lifecycle hooks with PluginWrapper; every hook body is empty, so activity events
     * cause no SDK calls.
     */
    protected void setActivityCallback() {
    	PluginWrapper.setActivityCallback(new IActivityCallback() { 
			@Override
			public void onPause() { 
			}

			@Override
			public void onResume() { 
			}

			@Override
			public void onDestroy() {  
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onNewIntent(Intent intent) {
            }


            @Override
            public void onActivityResult(int requestCode, int resultCode,
                    Intent data) { 
            }  
        });
    }

    /**
     * Uses the overload without a throwable when e is null.
     */
    protected void LogE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    /**
     * A failure inside PluginHelper.LogD is caught and reported through LogE instead of reaching
     * the caller.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

}
