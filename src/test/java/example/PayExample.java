/*
 * Shows the host app's side of a purchase. It sets a result listener and constructs the plug-in
 * with an activity. It then hands over a product table with the four product keys and EXT, and
 * keeps the main looper running until a pay result comes back.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elravik.framework.IAPOnlineGuopan;
import com.elravik.framework.IAPWrapper;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host app's part: start the plug-in, pay for one product, print each result. */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    /**
     * Volatile because the listener can run on a different thread from the waiting loop.
     */
    private volatile boolean paid = false;

    @Test
    public void payForOneProduct() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAPWrapper.setResultListener((plugin, ret, msg) -> {
            System.out.println("pay result " + ret + ": " + msg);
            // Codes below 5 end the wait; for example, an init result of 5 leaves it false, while
            // a pay result of 1 sets it.
            paid |= ret < 5;
        });
        IAPOnlineGuopan iap = new IAPOnlineGuopan(activity);

        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", "gem_60");
        product.put("Product_Name", "60 gems");
        product.put("Product_Price", "6");
        product.put("Product_Count", "1");
        product.put("EXT", "player-42");
        iap.payForProduct(product);

        // The plug-in posts to the main thread, which the host's looper would run.
        for (int i = 0; i < 500 && !paid; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("order id: " + iap.getOrderId());
    }
}
