/*
 * Robolectric tests of the Guopan pay plug-in, run against the SDK classes and the HTTP servers
 * named in the settings. Each test builds a fresh plug-in, collects every pay result as a "ret
 * msg" string, and waits by running the main looper while worker threads answer. The SDK object,
 * the settings table and the plug-in singleton are shared static state, reset before or restored
 * after each test so one test's changes don't reach the next.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.flamingo.sdk.access.GPApi;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.IGPPayObsv;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Needs the stand-in server from stubs/server running, as the README says. */
@RunWith(RobolectricTestRunner.class)
public class GuopanPluginTest {
    /**
     * Synchronized because results can be added from worker threads while the test thread reads
     * them.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The SDK object taken at construction, so restore can put it back after a test swaps in its
     * own.
     */
    private final GPApi sdk = GPApiFactory.getGPApi();
    /**
     * A copy taken before the test edits the shared table; putAll in restore brings back changed
     * values but leaves any key a test newly added.
     */
    private final Hashtable<String, String> settings = new Hashtable<String, String>(PluginHelper.getParamsInfo());
    private Activity activity;
    private IAPOnlineGuopan iap;

    /** Each test starts from a fresh plug-in, as a new app process would. */
    @Before
    public void startPlugin() throws Exception {
        // Clears the wrapper's singleton by reflection so that init runs again for this test.
        setStatic(GuopanWrapper.class, "mInstance", null);
        IAPWrapper.setResultListener((plugin, ret, msg) -> results.add(ret + " " + msg));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restore() throws Exception {
        setStatic(GPApiFactory.class, "sApi", sdk);
        PluginHelper.getParamsInfo().putAll(settings);
    }

    @Test
    public void initReportsSuccessOrTheParamsError() throws Exception {
        init();

        // Called again mid-test to start over, so the second plug-in sees the empty AppID.
        startPlugin();
        PluginHelper.getParamsInfo().put("AppID", "");
        iap = new IAPOnlineGuopan(activity);
        assertEquals("6 params error", awaitResult());
    }

    @Test
    public void loginIsCheckedByTheServer() {
        init();
        List<String> login = Collections.synchronizedList(new ArrayList<String>());
        GuopanWrapper.getInstance().userLogin(callback(login));
        await(login);
        // Success code 2 with an empty message.
        assertEquals("ok 2 ", login.get(0));
        assertTrue(GuopanWrapper.getInstance().isLogined());
        // The expected user id joins the Guopan_ prefix with the SDK's login uin, for example
        // Guopan_10001 for uin 10001.
        assertEquals("Guopan_" + sdk.getLoginUin(), GuopanWrapper.getInstance().getUserID());
    }

    @Test
    public void loginFailsWhenTheServerCannotBeReached() {
        init();
        // Nothing is expected to answer on port 9, so the post fails and login must report code 5.
        PluginHelper.getParamsInfo().put("LoginCheckUrl", "http://localhost:9/login_check");
        List<String> login = Collections.synchronizedList(new ArrayList<String>());
        GuopanWrapper.getInstance().userLogin(callback(login));
        await(login);
        assertEquals("fail 5 getAccessToken onError", login.get(0));
        assertFalse(GuopanWrapper.getInstance().isLogined());
    }

    @Test
    public void payBuysWithTheServersOrderId() throws Exception {
        final List<GPSDKGamePayment> bought = new ArrayList<GPSDKGamePayment>();
        // Swapped in before init so that the plug-in gets this SDK; it records the payment and
        // answers success at once.
        setStatic(GPApiFactory.class, "sApi", new GPApi() {
            @Override
            public void buy(GPSDKGamePayment payment, IGPPayObsv observer) {
                bought.add(payment);
                GPPayResult result = new GPPayResult();
                result.mErrCode = 0;
                observer.onPayFinish(result);
            }
        });
        init();
        iap.payForProduct(product("gem_60", "0"));
        assertEquals("0 pay success!", awaitResult());
        // The server's order id is expected to begin with the plug-in id 137 and to reach the SDK
        // as the serial number.
        assertTrue(iap.getOrderId().startsWith("137"));
        assertEquals(iap.getOrderId(), bought.get(0).mSerialNumber);
        // A price of "0" is expected to reach the SDK as 0.01.
        assertEquals(0.01f, bought.get(0).mItemPrice, 0f);
        assertEquals(1, bought.get(0).mItemCount);
    }

    @Test
    public void payReportsEachFailure() {
        init();
        iap.payForProduct(product("gem_60", "6"));
        // With the factory's SDK, buying answers PAY_UNPAID, which is expected as code 1 with that
        // code appended.
        assertEquals("1 pay fail ! " + GPApi.PAY_UNPAID, awaitResult());

        iap.payForProduct(product("", "6"));
        assertEquals("4 something is null", awaitResult());

        // A price that isn't a number is expected to give code 1 with a message of its own.
        iap.payForProduct(product("gem_60", "six"));
        assertEquals("1 payInSDK error", awaitResult());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept last because the missing network stays for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        iap.payForProduct(product("gem_60", "6"));
        assertEquals("3 Network not available!", awaitResult());
    }

    @Test
    public void pluginIdentity() {
        // No init wait here; the identity getters must answer right after construction.
        iap = new IAPOnlineGuopan(activity);
        assertEquals("137", iap.getPluginId());
        assertEquals("2.0.2_1.0.8", iap.getPluginVersion());
        assertEquals("1.0.8", iap.getSDKVersion());
    }

    @Test
    public void lifecycleEventsReachRegisteredCallbacks() {
        init();
        final List<String> events = new ArrayList<String>();
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            public void onPause() { events.add("pause"); }
            public void onResume() { events.add("resume"); }
            public void onDestroy() { events.add("destroy"); }
            public void onStop() { events.add("stop"); }
            public void onRestart() { events.add("restart"); }
            public void onNewIntent(Intent intent) { events.add("intent"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
        });
        PluginWrapper.onPause();
        PluginWrapper.onResume();
        PluginWrapper.onStop();
        PluginWrapper.onRestart();
        PluginWrapper.onNewIntent(new Intent());
        PluginWrapper.onActivityResult(7, Activity.RESULT_OK, null);
        PluginWrapper.onDestroy();
        // Events must arrive in call order, each once, with the request code passed through.
        assertEquals("[pause, resume, stop, restart, intent, result 7, destroy]", events.toString());
    }

    private void init() {
        iap = new IAPOnlineGuopan(activity);
        assertEquals("5 init success!", awaitResult());
    }

    private static Hashtable<String, String> product(String id, String price) {
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", id);
        product.put("Product_Name", "60 gems");
        product.put("Product_Price", price);
        product.put("Product_Count", "1");
        product.put("EXT", "order-ext");
        return product;
    }

    private static ILoginCallback callback(final List<String> into) {
        return new ILoginCallback() {
            public void onSuccessed(int ret, String msg) { into.add("ok " + ret + " " + msg); }
            public void onFailed(int ret, String msg) { into.add("fail " + ret + " " + msg); }
        };
    }

    /** Runs the main looper until the next result arrives; server calls run on their own threads. */
    private String awaitResult() {
        await(results);
        // Removes the first result, so the next call waits for the one after it.
        return results.remove(0);
    }

    private static void await(List<String> list) {
        // Up to 500 rounds of 20 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 500 && list.isEmpty(); i++) {
            // Runs tasks waiting on the main looper, such as those from
            // PluginWrapper.runOnMainThread; the sleep gives worker threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertFalse("no result in time", list.isEmpty());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Lets the private field be written; the target object is null because the field is
        // static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
