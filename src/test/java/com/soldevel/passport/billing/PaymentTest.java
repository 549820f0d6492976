/*
 * Robolectric tests of in-app payment through SDKTxwyPassport. A payment starts the store's
 * purchase screen; the test builds that screen from the started intent and passes its result back
 * through handleActivityResult, as the game would. Listener and delegate callbacks are collected
 * in told, which nextTold reads in order, and store.ownedPurchases shows whether a purchase was
 * consumed. The Constants keys set in setUp and in the tests (UID, THIRD_PAY, THIRD_PAY_LEVEL)
 * choose the user and the pay mode. tearDown drops PayHelper.instance, so each payment starts with
 * a new helper.
 */
package com.soldevel.passport.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.android.vending.billing.StandInBillingService;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.talbeto.and.rs.StandIn;

/** Payment through the store stand-in (bound as the store's billing service) and the pay stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Activity activity;
    private Application app;
    private StandInBillingService store;
    /** What the payment listener was told: a SkuDetails or "cancel". */
    private final List<Object> told = new CopyOnWriteArrayList<>();
    private final SDKTxwyPassport.PaymentListener listener = new SDKTxwyPassport.PaymentListener() {
        public void onPayment(SkuDetails d) {
            told.add(d);
        }

        public void onCancel() {
            told.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        StandIn.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
        store = new StandInBillingService(app);
        // The store object is kept so that tests can make it pay, add owned purchases and check
        // what is still owned.
        StandIn.bindStore(app, store);
        SP.putInt(activity, Constants.UID, 1001);
        SP.putString(activity, Constants.USERNAME, "tester");
        SP.putString(activity, Constants.APPID, "20010");
        SP.putString(activity, Constants.PUBKEY, "store-key");
    }

    @After
    public void tearDown() {
        // Destroys the current helper and clears it so the next payment creates a new one; some
        // tests also call this partway through to drop a payment in progress.
        if (PayHelper.instance != null) {
            PayHelper.instance.onDestroy();
            PayHelper.instance = null;
        }
    }

    /** The store's purchase screen that the payment started, and its result handed back as the game does. */
    private Intent storeResult() throws Exception {
        // The payment starts the store's screen from the application, so the intent is looked for
        // on the application's shadow.
        StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Creating the screen from the intent is enough for it to set its result; the result code
        // is copied into the intent as the extra resultCode so that answer() can read it back.
        Activity screen = Robolectric.buildActivity(StandInBillingService.StandInBuyActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        return shadowOf(screen).getResultIntent().putExtra("resultCode", shadowOf(screen).getResultCode());
    }

    private void answer(Intent result) {
        // Passes the store's answer under PURCHASE_REQUEST_CODE, the request code the payment
        // waits for; resultCode reads as 0 when it is missing.
        SDKTxwyPassport.handleActivityResult(activity, PayHelper.PURCHASE_REQUEST_CODE, result.getIntExtra("resultCode", 0), result);
    }

    private Object nextTold() throws Exception {
        // Waits for a callback and takes the oldest, so repeated calls read the callbacks in
        // arrival order.
        StandIn.await(() -> !told.isEmpty());
        return told.remove(0);
    }


    private AlertDialog dialog() {
        // Null until a dialog has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void unpaidBuyIsCancelled() throws Exception {
        SDKTxwyPassport.payWithProductID(activity, "com.king.gem60", "s1", "m1", 1, listener);
        // The store pays only after setPay(true), so here its answer is a cancel and it owns
        // nothing afterward.
        answer(storeResult());
        assertEquals("cancel", nextTold());
        assertTrue(store.ownedPurchases().isEmpty());
    }

    @Test
    public void paidBuyIsOrderedVerifiedReportedAndConsumed() throws Exception {
        store.setPay(true);
        SDKTxwyPassport.payWithProductIDv2(activity, "com.king.gem330", "s1", "m1", 1, new SDKTxwyPassport.PassportPayDelegete() {
            public void txwyWillPay(String productID, Number amount, String currency, Number gross) {
            }

            public void txwyDidPay(String productID, Number amount, String currency, Number gross, String mark) {
                // Records productID, amount, currency and mark joined by spaces, in the form the
                // assertion below checks.
                told.add(productID + " " + amount + " " + currency + " " + mark);
            }

            public void txwyPayCancelled(String mark) {
                told.add("cancel");
            }

            public void txwyDidBindAdExchange(String productID, Number amount, String currency, Number quantity) {
            }
        });
        answer(storeResult());
        // The mark reported back is the m1 given to the payment.
        assertEquals("com.king.gem330 150 TWD m1", nextTold());
        // Delivery ends with the purchase consumed, so the store owns nothing, and with a toast.
        StandIn.await(() -> store.ownedPurchases().isEmpty() && ShadowToast.getLatestToast() != null);
        assertEquals("Payment successful", StandIn.toast());
    }

    @Test
    public void unknownReceiptShowsServerMessageThenRemedyDeliversThePurchase() throws Exception {
        store.setPay(true);
        SDKTxwyPassport.payWithProductID(activity, "com.king.gem330", "s1", "m1", 1, listener);
        Intent result = storeResult();
        JSONObject data = new JSONObject(result.getStringExtra("INAPP_PURCHASE_DATA"));
        // Replaces the payload's orderid with one the pay server does not know, so verification
        // fails with the server's message.
        data.put("developerPayload", "{\"orderid\":\"KO-forged\"}");
        answer(new Intent(result).putExtra("INAPP_PURCHASE_DATA", data.toString()));
        assertEquals("cancel", nextTold());
        StandIn.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No such order: KO-forged", StandIn.toast());
        // The order's remedy (20 s later) finds the store's own purchase, verifies and consumes it.
        Thread.sleep(19000);
        StandIn.await(() -> store.ownedPurchases().isEmpty() && dialog() != null);
        assertEquals("You have an unfinished purchase; it is being delivered.", shadowOf(dialog()).getMessage().toString());
        // The remedy delivers without calling the listener again.
        assertTrue(told.isEmpty());
    }

    @Test
    public void ownedPurchaseIsDeliveredBeforeANewOne() throws Exception {
        store.setPay(true);
        SDKTxwyPassport.payWithProductID(activity, "com.king.gem60", "s1", "m1", 1, listener);
        // The purchase is paid in the store but its result is never passed back, so the store
        // keeps owning it.
        storeResult(); // the game ends before the store's answer arrives
        tearDown();
        SDKTxwyPassport.payWithProductID(activity, "com.king.gem1000", "s1", "m2", 1, listener);
        // The next payment first consumes the owned purchase and shows a dialog instead of
        // starting a store screen, as the null check below confirms.
        StandIn.await(() -> store.ownedPurchases().isEmpty() && dialog() != null);
        assertNull(shadowOf(app).peekNextStartedActivity());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog ends the new payment with a cancel.
        assertEquals("cancel", nextTold());
    }

    @Test
    public void queryWithProductsGivesStoreDetailsInOrderOrThePayServersList() throws Exception {
        // Details come back in the order of the requested ids.
        SDKTxwyPassport.queryWithProducts(activity, Arrays.asList("com.king.gem1000", "com.king.gem60"), told::add);
        assertEquals("[1000 Gems, 60 Gems]", titles(nextTold()));
        // An id the store does not have leads to the no-argument txwyDidInventory.
        SDKTxwyPassport.googleInventory(activity, "s1", Arrays.asList("com.king.nothing"), "m", new SDKTxwyPassport.InventoryDelegete() {
            public void txwyDidInventory() {
                told.add("none");
            }

            public void txwyDidInventory(List<SkuDetails> items) {
                told.add(items);
            }
        });
        assertEquals("none", nextTold());
        // With THIRD_PAY 2 the list comes from the pay server and holds its three products,
        // whatever ids are asked for.
        SP.putInt(activity, Constants.THIRD_PAY, 2);
        SDKTxwyPassport.queryWithProducts(activity, Arrays.asList("com.king.gem60"), told::add);
        assertEquals("[60 Gems, 330 Gems, 1000 Gems]", titles(nextTold()));
    }

    /**
     * Joins the titles of a SkuDetails list as "[a, b]" for comparison.
     */
    private static String titles(Object skus) {
        StringBuilder s = new StringBuilder();
        for (Object d : (List<?>) skus) {
            s.append(s.length() == 0 ? "" : ", ").append(((SkuDetails) d).getTitle());
        }
        return "[" + s + "]";
    }

    @Test
    public void payOptionsAboveTheLevel() throws Exception {
        SP.putInt(activity, Constants.THIRD_PAY, 1);
        SP.putInt(activity, Constants.THIRD_PAY_LEVEL, 10);
        // A player level of 20, above the THIRD_PAY_LEVEL of 10, makes the payment offer a choice
        // of methods in a dialog; cancelling that dialog is reported as a cancel.
        SDKTxwyPassport.payWithProductID(activity, "com.king.gem60", "s1", "m1", 20, listener);
        StandIn.await(() -> dialog() != null);
        assertEquals("Choose a payment method", shadowOf(dialog()).getMessage().toString());
        dialog().cancel();
        assertEquals("cancel", nextTold());
    }

    /** Pays with THIRD_PAY mode on the web pay screen that opens, by its payment link or its close button. */
    private Object payOnWeb(int mode, String button) throws Exception {
        SP.putInt(activity, Constants.THIRD_PAY, mode);
        SDKTxwyPassport.payWithProductID(activity, "com.king.gem60", "s1", "m1", 1, listener);
        // Unlike the store's screen, the web pay screen is started from the activity for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // The web view appears asynchronously, so the test waits until it can be found by id.
        StandIn.await(() -> screen.findViewById(XDHelper.getIdentifier(screen, "wv_webview_show", "id")) != null);
        WebView web = screen.findViewById(XDHelper.getIdentifier(screen, "wv_webview_show", "id"));
        // Fetches the page the web view loaded so that its content can be checked.
        String page = StandIn.get(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("60 Gems") && page.contains(button == null ? "href=\"comet://sdk_payment_callback\"" : "not paid"));
        if (button == null) {
            // Following the payment link through the web view's client is what reports the
            // payment.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "comet://sdk_payment_callback");
        } else {
            screen.findViewById(XDHelper.getIdentifier(screen, button, "id")).performClick();
        }
        return nextTold();
    }

    @Test
    public void webPayPageReportsPaymentAndItsCloseACancel() throws Exception {
        // unswitched, the page does not pay: leaving it is a cancel
        assertEquals("cancel", payOnWeb(3, "close"));
        // Switches the pay server's web page to paying; the finally block switches it back so that
        // later tests get the unpaid page.
        StandIn.get("/pay/web/setpay?pay=true");
        try {
            // A web payment is reported as a SkuDetails with an empty sku, in both mode 2 and mode
            // 3.
            assertEquals("", ((SkuDetails) payOnWeb(2, null)).getSku());
            assertEquals("", ((SkuDetails) payOnWeb(3, null)).getSku());
        } finally {
            StandIn.get("/pay/web/setpay?pay=false");
        }
    }

    @Test
    public void ooapFindsAndDeliversAPurchaseMadeOutsideTheGame() throws Exception {
        // The store owns gem330 from a purchase made outside the game.
        store.addOwnedPurchase("com.king.gem330");
        // With UID 0, an OOAPPurchase given no inventory creates no PayHelper.
        SP.putInt(activity, Constants.UID, 0);
        SDKTxwyPassport.OOAPQuery(activity, (id, inv) -> told.add(id));
        SDKTxwyPassport.OOAPPurchase(activity, "com.king.gem330", "s1", "m", null, listener);
        assertNull(PayHelper.instance);

        SP.putInt(activity, Constants.UID, 1001);
        // Paying meanwhile only tells the store's listeners that purchases changed.
        SDKTxwyPassport.payWithProductID(activity, "com.king.gem60", "s1", "m1", 1, listener);
        StandIn.await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("com.android.vending.billing.PURCHASES_UPDATED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Drops this payment's helper before the second query.
        tearDown();
        Inventory[] found = new Inventory[1];
        // The query reports the owned product id together with the inventory that OOAPPurchase
        // then uses.
        SDKTxwyPassport.OOAPQuery(activity, (id, inv) -> {
            found[0] = inv;
            told.add(id);
        });
        assertEquals("com.king.gem330", nextTold());
        SDKTxwyPassport.OOAPPurchase(activity, "com.king.gem330", "s1", "m", found[0], listener);
        assertEquals("330 Gems", ((SkuDetails) nextTold()).getTitle());
        // Delivery consumes the purchase and ends with the success toast.
        StandIn.await(() -> store.ownedPurchases().isEmpty());
        assertEquals("Payment successful", StandIn.toast());
    }

    @Test
    public void storeRefusingTheConsumeStopsRepayment() throws Exception {
        store.addOwnedPurchase("com.king.gem60");
        Inventory[] found = new Inventory[1];
        SDKTxwyPassport.OOAPQuery(activity, (id, inv) -> found[0] = inv);
        StandIn.await(() -> found[0] != null);
        // The purchase is consumed elsewhere before the game consumes it.
        String token = new JSONObject(store.ownedPurchases().get(0)).getString("purchaseToken");
        // Consumes the purchase on the store directly, with billing API version 3 and the app's
        // package, so the game's own consume afterward is refused.
        store.consumePurchase(3, app.getPackageName(), token);
        SDKTxwyPassport.OOAPPurchase(activity, "com.king.gem60", "s1", "m", found[0], listener);
        // The listener is still told of the delivery.
        assertEquals("60 Gems", ((SkuDetails) nextTold()).getTitle());
        // The refused consume leaves CAN_REPAYMENT stored as "false".
        StandIn.await(() -> "false".equals(SP.getString(activity, Constants.CAN_REPAYMENT, "")));
    }
}
