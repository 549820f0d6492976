/*
 * Stands in for the store's in-app billing service (the binder the store's
 * com.android.vending.billing.InAppBillingService.BIND service returns). Products come from the one
 * catalogue file stubs/billing/products.json (the pay stand-in server reads it too); owned purchases
 * are kept in memory. It answers unpaid: a buy is cancelled by the user unless the test switched
 * pay on, and then it records a purchase carrying the developer payload. Its purchases are not
 * signed (the signature is empty).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call answers at once from the catalogue and purchases held in memory, with no store
 * servers involved.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** productId -> purchase data, as the store keeps one unconsumed purchase per product. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private boolean pay;
    private int orders;

    public StandInBillingService(Context context) throws Exception {
        this.context = context;
        File file = new File(System.getProperty("standin.dir", "stubs"), "billing/products.json");
        JSONArray products = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            catalogue.put(product.getString("productId"), product);
        }
    }

    /** The pay switch: from now on a buy goes through. */
    public void setPay(boolean pay) {
        this.pay = pay;
    }

    /** A purchase made outside the game (no developer payload). */
    public synchronized void addOwnedPurchase(String productId) throws JSONException {
        owned.put(productId, purchase(productId, null));
    }

    /** The unconsumed purchases' data. */
    public synchronized ArrayList<String> ownedPurchases() {
        ArrayList<String> data = new ArrayList<>();
        for (JSONObject p : owned.values()) {
            data.add(p.toString());
        }
        return data;
    }

    private JSONObject purchase(String productId, String payload) throws JSONException {
        orders++;
        return new JSONObject()
                .put("orderId", "GPA.STANDIN-" + orders)
                .put("packageName", context.getPackageName())
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", payload)
                .put("purchaseToken", UUID.randomUUID().toString());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" is accepted, so asking about "subs" gets BILLING_UNAVAILABLE here, unlike
        // the store's version 3, which also supports subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku).toString());
            }
        }
        Bundle reply = response(OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        Intent result = new Intent(context, StandInBuyActivity.class);
        // The purchase is recorded when the buy intent is made, not when the user finishes the
        // purchase screen as in the store, so it is owned even if the intent is never launched.
        if (pay) {
            try {
                JSONObject purchase = purchase(sku, developerPayload);
                owned.put(sku, purchase);
                result.putExtra("RESPONSE_CODE", OK)
                        .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                        .putExtra("INAPP_DATA_SIGNATURE", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            result.putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        Bundle reply = response(OK);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The type and continuation token are ignored and no INAPP_CONTINUATION_TOKEN is set, so
        // all owned purchases come back in one page.
        ArrayList<String> skus = new ArrayList<>(owned.keySet());
        ArrayList<String> signatures = new ArrayList<>();
        for (String ignored : skus) {
            signatures.add("");
        }
        Bundle reply = response(OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedPurchases());
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(e.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    /** The store's purchase screen: it returns the result the buy intent carries. */
    public static class StandInBuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            boolean bought = getIntent().getIntExtra("RESPONSE_CODE", USER_CANCELED) == OK;
            setResult(bought ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(getIntent()));
            finish();
        }
    }
}
