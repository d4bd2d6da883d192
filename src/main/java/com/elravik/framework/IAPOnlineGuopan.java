/*
 * Implements the InterfaceIAP payment plugin on top of GuopanWrapper and the Flamingo SDK.
 * Constructing it starts SDK init with the parameters from PluginHelper. payForProduct then checks
 * init, network and login, logs in first when needed, asks the server for an order id through
 * IAPWrapper, and opens the SDK payment with that id as serial number. Each outcome, including
 * init results, goes through payResult to IAPWrapper.onPayResult with this object as the adapter.
 * mOrderId is shared between the order request and the SDK payment, so payInSDK runs only after it
 * is set.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.IGPPayObsv;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineGuopan implements InterfaceIAP{
    private static final String LOG_TAG = "IAPGuopan";

    /**
     * Always this instance; it is passed to IAPWrapper so that results name this plugin.
     */
    private InterfaceIAP        mAdapter        = null;
    private Context     mContext        = null;


    /**
     * The last server order id; each successful order request replaces it, and the SDK payment
     * reads it as the serial number.
     */
    private String      mOrderId        = "";


	/**
	 * Init starts here, so creating the object is enough to begin SDK setup; the context is kept
	 * for network checks, server calls and the payment screen.
	 */
	public IAPOnlineGuopan(Context context) {
        mContext = context;
        mAdapter = this;
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

  @Override
    public String getOrderId() {
        return mOrderId;
    }
    
    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return GuopanWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return GuopanWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return GuopanWrapper.getInstance().getSDKVersion();
    }

    @Override
    public void payForProduct(final Hashtable<String, String> productInfo) {
        LogD("payForProduct(" + productInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
                // Reports code 1 when init was never started; isInited does not show whether the
                // SDK accepted init.
                if (!GuopanWrapper.getInstance().isInited() ) {
                    payResult(1, "init fail");
                }
                
                // Code 3 means no network; no login or order request is made in that case.
                if(!PluginHelper.networkReachable(mContext)){
                	payResult(3, "Network not available!");
                }else{
                	  if (GuopanWrapper.getInstance().isLogined()) {
                          getPayOrderId(productInfo);
                      } else {
                          // Logs in first; the order request waits until the server token check
                          // succeeds, and any login failure is reported as code 1 with the
                          // wrapper's message.
                          GuopanWrapper.getInstance().userLogin(new ILoginCallback() {
                              @Override
                              public void onFailed(int ret, final String msg) {
                                  payResult(1, "login fail,msg:" + msg);
                              }

                              @Override
                              public void onSuccessed(int ret, final String msg) {
                                  getPayOrderId(productInfo);
                              }

                              });
                      }
                }
			}
        });
    }

    @Override
    public void setDebugMode(boolean bDebug) {
        LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Init outcomes are also reported through payResult: success as code 5 with the
                // SDK message, failure as code 6.
                ILoginCallback listener = new ILoginCallback() {
                    
                    @Override
                    public void onSuccessed(int ret, String msg){
                        payResult(5, msg);
                    }

                    @Override
                    public void onFailed(int ret, String msg){
                        payResult(6, msg);
                    }
                };

                if (!GuopanWrapper.getInstance().initSDK(mContext, cpInfo, listener)) {
                    payResult(6, "GuopanWrapper.getInstance().initSDK return false");
                }
            }
        });
        
    }

    
    /**
     * Builds order data from the product and the current uid, requests an order id from the
     * server, then hands over to payInSDK; each failure ends with a payResult code.
     */
    private void getPayOrderId(Hashtable<String, String> productInfo){
        Hashtable<String, String> orderInfo = IAPWrapper.
                                                getOrderInfo(productInfo, GuopanWrapper.getInstance().getUserID());

        // Code 4 when IAPWrapper cannot build the order info.
        if (orderInfo == null) {
            payResult(4, "something is null");
            return;
        }
        orderInfo.put("plugin_id", getPluginId());
        LogD("orderInfo:" + orderInfo.toString());


        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {

            @Override
            public void onResponse(String response) {

                LogD("getPayOrderId onResponse:" + response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws for a missing status, data or order_id, and the catch turns
                    // that into code 1. Example: {"status":"ok","data":{"order_id":"A1"}} sets
                    // mOrderId to A1.
                    String status = jsonObject.getString("status");

                    if (status != null && status.equals("ok")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        mOrderId = dataObj.getString("order_id");
                        payInSDK(productInfo);  // 调用sdk内部的支付
                    }else{
                        payResult(1, "status error");
                    }

                } catch (JSONException e) {
                    LogE("getPayOrderId response error",e);
                    payResult(1, "getPayOrderId onResponse error");
                }
                
            }

            @Override
            public void onError() {
                payResult(1, "getPayOrderId onError");
            }
        });
    }

    /**
     * Normalizes price and count, then starts the SDK purchase; a missing or non-numeric price or
     * count throws while parsing and is reported as code 1.
     */
    private void payInSDK(final Hashtable<String, String> productInfo) {
        try {
            float price = 0.01f;
            String productPrice = productInfo.get("Product_Price");
            String productCount = productInfo.get("Product_Count");
            final String productName = productInfo.get("Product_Name");
            final String productId = productInfo.get("Product_Id");
            final String ext = productInfo.get("EXT");

            // Prices below 0.01 are raised to 0.01, so a price of 0 becomes money 0.01 and a price
            // of 6 becomes 6.00.
            if (Float.parseFloat(productPrice) < 0.01f) {
                price = 0.01f;
            } else {
                price = Float.parseFloat( productPrice );
            }

            // Counts below 1 become 1, so 0 or -3 both buy one item.
            final int count = (Integer.parseInt(productCount) < 1) ? 1 : Integer.parseInt(productCount) ;
            // Fixed to two decimals; the SDK gets this value back as a float for both the current
            // and the original price.
            final String money = new DecimalFormat("0.00").format(price);
            LogD("pay params:" + productInfo);
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    GPSDKGamePayment payment = new GPSDKGamePayment();
                    payment.mItemId = productId;
                    payment.mItemName = productName;
                    payment.mPaymentDes = productName;
                    payment.mItemPrice = Float.parseFloat( money );
                    payment.mItemOrigPrice = Float.parseFloat( money ); // 原价与当前价格一致
                    payment.mItemCount = count;
                    payment.mSerialNumber = mOrderId;
                    // The context passed to the constructor must be an Activity for this cast.
                    payment.mCurrentActivity = (Activity)mContext;
                    payment.mReserved = ext;

                    // mOrderId is read when this runnable runs, after getPayOrderId has set it.
                    GPApiFactory.getGPApi().buy(payment, new IGPPayObsv() {

                        @Override
                        public void onPayFinish(GPPayResult r) {
                            // SDK error code 0 becomes result 0; any other becomes result 1 with
                            // the SDK code appended, for example pay fail ! 3.
                            if (r.mErrCode == 0) {
                                payResult(0, "pay success!");
                            } else {
                                payResult(1, "pay fail ! " + r.mErrCode);
                            }
                        }

                        });

                }
            });

        } catch (Exception e) {
            LogE("payInSDK error", e);
            payResult(1, "payInSDK error");
        }
    }
    
    protected void LogE(String msg, Exception e) {
        if (e == null) {
        	PluginHelper.LogE(LOG_TAG, msg);
        } else {
        	PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        try {
        	PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * The single exit for all codes used here: 0 paid, 1 failure, 3 no network, 4 no order info,
     * and 5 and 6 for init success and failure.
     */
    public void payResult(int ret, String msg) {
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }
}
