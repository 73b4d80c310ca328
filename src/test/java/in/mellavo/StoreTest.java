/*
 * Walks the coin store from catalogue to purchase attempts. Registered product details become the
 * locale info string and the store screen's package JSON, store messages become Dart messages, and
 * purchases started from Java and from Dart both end in tracked failures. Once script init is
 * complete, consuming an owned purchase whose signature does not verify is refused, and the game
 * is not told. The second test checks signature verification directly, with a new RSA key.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c_2;

import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;
import in.mellavo.common.payments.Payments;
import in.mellavo.common.payments.Security;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store and purchases. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * The full product id; locale info and the store screen name the package by the part after the
     * last dot, coins_200.
     */
    private static final String COINS = "in.mellavo.word_up.coins_200";

    @Test
    public void catalogueStoreMessagesAndPurchasesThatStayUnpaid() throws Exception {
        // price_amount_micros 990000 is 0.99 in whole units, which reappears as the 0.99 amounts
        // in the locale info.
        c_2.addProduct(new SkuDetails("{productId:'" + COINS + "',type:'inapp',price:'$0.99',price_amount_micros:990000,price_currency_code:'USD'}"));
        // The owned purchase carries an arbitrary signature, which the consume step below is
        // expected to reject.
        c_2.addOwnedPurchase(new Purchase("{productId:'" + COINS + "',purchaseToken:'tok1',orderId:'GPA.1',purchaseState:1}", "c2lnbmF0dXJl"));
        Host.launch(null);
        Payments.get();
        // An entry reads product:1:quantity:price text:amount:0:amount; for coins_200 the price
        // text and the amount come from the registered details.
        assertTrue(Payments.getLocaleInfo().contains("coins_200:1:200:$0.99:0.99:0:0.99;"));
        // coins_300 was never registered, yet it still appears, with the price text "$ 0.99"
        // holding a space, unlike coins_200.
        assertTrue(Payments.getLocaleInfo().contains("coins_300:1:300:$ 0.99:0.99:0:0.99;"));

        // Opening the store is expected to start FlutterViewActivity from FlutterBridge.activity,
        // with the screen request as JSON in the params extra.
        Payments.storeScreen("menu", "500", "0", "store", "s1");
        Intent store = shadowOf(FlutterBridge.activity).getNextStartedActivity();
        assertEquals(FlutterViewActivity.class.getName(), store.getComponent().getClassName());
        JSONObject screen = new JSONObject(store.getStringExtra("params"));
        assertEquals("showStoreScreen", screen.getString("action"));
        // data is a JSON string nested inside params, so it is parsed a second time; its keys are
        // the short package names.
        JSONObject packages = new JSONObject(screen.getString("data"));
        assertEquals("$0.99", packages.getJSONObject("coins_200").getString("price"));
        assertEquals("200", packages.getJSONObject("coins_200").getString("qty"));
        assertTrue(packages.has("coins_300"));
        // coins_1:1:1:$1:1; has five fields, against the seven of the catalogue entries, so
        // sanitizeForCashPackages returns an empty object.
        assertEquals("an entry short of a field is left out", "{}", GameSpecific.sanitizeForCashPackages("coins_1:1:1:$1:1;").toString());
        // Both messages are looked for among those sent to Dart only after one idle step.
        Payments.storeCoinUpdate("600", "100");
        Payments.storeViewInit("{\"tabs\":2}");
        Host.idle(1);
        assertTrue(Host.toDart().stream().anyMatch(m -> m.contains("\"action\":\"coinUpdate\",\"updateCoin\":\"600\"")));
        assertTrue(Host.toDart().stream().anyMatch(m -> m.contains("\"action\":\"initStore\"")));

        // The same product is bought from Java with puzzle p1 and from a Dart call with puzzle p2;
        // each is expected to leave a fail row whose s field carries its own puzzle.
        Payments.startPurchase(COINS, "coins", "p1");
        Host.dartCall("startPurchase", "{\"name\":\"" + COINS + "\",\"type\":\"coins\",\"puzzle\":\"p2\"}");
        String rows = Host.trackedRows();
        assertTrue(rows.contains("\"k\":\"store\",\"p\":\"coins\",\"c\":\"purchase\",\"o\":\"fail\",\"f\":\"1\",\"g\":\"1\",\"s\":\"p1\""));
        assertTrue(rows.contains("\"k\":\"store\",\"p\":\"coins\",\"c\":\"purchase\",\"o\":\"fail\",\"f\":\"1\",\"g\":\"1\",\"s\":\"p2\""));

        // Consuming is tried only after init is complete; the owned purchase fails the
        // server_verify check, so no processNativePurchase call reaches the script.
        Util.setInitJSComplete(true);
        Payments.tryToConsume();
        assertTrue("an owned purchase with no valid signature is refused",
                Host.trackedRows().contains("\"p\":\"store_check\",\"c\":\"server_verify\",\"o\":\"" + COINS + "\",\"f\":\"fail\""));
        assertFalse(Host.scripts().stream().anyMatch(s -> s.startsWith("gameObj.processNativePurchase")));
    }

    @Test
    public void purchaseSignatureMustVerifyUnderTheKey() throws Exception {
        // A new key pair is made on each run; the public key is passed Base64 encoded, the form
        // verifyPurchase takes.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"orderId\":\"GPA.1\"}".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertTrue(Security.verifyPurchase(key, "{\"orderId\":\"GPA.1\"}", signature));
        // Changing the signed data, swapping in a placeholder key or emptying the data each make
        // verification fail under the same signature.
        assertFalse(Security.verifyPurchase(key, "{\"orderId\":\"GPA.2\"}", signature));
        assertFalse(Security.verifyPurchase("BASE64_PUBLIC_KEY_PLACEHOLDER", "{\"orderId\":\"GPA.1\"}", signature));
        assertFalse(Security.verifyPurchase(key, "", signature));
    }
}
